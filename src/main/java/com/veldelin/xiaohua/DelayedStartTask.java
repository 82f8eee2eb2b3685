/*
 * Opens MainTabActivity and closes FullScreenActivity.
 */
package com.veldelin.xiaohua;

import android.content.Intent;

/**
 * Leaves the splash for the tabbed main screen.
 */
class DelayedStartTask implements Runnable {
	private FullScreenActivity owner;

	DelayedStartTask(FullScreenActivity owner) {
		this.owner = owner;
	}

	public void run() {
		owner.startActivity(new Intent(owner, MainTabActivity.class));
		// Finishing keeps Back on the main screen from returning to the splash.
		owner.finish();
	}
}
