/*
 * Lists social platforms as checkable rows and toggles each one between bound and unbound.
 * Clicking a row whose platform is already valid removes its account at once; otherwise the click
 * registers this activity as the listener and calls showUser. The three listener callbacks pack
 * the result code into arg1 (1 done, 2 error, 3 cancel), the action into arg2 and the platform
 * into obj, and send the message to the handler. handleMessage then shows a toast and updates the
 * row on the thread that created the handler. onCreate must run first: it creates that handler,
 * initializes ShareSDK and checks the rows of platforms that are already valid.
 */
package com.veldelin.xiaohua;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.kaixin.KaiXin;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.twitter.Twitter;

import java.util.HashMap;

public class OAuthSettingPage extends Activity implements Handler.Callback, View.OnClickListener, PlatformActionListener {
	/**
	 * Created in onCreate on the UI thread and must exist before any listener callback arrives,
	 * because all three callbacks send through it.
	 */
	private Handler handler;

	/** 根据平台找到视图 */
	private CheckedTextView findPlatformView(Platform platform) {
		if (platform == null) {
			return null;
		}

		String name = platform.getName();
		if (name == null) {
			return null;
		}

		View platformView = null;
		if (SinaWeibo.NAME.equals(name)) {
			platformView = findViewById(R.id.sina_weibo);
		} else if (TencentWeibo.NAME.equals(name)) {
			platformView = findViewById(R.id.txt_weibo);
		} else if (Twitter.NAME.equals(name)) {
			platformView = findViewById(R.id.twitter);
		} else if (QZone.NAME.equals(name)) {
			platformView = findViewById(R.id.qzone);
		} else if (KaiXin.NAME.equals(name)) {
			platformView = findViewById(R.id.kaixin);
		}
		if (platformView == null || !(platformView instanceof CheckedTextView)) {
			return null;
		}
		return (CheckedTextView) platformView;
	}

	/** 根据操作常量获取操作名称 */
	public static String getActionName(int action) {
		switch (action) {
		case Platform.ACTION_AUTHORIZING: {
			return "ACTION_AUTHORIZING";
		}
		case Platform.ACTION_FOLLOWING_USER: {
			return "ACTION_FOLLOWING_USER";
		}
		case Platform.ACTION_GETTING_FRIEND_LIST: {
			return "ACTION_GETTING_FRIEND_LIST";
		}
		case Platform.ACTION_SENDING_DIRECT_MESSAGE: {
			return "ACTION_SENDING_DIRECT_MESSAGE";
		}
		case Platform.ACTION_TIMELINE: {
			return "ACTION_TIMELINE";
		}
		case Platform.ACTION_USER_INFOR: {
			return "ACTION_USER_INFOR";
		}
		case Platform.ACTION_SHARE: {
			return "ACTION_SHARE";
		}
		default: {
			return "UNKNOWN";
		}
		}
	}

	/** 根据按钮的ID找到对应的平台 */
	private Platform getPlatformByViewId(int id) {
		String platformName = null;
		switch (id) {
		case R.id.sina_weibo: {
			platformName = SinaWeibo.NAME;
		}
			break;
		case R.id.txt_weibo: {
			platformName = TencentWeibo.NAME;
		}
			break;
		case R.id.twitter: {
			platformName = Twitter.NAME;
		}
			break;
		case R.id.qzone: {
			platformName = QZone.NAME;
		}
			break;
		case R.id.kaixin: {
			platformName = KaiXin.NAME;
		}
			break;
			default:{
			}
		}
		return platformName != null ? ShareSDK.getPlatform(this, platformName) : null;
	}

	/** 获取平台的中文名称 */
	private String getPlatformLabel(Platform platform) {
		if (platform == null) {
			return null;
		}

		String name = platform.getName();
		if (name == null) {
			return null;
		}

		int id = 0;
		if (SinaWeibo.NAME.equals(name)) {
			id = R.string.weibo_sina;
		} else if (TencentWeibo.NAME.equals(name)) {
			id = R.string.weibo_txt;
		} else if (Twitter.NAME.equals(name)) {
			id = R.string.weibo_twitter;
		} else if (QZone.NAME.equals(name)) {
			id = R.string.weibo_qzone;
		} else if (KaiXin.NAME.equals(name)) {
			id = R.string.weibo_kaixin;
		}
		return id > 0 ? getResources().getString(id) : name;
	}

