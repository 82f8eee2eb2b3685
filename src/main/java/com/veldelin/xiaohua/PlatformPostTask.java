/*
 * Changes views, so it must run on the main thread. It matches the authorised platform by name
 * through the parallel arrays platformNames and platformViews that showPlatforms filled.
 */
package com.veldelin.xiaohua;

import android.view.View;

import cn.sharesdk.framework.Platform;

/**
 * After a platform was authorised from the comment screen: it counts as bound and is checked.
 */
class PlatformPostTask implements Runnable {
	private SendCommentActivity owner;
	private Platform platform;

	PlatformPostTask(SendCommentActivity owner, Platform platform) {
		this.owner = owner;
		this.platform = platform;
	}

	public void run() {
		for (int i = 0; i < owner.platformNames.length; i++) {
			if (owner.platformNames[i].equals(platform.getName())
					&& owner.platformViews[i].getVisibility() != View.VISIBLE) {
				owner.platformViews[i].setVisibility(View.VISIBLE);
				owner.selectedPlatforms.add(platform);
				owner.boundPlatformCount++;
			}
		}
	}
}
