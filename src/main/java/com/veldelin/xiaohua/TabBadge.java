/*
 * Wraps one TextView: setCount writes the number as text, and setVisible shows it or takes it out
 * of the layout with GONE.
 */
package com.veldelin.xiaohua;

import android.view.View;
import android.widget.TextView;

/**
 * The count shown on a tab indicator.
 */
public class TabBadge {
	private TextView view;

	public TabBadge(TextView view) {
		this.view = view;
	}

	public void setCount(int count) {
		view.setText(String.valueOf(count));
	}

	public void setVisible(boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
