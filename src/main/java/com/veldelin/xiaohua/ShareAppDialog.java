/*
 * Bottom panel that shares the app's subject and text by email, by SMS or by copying it to the
 * clipboard. It slides up in onCreate, and every action ends by calling finish. finish is
 * overridden to start the slide-down animation with a ShareDialogAnimListener attached, and
 * finishDirectly calls the real Activity.finish.
 */
package com.veldelin.xiaohua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.veldelin.xiaohua.util.CommonUtils;

public class ShareAppDialog extends Activity implements View.OnClickListener {
	private Animation showAnimation;
	private Animation hideAnimation;
	private View rootView;

	private void initAnimations() {
		showAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		showAnimation.setDuration(300);
		hideAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		hideAnimation.setDuration(300);
	}

	/** 退出动画结束后真正关闭界面 */
	void finishDirectly() {
		super.finish();
	}

	/**
	 * Only starts the hide animation; clearAnimation first stops a show animation that is still
	 * running.
	 */
	public void finish() {
		hideAnimation.setAnimationListener(new ShareDialogAnimListener(this));
		rootView.clearAnimation();
		rootView.startAnimation(hideAnimation);
	}

	public void onClick(View view) {
		// Both strings are loaded on every click, including cancel.
		String title = getString(R.string.share_app_subject);
		String content = getString(R.string.share_app_content);

		switch (view.getId()) {
		case R.id.btn_cancel: {
			finish();
		}
			break;
		case R.id.btn_email: {
			// The share intent comes from CommonUtils.createShareIntent, and subject and text are
			// added here. Any exception from startActivity, such as having no app that handles the
			// intent, is printed and the panel still closes.
			Intent intent = CommonUtils.createShareIntent(this);
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			intent.putExtra(Intent.EXTRA_TEXT, content);
			intent.setType("text/plain");
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			finish();
		}
			break;
		case R.id.btn_sms: {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// Restricted to the com.android.mms package with the text in "sms_body". If that
			// package is absent, startActivity throws, the catch prints the error and the panel
			// still closes.
			intent.setPackage("com.android.mms");
			intent.putExtra("sms_body", content);
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			finish();
		}
			break;
		case R.id.btn_copy: {
			// Copy gives toast feedback right away because nothing else opens.
			CommonUtils.copyText(this, content);
			Toast.makeText(this, R.string.copy_to_clipboard, Toast.LENGTH_SHORT).show();
			finish();
		}
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = getLayoutInflater().inflate(R.layout.dialog_share, null);
		initAnimations();
		setContentView(rootView);

		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_email).setOnClickListener(this);
		findViewById(R.id.btn_sms).setOnClickListener(this);
		findViewById(R.id.btn_copy).setOnClickListener(this);

		rootView.clearAnimation();
		rootView.startAnimation(showAnimation);
	}
}
