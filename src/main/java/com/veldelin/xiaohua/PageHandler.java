/*
 * Reads owner.currentIndex when the message is handled, not when it is sent, so a delayed message
 * loads the page shown at that moment.
 */
package com.veldelin.xiaohua;

import android.os.Handler;
import android.os.Message;

/**
 * what 1000: the pager has settled on a page; load that page's comments.
 */
class PageHandler extends Handler {
	private ViewJokePage owner;

	PageHandler(ViewJokePage owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1000) {
			owner.onPageChanged(owner.currentIndex);
		}
	}
}
