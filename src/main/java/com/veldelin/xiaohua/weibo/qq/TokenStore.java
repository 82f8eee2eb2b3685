/*
 * Saves the Tencent token pair in a private preferences file and rebuilds an OAuth object around
 * the saved values for QQLoginHelper.
 */
package com.veldelin.xiaohua.weibo.qq;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.weibo.beans.OAuth;

/**
 * 腾讯微博的授权令牌，保存在 preferences 中，重启后仍有效
 */
public class TokenStore {
	private static final String PREFS_NAME = "qq_weibo_token";

	public static void store(Context context, OAuth oauth) {
		// commit writes synchronously, so a fetch right after store sees the token.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("oauth_token", oauth.getOauth_token())
				.putString("oauth_token_secret", oauth.getOauth_token_secret()).commit();
	}

	/** 没有保存过令牌时返回 null */
	public static OAuth fetch(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String token = prefs.getString("oauth_token", null);
		// Only the token decides; a missing secret still yields an object with a null secret.
		if (token == null) {
			return null;
		}
		OAuth oauth = new OAuth(QQLoginHelper.CALLBACK_URL);
		oauth.setOauth_token(token);
		oauth.setOauth_token_secret(prefs.getString("oauth_token_secret", null));
		return oauth;
	}
}
