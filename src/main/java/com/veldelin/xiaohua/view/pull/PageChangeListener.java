/*
 * Listener contract taking the screen index after a page change.
 */
package com.veldelin.xiaohua.view.pull;

public interface PageChangeListener {
	void onPageChanged(int screenIndex);
}
