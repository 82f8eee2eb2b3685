/*
 * Message 1 must carry a LoadPlatformsThread as obj; handling it moves showPlatforms onto the
 * handler's thread.
 */
package com.veldelin.xiaohua;

import android.os.Handler;
import android.os.Message;

/**
 * what 1: LoadPlatformsThread (msg.obj) has its platforms; show them.
 */
class SendCommentHandler extends Handler {
	private SendCommentActivity owner;

	SendCommentHandler(SendCommentActivity owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			((LoadPlatformsThread) msg.obj).showPlatforms();
		}
	}
}
