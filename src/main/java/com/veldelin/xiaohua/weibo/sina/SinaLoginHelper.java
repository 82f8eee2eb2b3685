/*
 * Keeps one process-wide AccountWeibo client, the tokens and the last error in static fields, so
 * every instance and loadCurrentUserInfo share them. verifyWeiboInstance fills the client from the
 * saved active account. login gets a request token and opens the authorization page. The send
 * methods post through the client and return success or STATE_UNKNOWN, leaving the exception
 * message in mErrorString.
 */
package com.veldelin.xiaohua.weibo.sina;

import android.content.Context;
import android.content.Intent;

import com.veldelin.xiaohua.VeldelinOAuthActivity;
import com.veldelin.xiaohua.WriteBlogActivity;
import com.veldelin.xiaohua.net.Links;

import java.io.File;

import weibo4j.User;
import weibo4j.Weibo;
import weibo4j.WeiboException;
import weibo4j.http.AccessToken;
import weibo4j.http.RequestToken;

/**
 * 新浪微博：授权（经 VeldelinOAuthActivity）和发布微博
 */
public class SinaLoginHelper {
	static final String CALLBACK_URL = "android://VeldelinOAuthActivity/sina";

	/** 带有当前账号的微博客户端 */
	public static class AccountWeibo extends Weibo {
		public long mUserSpID;
		public String mUserSpName;
	}

	public static RequestToken requestToken;
	public static AccessToken accessToken;
	public static AccountWeibo mWeibo = new AccountWeibo();
	/** 最近一次错误 */
	public static String mErrorString;
	private Context mContext;

	public SinaLoginHelper(Context context) {
		mContext = context;
	}

	/** 是否已授权；本次运行尚未登录时读取保存的当前账号 */
	public boolean verifyWeiboInstance() {
		// A non-null name marks the client as filled. An account saved without a nickname leaves
		// it null, so preferences are read again on every call.
		if (mWeibo.mUserSpName == null) {
			String[] user = new AccountPersist().getActiveUser(mContext);
			if (user == null) {
				return false;
			}
			mWeibo.mUserSpID = Long.parseLong(user[0]);
			mWeibo.mUserSpName = user[1];
			mWeibo.setToken(user[2], user[3]);
		}
		return true;
	}

	/** 取得 request token 并打开授权页面 */
	public boolean login() {
		try {
			// On failure nothing opens, and the message is left for the caller to show.
			requestToken = mWeibo.getOAuthRequestToken(CALLBACK_URL);
		} catch (WeiboException e) {
			mErrorString = e.getMessage();
			return false;
		}
		Intent intent = new Intent(mContext, VeldelinOAuthActivity.class);
		intent.putExtra(VeldelinOAuthActivity.EXTRA_OAUTH_URL, Links.getBaseUrl()
				+ "/oauth/authorize?platform=sina&oauth_token=" + requestToken.getToken());
		mContext.startActivity(intent);
		return true;
	}

	public static User loadCurrentUserInfo() {
		try {
			// Looks up the account id held by the client; an error gives null with mErrorString
			// set.
			return mWeibo.showUser(String.valueOf(mWeibo.mUserSpID));
		} catch (WeiboException e) {
			mErrorString = e.getMessage();
			return null;
		}
	}

	public int sendNewBlogWithText(Context context, String text) {
		try {
			mWeibo.updateStatus(text);
			return WriteBlogActivity.STATE_SUCCESS;
		} catch (WeiboException e) {
			mErrorString = e.getMessage();
			return WriteBlogActivity.STATE_UNKNOWN;
		}
	}

	public int sendNewBlogWithImage(Context context, String text, File image) {
		try {
			mWeibo.uploadStatus(text, image);
			return WriteBlogActivity.STATE_SUCCESS;
		} catch (WeiboException e) {
			mErrorString = e.getMessage();
			return WriteBlogActivity.STATE_UNKNOWN;
		}
	}
}
