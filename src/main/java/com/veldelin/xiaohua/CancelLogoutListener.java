/*
 * Cancel of the logout prompt: closes the dialog and leaves the saved login as it is.
 */
package com.veldelin.xiaohua;

import android.content.DialogInterface;

class CancelLogoutListener implements DialogInterface.OnClickListener {
	private final AccountActivity owner;

	CancelLogoutListener(AccountActivity owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
