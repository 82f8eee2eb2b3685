/*
 * The Intent is built once, when the tab is constructed, from the context and the Activity class;
 * the fields are package-private.
 */
package com.veldelin.xiaohua;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * One tab of BaseTabActivity: icon, title and the Activity shown as its content.
 */
public class TabSpec {
	int iconResId;
	String title;
	Intent intent;

	public TabSpec(Context context, int iconResId, String title, Class<? extends Activity> activityClass) {
		this.iconResId = iconResId;
		this.title = title;
		this.intent = new Intent(context, activityClass);
	}
}
