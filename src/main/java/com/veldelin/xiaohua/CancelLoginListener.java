package com.veldelin.xiaohua;

import android.content.DialogInterface;

class CancelLoginListener implements DialogInterface.OnClickListener {
	private final AccountActivity owner;

	CancelLoginListener(AccountActivity owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
