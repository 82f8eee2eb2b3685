/*
 * Forwards every broadcast it receives to updateNetworkState without reading the intent, so which
 * broadcasts arrive depends on the registration.
 */
package com.veldelin.xiaohua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Re-reads the network state on every connectivity change.
 */
class NetworkReceiver extends BroadcastReceiver {
	private VeldelinApplication application;

	NetworkReceiver(VeldelinApplication application) {
		this.application = application;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		application.updateNetworkState(context);
	}
}
