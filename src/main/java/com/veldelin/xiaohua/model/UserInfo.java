/*
 * Turns the HashMap a social platform returns for its user into a UserInfo, picking the key names
 * by platform. Callers get either a UserInfo that has a user name, or null.
 */
package com.veldelin.xiaohua.model;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import java.util.HashMap;

/**
 * The logged-in user as read from a platform's user-info result.
 */
public class UserInfo {
	public String userName;
	public String userId;
	public String sex;
	public String avatarUrl;

	/**
	 * toString turns any value into text, so a numeric id comes back as its digits; a missing key
	 * stays null.
	 */
	private static String get(HashMap res, String key) {
		Object value = res.get(key);
		return value == null ? null : value.toString();
	}

	/**
	 * Reads the keys of the platform's user-info result; null for another platform, no result or
	 * no user name.
	 */
	public static UserInfo parse(Platform platform, HashMap res) {
		if (platform == null || res == null) {
			return null;
		}
		String nameKey;
		String avatarKey;
		// Only the name and avatar keys differ by platform; id and gender are read with the same
		// keys for both.
		if (QZone.NAME.equals(platform.getName())) {
			nameKey = "nickname";
			avatarKey = "figureurl";
		} else if (SinaWeibo.NAME.equals(platform.getName())) {
			nameKey = "screen_name";
			avatarKey = "profile_image_url";
		} else {
			return null;
		}
		UserInfo info = new UserInfo();
		info.userName = get(res, nameKey);
		info.userId = get(res, "id");
		info.sex = get(res, "gender");
		info.avatarUrl = get(res, avatarKey);
		// The user name alone decides the result; id, sex and avatar may still be null.
		return info.userName == null ? null : info;
	}
}
