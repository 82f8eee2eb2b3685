/*
 * Ignores the intent and calls owner.updateNewCount(false) on each broadcast, so the registered
 * filter decides when recounting happens.
 */
package com.veldelin.xiaohua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * "type_list_refresh": the statistics were refreshed, so the page counts its new jokes again.
 */
class TypeGridPageReceiver extends BroadcastReceiver {
	private TypeGridPage owner;

	TypeGridPageReceiver(TypeGridPage owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		owner.updateNewCount(false);
	}
}
