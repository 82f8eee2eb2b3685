/*
 * Shows the signed-in account and runs third-party login through ShareSDK. onCreate reads the
 * saved platform and user name from the default SharedPreferences; when none is saved it shows the
 * login prompt, and it opens OptionDialog at once if the launching intent asks for that. The
 * chosen option maps to QZone or SinaWeibo, which is authorized with this activity as its
 * PlatformActionListener. onComplete then requests the user's info, and the parsed UserInfo is
 * posted through handler as a UserUpdateTask. Messages 1000 and 1001 to AccountHandler mark the
 * start and end of that request.
 */
package com.veldelin.xiaohua;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.veldelin.xiaohua.model.UserInfo;
import com.veldelin.xiaohua.util.Logger;

import java.util.HashMap;

public class AccountActivity extends Activity implements View.OnClickListener,
		PlatformActionListener {
	/**
	 * Dismissed in onStop when it is not null, so it does not stay on screen after the activity is
	 * hidden.
	 */
	ProgressDialog progressDialog;
	/**
	 * True only when no user was saved and the intent carried show_login_dialog. A successful
	 * login, a cancelled option dialog or an unknown option then finishes the activity, so it
	 * behaves as a one-shot login screen.
	 */
	private boolean showLoginDialog = false;
	TextView userNameView;
	ImageView avatarView;
	ImageView loginPrompt;
	View loginPanel;
	String userName;
	/**
	 * Null means nobody is logged in. onClick uses it to choose between the login options and the
	 * logout prompt.
	 */
	String platformName;
	private Handler handler = new AccountHandler(
			AccountActivity.this);

	/** QZone shares the QQ logo. */
	private int getPlatformLogoResId(String platform){
		if(platform.equals(QZone.NAME)){
			// The drawable name is "logo_" plus the lower-cased platform name. getIdentifier
			// returns 0 when no such drawable exists.
			return getResources().getIdentifier("logo_"+QQ.NAME.toLowerCase(), "drawable", getPackageName());
		}
		return getResources().getIdentifier("logo_"+platform.toLowerCase(), "drawable", getPackageName());
	}
	
	private void showOptionDialog() {
		String[] options = getResources().getStringArray(R.array.login_options);
		Intent intent = new Intent(AccountActivity.this, OptionDialog.class);
		intent.putExtra("extra_params", options);
		intent.putExtra("extra_title", getString(R.string.login));
		// Request code 1 is the only code onActivityResult acts on.
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Does nothing unless the platform's stored authorization is valid. Otherwise it shows the
	 * name and logo, swaps the prompt for the login panel, and saves the user under the keys that
	 * onCreate reads back.
	 */
	final void updateCurrentUser(Platform platform, UserInfo uinfo) {
		if (platform.isValid()) {
			Logger.d("AccountActivity", "updateCurrentUser, platform = "
					+ platform.getName() + "; userId = "
					+ platform.getDb().getUserId());
			Toast.makeText(AccountActivity.this, R.string.login_success,
					Toast.LENGTH_SHORT).show();
			platformName = platform.getName();
			userName = uinfo.userName;
			userNameView.setText(userName);
			int logoResId = getPlatformLogoResId(platformName);
			// A result of 0 means there is no matching logo, so the current image is kept.
			if(logoResId != 0){
				avatarView.setImageResource(logoResId);
			}
			loginPrompt.setVisibility(View.GONE);
			loginPanel.setVisibility(View.VISIBLE);
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(AccountActivity.this);
			// commit writes synchronously, so the saved user is in place before finish can run
			// below.
			prefs.edit().putString("login_user_platform", platform.getName())
					.putString("login_user_name", uinfo.userName)
					.putString("login_user_id", uinfo.userId)
					.putString("login_user_sex", uinfo.sex)
					.putString("login_user_avatar", uinfo.avatarUrl).commit();
			if(showLoginDialog){
				finish();
			}
		}
	}
	
	private void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(AccountActivity.this);
    	builder.setTitle(R.string.logout_prompt);
		// 设置确定按钮
		builder.setPositiveButton(R.string.ok, new ConfirmLogoutListener(AccountActivity.this));
		// 设置取消按钮
		builder.setNegativeButton(R.string.cancel, new CancelLogoutListener(AccountActivity.this));
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				// Option 1 selects QZone and 2 selects SinaWeibo. Any other value, including the
				// default 0 when the extra is missing, ends the flow here.
				int optionId = data.getIntExtra("option_id", 0);
				Platform platform = null;
				if (optionId == 1) {
					platform = ShareSDK.getPlatform(AccountActivity.this,
							QZone.NAME);
				}else if(optionId == 2){
					platform = ShareSDK.getPlatform(AccountActivity.this,
							SinaWeibo.NAME);
				} else {
					if(showLoginDialog){
						finish();
					}
					return;
				}
				if (platform.isValid()) {
					// The result of authorize arrives later through onComplete, onCancel or
					// onError on this listener.
					platform.setPlatformActionListener(AccountActivity.this);
					platform.authorize();
				} else {
					platform.setPlatformActionListener(AccountActivity.this);
					platform.authorize();
				}
			}
		} else {
			// A cancelled or failed option dialog ends a one-shot login the same way an unknown
			// option does.
			if(showLoginDialog){
				finish();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Only the user-info step reports its end. A cancelled authorization sends no message.
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(1001);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.head_back:
			this.finish();
			break;
		case R.id.login_layout:
			if (platformName == null) {
				showOptionDialog();
			}else{
				showLogoutDialog();
			}
			break;
		case R.id.user_guide_view:
			startActivity(new Intent(AccountActivity.this, OAuthSettingPage.class));
			break;
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap res) {
		// Authorization and user info arrive as two separate callbacks. The first sends 1000 and
		// calls showUser(null) to request the current user, and that request comes back here as
		// ACTION_USER_INFOR.
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(1001);
			// parse may return null, and in that case no update is posted.
			UserInfo uinfo = UserInfo.parse(platform, res);
			if (uinfo != null) {
				// The view update is handed to handler instead of touching the views directly from
				// the ShareSDK callback.
				handler.post(new UserUpdateTask(AccountActivity.this,
						platform, uinfo));
			}
		} else if (action == Platform.ACTION_AUTHORIZING) {
			handler.sendEmptyMessage(1000);
			platform.showUser(null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_activity);
		findViewById(R.id.head_back).setOnClickListener(AccountActivity.this);
		findViewById(R.id.login_layout).setOnClickListener(AccountActivity.this);
		findViewById(R.id.user_guide_view).setOnClickListener(AccountActivity.this);
		loginPanel = findViewById(R.id.login_panel);
		userNameView = (TextView) findViewById(R.id.login_user_view);
		avatarView = (ImageView) findViewById(R.id.login_avatar);
		loginPrompt = (ImageView) findViewById(R.id.login_prompt);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AccountActivity.this);
		platformName = prefs.getString("login_user_platform", null);
		userName = prefs.getString("login_user_name", null);
		if (platformName == null) {
			loginPanel.setVisibility(View.GONE);
			loginPrompt.setVisibility(View.VISIBLE);
			// The flag is read only when no user is saved, so an already logged-in user never gets
			// the automatic dialog.
			showLoginDialog = getIntent().getBooleanExtra("show_login_dialog", false);
			if(showLoginDialog){
				showOptionDialog();
			}
		}else{
			loginPanel.setVisibility(View.VISIBLE);
			loginPrompt.setVisibility(View.GONE);
			userNameView.setText(userName);
			avatarView.setImageResource(getPlatformLogoResId(platformName));
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable error) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(1001);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}


}
