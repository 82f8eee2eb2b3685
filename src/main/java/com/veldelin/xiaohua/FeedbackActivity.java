/*
 * Collects a contact, a title and a message body, then passes them to FeedbackSender inside a
 * FeedbackCallback. submitFeedback requires a contact and at least one of the title or body, and
 * shows a toast when either is missing. Before sending, it queues message 10000 at once and
 * message 10001 after 15 seconds on FeedbackHandler.
 */
package com.veldelin.xiaohua;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class FeedbackActivity extends Activity implements View.OnClickListener {
	private static final String[] SUPPORT_EMAILS = {"info@feedback.example"};
	private EditText contactInput;
	private EditText titleInput;
	private EditText contentInput;
	ProgressDialog progressDialog;
	Handler timeoutHandler = new FeedbackHandler(this);
	private void bindViews() {
		findViewById(R.id.head_back).setOnClickListener(this);
		findViewById(R.id.submit_feedback).setOnClickListener(this);
		contactInput = (EditText) findViewById(R.id.feedback_contact_input);
		titleInput = (EditText) findViewById(R.id.feedback_title_input);
		contentInput = (EditText) findViewById(R.id.feedback_content_input);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		bindViews();
	}

	private void submitFeedback() {
		String contact = contactInput.getText().toString().trim();
		String title = titleInput.getText().toString().trim();
		String content = contentInput.getText().toString().trim();
		// The input is trimmed first, so a contact made only of spaces counts as empty.
		if(TextUtils.isEmpty(contact)){
			Toast.makeText(FeedbackActivity.this, R.string.feedback_no_contact_prompt, Toast.LENGTH_SHORT).show();
			return;
		}
		// Only one of the two is needed. For example, an empty title with body "x" passes.
		if(TextUtils.isEmpty(title) && TextUtils.isEmpty(content)){
			Toast.makeText(FeedbackActivity.this, R.string.feedback_no_feedback_prompt, Toast.LENGTH_SHORT).show();
			return;
		}
		// show progress now, report a timeout after 15 seconds
		timeoutHandler.sendEmptyMessage(10000);
		timeoutHandler.sendEmptyMessageDelayed(10001, 15000L);
		FeedbackSender.send(FeedbackActivity.this, new FeedbackCallback(FeedbackActivity.this, contact, title, content));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			FeedbackActivity.this.finish();
			break;
		case R.id.submit_feedback:
			submitFeedback();
			break;
		}
	}

}
