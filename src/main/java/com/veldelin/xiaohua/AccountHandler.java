/*
 * Drives AccountActivity's loading dialog from messages: one code shows it and the other closes
 * it.
 */
package com.veldelin.xiaohua;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

/**
 * 1000: authorized, the user info is being fetched (progress shown); 1001: the fetch ended.
 */
class AccountHandler extends Handler {
	private final AccountActivity owner;

	AccountHandler(AccountActivity owner) {
		this.owner = owner;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			// The dialog is made once and kept on the activity, so repeated 1000 messages reuse
			// it.
			if (owner.progressDialog == null) {
				owner.progressDialog = new ProgressDialog(owner);
				owner.progressDialog.setMessage(owner.getString(R.string.loading_data));
			}
			owner.progressDialog.show();
			break;
		case 1001:
			// A 1001 before any 1000 finds no dialog and does nothing.
			if (owner.progressDialog != null) {
				owner.progressDialog.dismiss();
			}
			break;
		}
	}
}
