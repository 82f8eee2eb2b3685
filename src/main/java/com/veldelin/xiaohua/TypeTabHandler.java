/*
 * Handles message 1000 from TypeTabLoadListener. The refresh view is stopped on both outcomes, and
 * only arg1 0 replaces owner.types with AppContext's types.
 */
package com.veldelin.xiaohua;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.veldelin.xiaohua.util.PreferenceUtils;

/**
 * 1000: the types were (re)loaded (arg1 0 = ok); lists them without "all" and notes the time.
 */
class TypeTabHandler extends Handler {
	private TypeTab owner;

	TypeTabHandler(TypeTab owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 1000) {
			return;
		}
		owner.refreshList.onRefreshComplete();
		if (msg.arg1 == 0) {
			owner.types.clear();
			owner.types.addAll(AppContext.getInstance().types);
			// Drops the entry that equals a new Statistic(0), as judged by Statistic's equals.
			owner.types.remove(new com.veldelin.xiaohua.model.Statistic(0));
			owner.typeAdapter.notifyDataSetChanged();
			owner.refreshList.setLastUpdated(true, PreferenceUtils.saveRefreshTime(owner,
					"com.veldelin.laifujoke.type_page", System.currentTimeMillis()));
		} else {
			Toast.makeText(owner, R.string.load_data_error, Toast.LENGTH_SHORT).show();
		}
	}
}
