/*
 * Comment composer for the Joke passed as "extra_joke". It counts characters against a 140 limit,
 * lets the user tick platforms to share to, and posts through CommonUtils.postComment with a
 * CommentCallback. loadSharePlatforms reads the saved selection and hands it to a
 * LoadPlatformsThread. platformNames, platformViews and boundPlatformCount are read here but never
 * assigned in this class, and selectedPlatforms changes only in onClick. onComplete and the
 * platform rows depend on the handler and these package-visible fields.
 */
package com.veldelin.xiaohua;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.veldelin.xiaohua.util.CommonUtils;
import com.veldelin.xiaohua.model.Joke;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SendCommentActivity extends Activity implements TextWatcher,
		View.OnClickListener, PlatformActionListener {
	private Button sendButton;
	private EditText contentEdit;
	private TextView counterView;
	ProgressDialog progressDialog;
	/**
	 * Built when the field is initialized, on the thread constructing the activity; onComplete
	 * posts PlatformPostTask through it.
	 */
	Handler handler = new SendCommentHandler(this);
	LinearLayout weiboContainer;
	Platform[] platforms;
	String[] platformNames;
	View[] platformViews;
	/**
	 * Platforms currently ticked; onClick adds and removes them, and submitComment saves their
	 * names. The 5 is only an initial capacity.
	 */
	List<Platform> selectedPlatforms = new ArrayList<Platform>(5);
	/**
	 * When greater than 0, submitComment stores an empty selection as "" instead of leaving the
	 * saved value as it was.
	 */
	int boundPlatformCount = 0;
	Joke joke;

	private void loadSharePlatforms() {
		String savedNames = PreferenceManager.getDefaultSharedPreferences(
				this).getString("share_weibos_in_comment", null);

		// A missing preference means no selection was ever saved, which sets shouldInitWeibo; a
		// saved "" means none was chosen. "".split(",") gives [""], which the loop drops, and
		// "SinaWeibo,,QZone" yields [SinaWeibo, QZone].
		boolean shouldInitWeibo = savedNames == null;
		if (savedNames == null) {
			savedNames = "";
		}

		String[] names = savedNames.split(",");
		List<String> selectedNames = new ArrayList<String>(names.length);
		for (String name : names) {
			if (TextUtils.isEmpty(name)) {
				continue;
			}

			selectedNames.add(name);
		}
		new LoadPlatformsThread(this, shouldInitWeibo, selectedNames).start();
	}

	/** 绑定界面按钮的事件 */
	private void bindViews() {
		contentEdit = (EditText) findViewById(R.id.edt_content);
		contentEdit.addTextChangedListener(this);

		weiboContainer = (LinearLayout) findViewById(R.id.ll_weibos);
		counterView = (TextView) findViewById(R.id.tv_content_counter);
		counterView.setText(String.valueOf(140));

		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);

		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	private void submitComment() {
		// Checks run in this order: app login, then the saved login platform (if missing,
		// AccountActivity opens with its login dialog), then saving the share selection, then the
		// content check, and only then the post.
		if (!VeldelinApplication.isLoggedIn()) {
			Toast.makeText(this, R.string.account_should_login, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		String platform = prefs.getString("login_user_platform", null);
		String nickName = prefs.getString("login_user_name", null);
		String idInPlatform = prefs.getString("login_user_id", null);

		if (platform == null) {
			Intent intent = new Intent(this, AccountActivity.class);
			intent.putExtra("show_login_dialog", true);
			startActivity(intent);
			return;
		}

		// Only SinaWeibo logins send "weiboid"; every other platform name is sent as "qqid".
		String platformFlag = platform.equals(SinaWeibo.NAME) ? "weiboid"
				: "qqid";

		StringBuilder selectedPlatformNames = new StringBuilder();
		for (Platform selectedPlatform : selectedPlatforms) {
			selectedPlatformNames.append(selectedPlatform.getName() + ",");
		}

		// Drops the trailing comma: "SinaWeibo,QZone," becomes "SinaWeibo,QZone". The selection is
		// saved before content is checked, so it persists even when sending is refused. An empty
		// selection is stored only once boundPlatformCount > 0.
		if (selectedPlatformNames.length() > 0) {
			selectedPlatformNames.deleteCharAt(selectedPlatformNames.length() - 1);
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString("share_weibos_in_comment",
							selectedPlatformNames.toString()).commit();
		} else if (boundPlatformCount > 0) {
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString("share_weibos_in_comment", "").commit();
		}

		String content = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, R.string.hint_comment_should_no_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// progressDialog is created in onCreate, so sending relies on onCreate having finished.
		progressDialog.show();

		if (TextUtils.isEmpty(nickName))
		    nickName = getString(R.string.default_name);
		
		CommonUtils.postComment(this, content, joke.id, platformFlag, idInPlatform, nickName,
				new CommentCallback(this, content));
	}

	public void onCancel(Platform platform, int action) {

	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * Each platform row is a FrameLayout whose second child is the check mark. That child is
	 * matched by identity against platformViews to find the platform name, and a click on any
	 * other FrameLayout does nothing. A valid platform toggles the mark and the selection
	 * together; an invalid one starts authorization, and onComplete follows.
	 */
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			finish();
		} else if (view instanceof FrameLayout) {
			FrameLayout layout = (FrameLayout) view;
			View checkView = layout.getChildAt(1);
			String name = null;
			for (int index = 0; index < platformViews.length; index++) {
				if (checkView == platformViews[index]) {
					name = platformNames[index];
					break;
				}
			}

			if (name != null) {
				Platform platform = ShareSDK.getPlatform(this, name);
				if (platform.isValid()) {
					if (checkView.getVisibility() == View.VISIBLE) {
						checkView.setVisibility(View.INVISIBLE);
						selectedPlatforms.remove(platform);
					} else {
						checkView.setVisibility(View.VISIBLE);
						selectedPlatforms.add(platform);
					}
				} else {
					platform.setPlatformActionListener(this);
					platform.authorize();
				}
			}
		} else if (view == sendButton) {
			submitComment();
		}
	}

	/**
	 * Posting moves PlatformPostTask onto the handler's thread.
	 */
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		handler.post(new PlatformPostTask(this, platform));
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		joke = getIntent()
				.getParcelableExtra("extra_joke");
		// Without a joke the activity closes before any view, platform load or dialog is set up.
		if (joke == null) {
			finish();
			return;
		}

		setContentView(R.layout.activity_send_comment);
		bindViews();
		loadSharePlatforms();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.sending));
	}

	public void onError(Platform platform, int action, Throwable t) {

	}

	/**
	 * Dismisses a send dialog that is still showing once the activity is no longer visible.
	 */
	protected void onStop() {
		super.onStop();
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * remaining = 140 - length. Text of 150 chars shows -10 and 140 chars shows 0, both in red;
	 * any count above 0 is gray. The limit is only shown, and submitComment does not enforce it.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		int remaining = 140 - contentEdit.length();
		counterView.setText(String.valueOf(remaining));
		counterView.setTextColor(remaining > 0 ? 0xffcfcfcf : Color.RED);
	}
}
