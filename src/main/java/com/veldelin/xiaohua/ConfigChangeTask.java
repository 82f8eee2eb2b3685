/*
 * Asks ViewJokeDetailPage's slipPage to refresh its layout.
 */
package com.veldelin.xiaohua;

class ConfigChangeTask implements Runnable {
	private ViewJokeDetailPage owner;

	ConfigChangeTask(ViewJokeDetailPage owner) {
		this.owner = owner;
	}

	public void run() {
		owner.slipPage.refreshLayout();
	}
}
