/*
 * Called from CacheClearTask's thread and moves each step onto MoreTab's UI thread.
 */
package com.veldelin.xiaohua;

import android.app.AlertDialog;
import android.widget.ProgressBar;

/** Moves the progress bar; at the last file closes the dialog and measures the cache again. */
class CacheProgressCallback {
	private final MoreTab owner;
	private final ProgressBar progressBar;
	private final AlertDialog dialog;

	CacheProgressCallback(MoreTab owner, ProgressBar progressBar, AlertDialog dialog) {
		this.owner = owner;
		this.progressBar = progressBar;
		this.dialog = dialog;
	}

	void onProgress(final int deleted) {
		owner.runOnUiThread(new Runnable() {
			public void run() {
				progressBar.setProgress(deleted);
				// With a max of 3, calls with 1 and 2 only move the bar and the call with 3 closes
				// the dialog.
				if (deleted >= progressBar.getMax()) {
					dialog.dismiss();
					owner.startBackgroundTask();
				}
			}
		});
	}
}
