/*
 * Serves as both the OK handler and the FeedbackSender callback: onClick stores the trimmed text,
 * starts the send and closes the dialog, and the result later arrives as a toast.
 */
package com.veldelin.xiaohua;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/** OK of the feedback dialog: sends the text as feedback; empty text is refused. */
class FeedbackSubmitListener implements View.OnClickListener, FeedbackSender.Callback {
	private final MoreTab owner;
	private final EditText contentEdit;
	private final AlertDialog dialog;
	private String content;

	FeedbackSubmitListener(MoreTab owner, EditText contentEdit, AlertDialog dialog) {
		this.owner = owner;
		this.contentEdit = contentEdit;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		// Trimmed first, so text of only spaces counts as empty.
		content = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(owner, R.string.error_content_null, Toast.LENGTH_SHORT).show();
			return;
		}
		FeedbackSender.send(owner, this);
		dialog.dismiss();
	}

	public String getPath() {
		return "/feedback";
	}

	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		// Contact and title are sent empty; content is the value stored by the last onClick.
		params.put("contact", "");
		params.put("title", "");
		params.put("content", content);
		return params;
	}

	public void onSent(boolean success) {
		Toast.makeText(owner, success ? R.string.feedback_sent : R.string.feedback_failed, Toast.LENGTH_SHORT).show();
	}
}
