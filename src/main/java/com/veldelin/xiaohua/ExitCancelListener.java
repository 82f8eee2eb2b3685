/*
 * Closes the exit prompt and leaves the main screen running.
 */
package com.veldelin.xiaohua;

import android.content.DialogInterface;

/**
 * Cancel of the exit prompt: stays.
 */
class ExitCancelListener implements DialogInterface.OnClickListener {

	ExitCancelListener(MainTabActivity owner) {
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
