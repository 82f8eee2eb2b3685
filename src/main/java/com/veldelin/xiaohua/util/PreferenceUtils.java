package com.veldelin.xiaohua.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Keeps the times lists were last refreshed, shown formatted in the pull-to-refresh labels.
 */
public class PreferenceUtils {
	/**
	 * Name of the SharedPreferences file that holds every refresh key.
	 */
	private static final String PREFS_NAME = "refresh_time";

	/** The formatted time saved under key, or "" when it was never saved. */
	public static String getRefreshTime(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		long time = prefs.getLong(key, 0);
		// 0 also stands for never saved, so a saved time of exactly 0 ms reads back as empty.
		return time == 0 ? "" : format(time);
	}

	/** Saves the time under key and returns it formatted. */
	public static String saveRefreshTime(Context context, String key, long millis) {
		// commit writes before it returns, so an immediate getRefreshTime sees the new value.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(key, millis).commit();
		return format(millis);
	}

	private static String format(long millis) {
		// A new SimpleDateFormat is made per call because one instance must not be shared between
		// threads. It uses the default time zone and keeps minutes, as in 14:05.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}
}
