/*
 * Feeds FeedbackActivity's contact, title and text to FeedbackSender.send as the "/feedback"
 * request and handles the answer on the main thread.
 */
package com.veldelin.xiaohua;

import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/** Posts the feedback form and reports the result. */
class FeedbackCallback implements FeedbackSender.Callback {
	private final FeedbackActivity owner;
	private final String contact;
	private final String title;
	private final String content;

	FeedbackCallback(FeedbackActivity owner, String contact, String title, String content) {
		this.owner = owner;
		this.contact = contact;
		this.title = title;
		this.content = content;
	}

	public String getPath() {
		return "/feedback";
	}

	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("contact", contact);
		params.put("title", title);
		params.put("content", content);
		return params;
	}

	public void onSent(boolean success) {
		// Removing the pending 10001 keeps FeedbackHandler from also showing a timeout; on failure
		// the screen stays open.
		owner.timeoutHandler.removeMessages(10001);
		owner.progressDialog.dismiss();
		Toast.makeText(owner, success ? R.string.feedback_sent : R.string.feedback_failed, Toast.LENGTH_SHORT).show();
		if (success) {
			owner.finish();
		}
	}
}
