/*
 * Confirm of the clear-cache prompt: hands the deletion to MoreTab.clearCacheFiles.
 */
package com.veldelin.xiaohua;

import android.content.DialogInterface;

class ClearCacheConfirmListener implements DialogInterface.OnClickListener {
	private final MoreTab owner;

	ClearCacheConfirmListener(MoreTab owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.clearCacheFiles();
	}
}
