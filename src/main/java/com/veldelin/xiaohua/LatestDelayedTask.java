/*
 * Only hides owner.progressView, so it has to run on the main thread.
 */
package com.veldelin.xiaohua;

import android.view.View;

/**
 * Ends the latest tab's start-up progress view.
 */
class LatestDelayedTask implements Runnable {
	private LatestTab owner;

	LatestDelayedTask(LatestTab owner) {
		this.owner = owner;
	}

	public void run() {
		owner.progressView.setVisibility(View.GONE);
	}
}
