/*
 * Feedback form with a type chooser, subject, contact, nickname and a consent checkbox.
 * submitFeedback checks the fields, saves the nickname, sends message 10000 at once and 10001
 * after 15 seconds to a SubmitHandler, then calls FeedbackSender.send with a SubmitCallback.
 * onCreate has to load the preferences and type arrays before bindViews reads them.
 */
package com.veldelin.xiaohua;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class SubmitActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private static final String[] recipients = {"feedback@mail.example"};
	ProgressDialog progressDialog;
	Handler handler = new SubmitHandler(this);
	private EditText subjectEdit;
	private EditText contactEdit;
	private EditText nickEdit;
	private CheckBox consentCheck;
	/**
	 * Starts true and is kept in step with the checkbox by onCheckedChanged.
	 */
	boolean consentChecked = true;
	TextView recipientView;
	int[] typeIds;
	String[] typeNames;
	private SharedPreferences prefs;
	/**
	 * Index into submit_types, preselected in the type dialog; 0 matches typeNames[0], which
	 * bindViews shows first.
	 */
	int selectedType = 0;

	/** 绑定界面的视图 */
	private void bindViews() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_post).setOnClickListener(this);
		findViewById(R.id.btn_selecteType).setOnClickListener(this);
		recipientView = (TextView) findViewById(R.id.txt_recipient);
		// typeNames must already be loaded (see onCreate) and non-empty, since its first entry is
		// shown.
		recipientView.setText(typeNames[0]);
		subjectEdit = (EditText) findViewById(R.id.edt_subject);
		nickEdit = (EditText) findViewById(R.id.edt_nick);
		contactEdit = (EditText) findViewById(R.id.edt_contact);

		// The nickname of the last submit ("submit_setting" file), else the login name from the
		// default preferences.
		SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		String loginName = defaultPrefs.getString("login_user_name", "");
		// prefs is the "submit_setting" file opened in onCreate, so bindViews must run after it is
		// assigned.
		nickEdit.setText(prefs.getString("submit_nick_name", loginName));

		consentCheck = (CheckBox) findViewById(R.id.cbx_consent);
		consentCheck.setChecked(consentChecked);
		consentCheck.setOnCheckedChangeListener(this);
	}

	private void submitFeedback() {
		String nick = nickEdit.getText().toString().trim();
		String subject = subjectEdit.getText().toString().trim();
		String contact = contactEdit.getText().toString().trim();

		// Only the first empty field, in the order subject, contact, nickname, is reported, and
		// nothing is sent.
		if (TextUtils.isEmpty(subject)) {
			Toast.makeText(this, R.string.submit_no_subject, Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(contact)) {
			Toast.makeText(this, R.string.submit_no_contact, Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(nick)) {
			Toast.makeText(this, R.string.submit_no_from, Toast.LENGTH_SHORT).show();
			return;
		}

		// Saved before sending, so the nickname is prefilled next time even if the send does not
		// go through.
		prefs.edit().putString("submit_nick_name", nick).commit();

		// Both messages go to SubmitHandler: 10000 right away and 10001 after 15000 ms.
		handler.sendEmptyMessage(10000);
		handler.sendEmptyMessageDelayed(10001, 15000L);

    FeedbackSender.send(this, new SubmitCallback(this, subject, contact, nick));
	}

	private void showTypeDialog() {
		// The dialog shows the same submit_types array as typeNames, and TypeChoiceListener
		// receives this activity.
		new AlertDialog.Builder(this).setSingleChoiceItems(R.array.submit_types, selectedType, new TypeChoiceListener(this)).show();
	}

	public void onCheckedChanged(CompoundButton v, boolean checked) {
		consentChecked = checked;
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_selecteType:
			showTypeDialog();
			break;
		case R.id.btn_post:
			submitFeedback();
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit);

		// prefs, typeNames and typeIds must be set before bindViews and any submit use them.
		prefs = getSharedPreferences("submit_setting", MODE_PRIVATE);
		typeNames = getResources().getStringArray(R.array.submit_types);
		typeIds = getResources().getIntArray(R.array.submit_type_ids);
		bindViews();
	}
}
