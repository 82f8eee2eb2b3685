/*
 * Fires on a layout pass of owner.imageView, once the image has a size to centre by.
 */
package com.veldelin.xiaohua;

import android.view.ViewTreeObserver;

/**
 * Centres the splash image once it has been measured.
 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private FullScreenActivity owner;

	LayoutListener(FullScreenActivity owner) {
		this.owner = owner;
	}

	public void onGlobalLayout() {
		// Removing itself first keeps later layout passes from centring the image again.
		owner.imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		owner.centerImage();
	}
}
