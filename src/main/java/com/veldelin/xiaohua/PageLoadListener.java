/*
 * Keeps owner.loadedPages sorted and free of duplicates, and always clears owner.loading.
 */
package com.veldelin.xiaohua;

import java.util.Collections;

/**
 * End of one page load of TypeGridPage: records the page, frees the next load and tells the
 * handler (1000; arg1 0 = ok, 1 = failed; arg2 0 = header, 1 = footer).
 */
class PageLoadListener {
	private TypeGridPage owner;
	private int direction;
	private int pageNo;

	PageLoadListener(TypeGridPage owner, int direction, int pageNo) {
		this.owner = owner;
		this.direction = direction;
		this.pageNo = pageNo;
	}

	void onPageLoaded(boolean success) {
		// The contains check keeps a page that is loaded again from being listed twice; a failed
		// page is not recorded.
		if (success && !owner.loadedPages.contains(Integer.valueOf(pageNo))) {
			owner.loadedPages.add(Integer.valueOf(pageNo));
			Collections.sort(owner.loadedPages);
		}
		owner.loading = false;
		// Direction 1 becomes arg2 0 (header); any other direction becomes arg2 1 (footer).
		owner.handler.obtainMessage(1000, success ? 0 : 1, direction == 1 ? 0 : 1).sendToTarget();
	}
}
