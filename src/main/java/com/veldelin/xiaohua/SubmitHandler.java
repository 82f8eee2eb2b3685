/*
 * Works with SubmitCallback. 10000 opens owner.progressDialog, and 10001 closes it with a timeout
 * toast unless onSent removed it first.
 */
package com.veldelin.xiaohua;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/** 10000: show the progress; 10001: the send took 15 s, give up waiting. */
class SubmitHandler extends Handler {
	private final SubmitActivity owner;

	SubmitHandler(SubmitActivity owner) {
		this.owner = owner;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 10000:
			// The dialog is kept on the owner so the timeout and SubmitCallback can dismiss it;
			// 10000 must be handled before 10001.
			owner.progressDialog = ProgressDialog.show(owner, null, owner.getString(R.string.sending));
			break;
		case 10001:
			owner.progressDialog.dismiss();
			Toast.makeText(owner, R.string.feedback_timeout, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
