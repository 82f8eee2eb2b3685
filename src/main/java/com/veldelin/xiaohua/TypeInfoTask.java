/*
 * Fetches the page numbered owner.totalPages on the worker thread, then changes owner's fields
 * only inside the Runnable posted to owner.handler.
 */
package com.veldelin.xiaohua;

import android.widget.Toast;

import com.veldelin.xiaohua.model.Joke;

import java.util.List;

/**
 * Worker task run past the last known page: reads the type's current page count from its last
 * page; with more pages it loads the next one, else there is no more data.
 */
class TypeInfoTask implements Runnable {
	private TypeGridPage owner;

	TypeInfoTask(TypeGridPage owner) {
		this.owner = owner;
	}

	public void run() {
		final List jokes = AppContext.getInstance().fetchPage(owner.typeId, owner.totalPages);
		owner.handler.post(new Runnable() {
			public void run() {
				// A null or empty page gives 0, which never exceeds totalPages. For example,
				// totalPages 5 and a first joke with totalPage 7 set 7 and call onLoadMore(2).
				int total = jokes != null && jokes.size() > 0 ? ((Joke) jokes.get(0)).totalPage : 0;
				if (total > owner.totalPages) {
					owner.totalPages = total;
					owner.onLoadMore(2);
					return;
				}
				// Only a null page counts as a failed fetch; an empty page, or one with no larger
				// total, means there is no more data.
				if (jokes == null) {
					Toast.makeText(owner, R.string.msg_load_list_failed, Toast.LENGTH_SHORT).show();
				} else {
					owner.noMoreData = true;
					Toast.makeText(owner, R.string.no_more_data_next, Toast.LENGTH_SHORT).show();
				}
				owner.refreshView.onRefreshComplete();
			}
		});
	}
}
