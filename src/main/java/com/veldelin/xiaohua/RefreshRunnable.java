/*
 * Calls owner.slipPage.refreshLayout, so it must run on the main thread.
 */
package com.veldelin.xiaohua;

class RefreshRunnable implements Runnable {
	private ViewJokePage owner;

	RefreshRunnable(ViewJokePage owner) {
		this.owner = owner;
	}

	public void run() {
		owner.slipPage.refreshLayout();
	}
}
