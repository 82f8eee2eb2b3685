/*
 * Contract through which SlipPage pulls the screen count and the screen views from its owner, and
 * tells the owner which screen is shown.
 */
package com.veldelin.xiaohua.view;

import android.view.View;

/**
 * What SlipPage asks of its owner: how many screens there are, the view of a screen (convertView is
 * a screen view to rebind, or null) and which screen is now shown.
 */
public interface ScreenCallback {
	int getCount();

	View getScreenView(int index, View convertView);

	void onScreenChanged(int index);
}
