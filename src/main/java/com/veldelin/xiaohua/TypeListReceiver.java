/*
 * Every broadcast, whatever its action, calls owner.updateBadge, so the action filter belongs to
 * the registration.
 */
package com.veldelin.xiaohua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * "type_list_refresh": the statistics changed, so the new-joke badge is recounted.
 */
class TypeListReceiver extends BroadcastReceiver {
	private MainTabActivity owner;

	TypeListReceiver(MainTabActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		owner.updateBadge();
	}
}
