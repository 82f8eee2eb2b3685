package com.veldelin.xiaohua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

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
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			application.updateNetworkState(context);
		}
	}
}
