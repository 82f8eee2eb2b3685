/*
 * Defers AccountActivity.updateCurrentUser into a Runnable: the owner, platform and user are fixed
 * at construction and passed on unchanged each time run is called, on whatever thread runs it.
 */
package com.veldelin.xiaohua;

import cn.sharesdk.framework.Platform;

import com.veldelin.xiaohua.model.UserInfo;

class UserUpdateTask implements Runnable {
	private final AccountActivity owner;
	private final Platform platform;
	private final UserInfo userInfo;

	UserUpdateTask(AccountActivity owner, Platform platform, UserInfo userInfo) {
		this.owner = owner;
		this.platform = platform;
		this.userInfo = userInfo;
	}

	public void run() {
		owner.updateCurrentUser(platform, userInfo);
	}
}
