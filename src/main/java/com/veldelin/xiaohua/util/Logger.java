/*
 * Forwards debug messages to android.util.Log.d; debug is the same call under a second name.
 */
package com.veldelin.xiaohua.util;

import android.util.Log;

public class Logger {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}
}
