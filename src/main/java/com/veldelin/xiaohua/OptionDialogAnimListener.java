/*
 * Start and repeat events are ignored; only the end calls owner.finishDirectly, so closing waits
 * until the animation has played out.
 */
package com.veldelin.xiaohua;

import android.view.animation.Animation;

/** Closes the sheet once its slide-down has ended. */
class OptionDialogAnimListener implements Animation.AnimationListener {
	private final OptionDialog owner;

	OptionDialogAnimListener(OptionDialog owner) {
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
