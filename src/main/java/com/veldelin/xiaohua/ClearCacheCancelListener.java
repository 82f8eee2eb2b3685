/*
 * Cancel of the clear-cache prompt: closes the dialog and deletes nothing.
 */
package com.veldelin.xiaohua;

import android.content.DialogInterface;

class ClearCacheCancelListener implements DialogInterface.OnClickListener {
	ClearCacheCancelListener(MoreTab owner) {
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
