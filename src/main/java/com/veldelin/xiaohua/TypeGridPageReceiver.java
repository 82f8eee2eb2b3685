package com.veldelin.xiaohua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Redraws the page's list.
 */
class TypeGridPageReceiver extends BroadcastReceiver {
	private TypeGridPage owner;

	TypeGridPageReceiver(TypeGridPage owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		owner.handler.sendEmptyMessage(1001);
	}
}
