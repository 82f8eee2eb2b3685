/*
 * Stores the chosen index in owner.selectedType, which SubmitCallback uses to pick the type id; it
 * also shows the name and closes the dialog.
 */
package com.veldelin.xiaohua;

import android.content.DialogInterface;

class TypeChoiceListener implements DialogInterface.OnClickListener {
	private final SubmitActivity owner;

	TypeChoiceListener(SubmitActivity owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.selectedType = which;
		owner.recipientView.setText(owner.typeNames[which]);
		dialog.dismiss();
	}
}
