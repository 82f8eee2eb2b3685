/*
 * Clears the saved login keys and resets AccountActivity's fields and panels to the logged-out
 * look.
 */
package com.veldelin.xiaohua;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;

/** Logout confirmed: forget the saved user and show the login prompt. */
class ConfirmLogoutListener implements DialogInterface.OnClickListener {
	private final AccountActivity owner;

	ConfirmLogoutListener(AccountActivity owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		// These are the keys CommentSendTask reads, so later comments go out under the default
		// name.
		PreferenceManager.getDefaultSharedPreferences(owner).edit()
				.remove("login_user_platform").remove("login_user_name")
				.remove("login_user_id").commit();
		owner.platformName = null;
		owner.userName = null;
		owner.userNameView.setText(null);
		owner.loginPanel.setVisibility(View.GONE);
		owner.loginPrompt.setVisibility(View.VISIBLE);
		dialog.dismiss();
	}
}
