/*
 * Finishes MainTabActivity when the exit prompt is confirmed.
 */
package com.veldelin.xiaohua;

import android.content.DialogInterface;

/**
 * OK of the exit prompt: closes the main screen.
 */
class ExitConfirmListener implements DialogInterface.OnClickListener {
	private MainTabActivity owner;

	ExitConfirmListener(MainTabActivity owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.finish();
	}
}
