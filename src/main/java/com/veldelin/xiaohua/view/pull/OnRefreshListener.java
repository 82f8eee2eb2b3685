/*
 * Callback fired when a pull beyond the threshold is released; it gets the direction pulled.
 */
package com.veldelin.xiaohua.view.pull;

/**
 * Called when the header (direction 1) or the footer (direction 2) is pulled far enough.
 */
public interface OnRefreshListener {
	void onLoadMore(int direction);
}
