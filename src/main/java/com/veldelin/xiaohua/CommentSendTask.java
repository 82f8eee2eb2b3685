/*
 * Builds the comment request from the joke id, the text and the login saved in default
 * preferences, posts it to "/comment" and sends the outcome to ViewJokeDetailPage's uiHandler.
 */
package com.veldelin.xiaohua;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.sharesdk.sina.weibo.SinaWeibo;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs on a worker: posts ViewJokeDetailPage's comment as the logged-in user (or the default
 * name) and tells uiHandler (what 1, arg1 1 on success).
 */
class CommentSendTask implements Runnable {
	private ViewJokeDetailPage owner;
	private int jokeId;
	private String content;

	CommentSendTask(ViewJokeDetailPage owner, int jokeId, String content) {
		this.owner = owner;
		this.jokeId = jokeId;
		this.content = content;
	}

	public void run() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(owner);
		Map<String, String> params = new HashMap<String, String>();
		params.put("joke", String.valueOf(jokeId));
		params.put("content", content);
		// Any saved platform other than SinaWeibo, or none at all, is sent as "qqid"; with no
		// saved login uid is empty.
		params.put("platform", SinaWeibo.NAME.equals(prefs.getString("login_user_platform", null))
				? "weiboid" : "qqid");
		params.put("uid", prefs.getString("login_user_id", ""));
		params.put("nick", prefs.getString("login_user_name", owner.getString(R.string.default_name)));
		boolean success = FeedbackSender.isOk(VeldelinConfig.getNetworkLink().post("/comment", params));
		// arg2 carries the joke id.
		owner.uiHandler.sendMessage(owner.uiHandler.obtainMessage(1, success ? 1 : 0, jokeId));
	}
}
