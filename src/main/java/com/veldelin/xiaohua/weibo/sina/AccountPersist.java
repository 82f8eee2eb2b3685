/*
 * Keeps several Sina accounts in one private preferences file, keying each field by the user id
 * plus a suffix, and keeps the active id under its own key.
 */
package com.veldelin.xiaohua.weibo.sina;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 新浪微博账号（昵称和令牌）及当前账号，保存在 preferences 中
 */
public class AccountPersist {
	private static final String PREFS_NAME = "sina_weibo_accounts";

	private SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Adding the same id again overwrites that account's three entries.
	 */
	public void addUser(Context context, long userId, String nickname, String token, String tokenSecret) {
		getPrefs(context).edit().putString(userId + "_name", nickname).putString(userId + "_token", token)
				.putString(userId + "_secret", tokenSecret).commit();
	}

	public void setActiveUser(Context context, long userId) {
		getPrefs(context).edit().putLong("active_user", userId).commit();
	}

	/** 当前账号的 {id, 昵称, token, tokenSecret}，没有时返回 null */
	public String[] getActiveUser(Context context) {
		SharedPreferences prefs = getPrefs(context);
		long userId = prefs.getLong("active_user", -1);
		String token = prefs.getString(userId + "_token", null);
		// Both checks are needed. An unset active id reads as -1, and an active id whose token was
		// never saved also gives null.
		if (userId == -1 || token == null) {
			return null;
		}
		return new String[] { String.valueOf(userId), prefs.getString(userId + "_name", null), token,
				prefs.getString(userId + "_secret", null) };
	}
}
