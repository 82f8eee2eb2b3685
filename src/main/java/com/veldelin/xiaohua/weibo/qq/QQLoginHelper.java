/*
 * Static fields hold the Tencent Weibo state for all instances, so a token restored by the
 * constructor or got by login is what later posts use. login replaces oauth with a request token
 * and opens the authorization page in the OAuth activity. The send methods post through T_API and
 * map the JSON reply to WriteBlogActivity states.
 */
package com.veldelin.xiaohua.weibo.qq;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.weibo.api.T_API;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;
import com.veldelin.xiaohua.VeldelinOAuthActivity;
import com.veldelin.xiaohua.WriteBlogActivity;
import com.veldelin.xiaohua.net.Links;

import org.json.JSONObject;

/**
 * 腾讯微博：授权（经 VeldelinOAuthActivity）和发布微博
 */
public class QQLoginHelper {
	private static final String TAG = "QQLoginHelper";
	static final String CALLBACK_URL = "android://VeldelinOAuthActivity/qq";

	/** 是否已授权 */
	public static boolean isVerified = false;
	public static OAuth oauth = new OAuth(CALLBACK_URL);
	public static OAuthClient authClient = new OAuthClient();
	private Context mContext;

	public QQLoginHelper(Context context) {
		mContext = context;
		// A saved token replaces the static default and marks the process verified; with none
		// saved, the earlier static state stays.
		OAuth stored = TokenStore.fetch(context);
		if (stored != null) {
			oauth = stored;
			isVerified = true;
		}
	}

	/** 取得 request token 并打开授权页面，失败时返回 false */
	public boolean login() {
		try {
			// A failure leaves oauth unchanged and returns before any activity starts.
			oauth = authClient.requestToken(new OAuth(CALLBACK_URL));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		Intent intent = new Intent(mContext, VeldelinOAuthActivity.class);
		intent.putExtra(VeldelinOAuthActivity.EXTRA_OAUTH_URL, Links.getBaseUrl()
				+ "/oauth/authorize?platform=qq&oauth_token=" + oauth.getOauth_token());
		mContext.startActivity(intent);
		return true;
	}

	public int sendBlogWithText(String text) {
		try {
			// Network and JSON failures both end as STATE_UNKNOWN instead of propagating.
			return getState(new T_API().add(oauth, "json", text));
		} catch (Exception e) {
			e.printStackTrace();
			return WriteBlogActivity.STATE_UNKNOWN;
		}
	}

	public int sendBlogWithImage(String text, String imageAbsPath) {
		try {
			return getState(new T_API().add_pic(oauth, "json", text, imageAbsPath));
		} catch (Exception e) {
			e.printStackTrace();
			return WriteBlogActivity.STATE_UNKNOWN;
		}
	}

	/** ret 为 0 表示发送成功 */
	private int getState(String response) throws Exception {
		Log.d(TAG, "response: " + response);
		// A reply without ret makes getInt throw, which the callers turn into STATE_UNKNOWN.
		return new JSONObject(response).getInt("ret") == 0 ? WriteBlogActivity.STATE_SUCCESS
				: WriteBlogActivity.STATE_UNKNOWN;
	}
}
