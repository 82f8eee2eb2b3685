/*
 * Keeps the chosen download count in memory and in preferences.
 */
package com.veldelin.xiaohua;

import android.content.DialogInterface;

/** The download-count choice: saves the chosen index and shows its option. */
class DownloadCountChoiceListener implements DialogInterface.OnClickListener {
	private final MoreTab owner;

	DownloadCountChoiceListener(MoreTab owner) {
		this.owner = owner;
	}

	/**
	 * which is the chosen row's index; it goes to Settings, to setting_download_count, and picks
	 * the label from downloadCountOptions.
	 */
	public void onClick(DialogInterface dialog, int which) {
		Settings.downloadCount = which;
		owner.prefs.edit().putInt("setting_download_count", which).commit();
		owner.downloadCountView.setText(owner.downloadCountOptions[which]);
		dialog.dismiss();
	}
}