	/**
	 * Text defaults to the action name, so an arg1 outside 1..3 toasts only that name. Errors and
	 * cancels share the ssdks_error wording followed by the action name. Returning false lets the
	 * Handler's own handleMessage run as well.
	 */
	public boolean handleMessage(Message msg) {
		Platform plat = (Platform) msg.obj;
		String action = getActionName(msg.arg2);
		String text = action;
		switch (msg.arg1) {
		case 1: { // 成功
			text = plat.getName() + getString(R.string.ssdks_completed);
		}
			break;
		case 2: { // 失败
			text = plat.getName() + getString(R.string.ssdks_error) + action;
		}
			break;
		case 3: { // 取消
			text = plat.getName() + getString(R.string.ssdks_error) + action;
		}
			break;
		}

		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		CheckedTextView ctvPlat = findPlatformView(plat);
		// Only a completed authorization binds the view; an error or cancel leaves it as it is.
		if (ctvPlat != null && msg.arg1 == 1) {
			ctvPlat.setChecked(true);
			// The platform's stored nickname; null, an empty string or the literal text "null" all
			// fall back to the platform label.
			String nickname = plat.getDb().get("nickname");
			if (nickname == null || nickname.length() <= 0 || "null".equals(nickname)) {
				nickname = getPlatformLabel(plat);
			}
			ctvPlat.setText(nickname);
		}
		return false;
	}

	/**
	 * Code 3 marks a cancel for handleMessage.
	 */
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		handler.sendMessage(msg);
	}

	/**
	 * Every clicked view other than btn_back is cast to CheckedTextView, so each row registered in
	 * onCreate must be one. An unbind takes effect in the UI at once. A bind only starts
	 * authorization, and the row changes later in handleMessage.
	 */
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			finish();
		} else {
			Platform plat = getPlatformByViewId(view.getId());
			CheckedTextView ctvPlat = (CheckedTextView) view;
			if (plat == null) {
				ctvPlat.setChecked(false);
				ctvPlat.setText(R.string.not_login);
			} else {
				if (plat.isValid()) {
					plat.removeAccount();
					ctvPlat.setChecked(false);
					ctvPlat.setText(R.string.not_login);
				} else {
					plat.setPlatformActionListener(this);
					plat.showUser(null);// 授权并获取用户信息
				}
			}
		}
	}

	/**
	 * Code 1 is the only result that handleMessage uses to check the row and set the nickname.
	 */
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		handler.sendMessage(msg);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler has to exist before any platform gets this activity as its listener further
		// down.
		handler = new Handler(this);

		setContentView(R.layout.activity_auth_settings);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.sina_weibo).setOnClickListener(this);
		findViewById(R.id.txt_weibo).setOnClickListener(this);
		findViewById(R.id.renren).setOnClickListener(this);
		findViewById(R.id.twitter).setOnClickListener(this);
		findViewById(R.id.facebook).setOnClickListener(this);
		findViewById(R.id.qzone).setOnClickListener(this);
		findViewById(R.id.kaixin).setOnClickListener(this);

		// Initialized before the platform list is read here and before getPlatform is called in
		// later clicks.
		ShareSDK.initSDK(this);
		for (Platform plat : ShareSDK.getPlatformList(this)) {
			if (plat.isValid()) {
				CheckedTextView ctvPlat = findPlatformView(plat);
				if (ctvPlat != null) {
					ctvPlat.setChecked(true);
					String nickname = plat.getDb().get("nickname");
					// With no cached nickname, the row shows the label for now, and showUser
					// fetches the user. When it completes, handleMessage replaces the text with
					// the nickname.
					if (nickname == null || nickname.length() <= 0 || "null".equals(nickname)) {
						nickname = getPlatformLabel(plat);
						plat.setPlatformActionListener(this);
						plat.showUser(null);
					}
					ctvPlat.setText(nickname);
				}
			}
		}
	}

	/**
	 * Code 2 marks an error; the row stays unchanged.
	 */
	public void onError(Platform platform, int action, Throwable t) {
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = platform;
		handler.sendMessage(msg);
	}
}
