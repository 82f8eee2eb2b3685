/*
 * Supplies FeedbackSender with the path and the form fields, then handles the answer. onSent
 * cancels the pending timeout message 10001, closes the progress dialog and shows a toast.
 */
package com.veldelin.xiaohua;

import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/** Posts the submitted joke with the chosen type and reports the result. */
class SubmitCallback implements FeedbackSender.Callback {
	private final SubmitActivity owner;
	private final String subject;
	private final String contact;
	private final String nick;

	SubmitCallback(SubmitActivity owner, String subject, String contact, String nick) {
		this.owner = owner;
		this.subject = subject;
		this.contact = contact;
		this.nick = nick;
	}

	public String getPath() {
		return "/submit";
	}

	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("subject", subject);
		params.put("contact", contact);
		params.put("nick", nick);
		// owner.selectedType indexes owner.typeIds, so a type in range must have been chosen
		// before sending.
		params.put("type", String.valueOf(owner.typeIds[owner.selectedType]));
		params.put("consent", owner.consentChecked ? "1" : "0");
		return params;
	}

	public void onSent(boolean success) {
		owner.handler.removeMessages(10001);
		owner.progressDialog.dismiss();
		Toast.makeText(owner, success ? R.string.feedback_sent : R.string.feedback_failed, Toast.LENGTH_SHORT).show();
		// Only a success closes the screen; after a failure the form stays filled.
		if (success) {
			owner.finish();
		}
	}
}
