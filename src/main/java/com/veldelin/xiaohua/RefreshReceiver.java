/*
 * Any action other than hide_count, refresh_latest included, calls refreshTypes; the hiding itself
 * happens in owner.handler under message 2002.
 */
package com.veldelin.xiaohua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * "refresh_latest" reloads the types and the latest pages; "hide_count" hides the new-post count.
 */
class RefreshReceiver extends BroadcastReceiver {
	private LatestTab owner;

	RefreshReceiver(LatestTab owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.veldelin.laifujoke.hide_count".equals(intent.getAction())) {
			owner.handler.sendEmptyMessage(2002);
		} else {
			owner.refreshTypes();
		}
	}
}
