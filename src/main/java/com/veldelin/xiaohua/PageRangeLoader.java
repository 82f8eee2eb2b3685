/*
 * run fetches on the loader's thread and only fills the local lists pages and pageNos, in step.
 * The posted Runnable makes every change to the AppContext cache and to owner.loadedPages on
 * owner.handler's thread.
 */
package com.veldelin.xiaohua;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the pages startPageNo down to endPageNo (not below 1), then on the main thread puts each
 * in front of the list (so pages read ascending), records them and calls back.
 */
class PageRangeLoader extends Thread {
	private TypeGridPage owner;
	private int startPageNo, endPageNo;
	private boolean clearPendings, clearCache;
	private PageRangeCallback callback;

	PageRangeLoader(TypeGridPage owner, int startPageNo, int endPageNo, boolean clearPendings,
			boolean clearCache, PageRangeCallback callback) {
		this.owner = owner;
		this.startPageNo = startPageNo;
		this.endPageNo = endPageNo;
		this.clearPendings = clearPendings;
		this.clearCache = clearCache;
		this.callback = callback;
	}

	@Override
	public void run() {
		final List pages = new ArrayList();
		final List pageNos = new ArrayList();
		boolean ok = true;
		// Counts down and stops at page 1. For example, start 5 and end 3 fetch 5, 4 and 3, while
		// start 2 and end 0 fetch 2 and 1. A start below end fetches nothing and still reports
		// success.
		for (int pageNo = startPageNo; pageNo >= endPageNo && pageNo >= 1; pageNo--) {
			List jokes = AppContext.getInstance().fetchPage(owner.typeId, pageNo);
			// A null page stops the loop; pages fetched before it are still added, but success is
			// false.
			if (jokes == null) {
				ok = false;
				break;
			}
			pages.add(jokes);
			pageNos.add(Integer.valueOf(pageNo));
		}
		final boolean success = ok;
		owner.handler.post(new Runnable() {
			public void run() {
				// A cleared cache holds no pages any more.
				if (clearCache) {
					AppContext.getInstance().clearCache(owner.typeId);
					owner.loadedPages.clear();
				}
				for (int i = 0; i < pages.size(); i++) {
					AppContext.getInstance().addPage(owner.typeId, (List) pages.get(i), false);
					if (!owner.loadedPages.contains(pageNos.get(i))) {
						owner.loadedPages.add(pageNos.get(i));
					}
				}
				// Sorting restores ascending order, since pageNos arrive newest first.
				Collections.sort(owner.loadedPages);
				// Without clearPendings, owner.loading keeps whatever value it had.
				if (clearPendings) {
					owner.loading = false;
				}
				callback.onPagesLoaded(success);
			}
		});
	}
}
