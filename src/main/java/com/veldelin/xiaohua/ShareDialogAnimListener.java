/*
 * Ignores start and repeat; only the end calls owner.finishDirectly, so the dialog closes only
 * after the animation has finished.
 */
package com.veldelin.xiaohua;

import android.view.animation.Animation;

/** Closes the sheet once its slide-down has ended. */
class ShareDialogAnimListener implements Animation.AnimationListener {
	private final ShareAppDialog owner;

	ShareDialogAnimListener(ShareAppDialog owner) {
		this.owner = owner;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		owner.finishDirectly();
	}
}
