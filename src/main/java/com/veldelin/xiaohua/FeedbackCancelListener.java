/*
 * Cancel of MoreTab's feedback dialog: closes it without sending.
 */
package com.veldelin.xiaohua;

import android.app.AlertDialog;
import android.view.View;

class FeedbackCancelListener implements View.OnClickListener {
	private final AlertDialog dialog;

	FeedbackCancelListener(MoreTab owner, AlertDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
