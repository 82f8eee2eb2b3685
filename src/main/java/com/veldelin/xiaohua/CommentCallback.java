/*
 * Runs once the posting result is known: hides SendCommentActivity's progress dialog, shows a
 * toast, and on success sets ViewJokePage.commentSent and may forward the text to the checked
 * platforms. createParams builds the ShareParams type each platform expects.
 */
package com.veldelin.xiaohua;

import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.kaixin.KaiXin;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.twitter.Twitter;

/**
 * Result of CommonUtils.postComment for SendCommentActivity: on success the comment is also
 * shared to the checked platforms (when Settings.shareWhileComment) and the screen closes.
 */
public class CommentCallback {
	private SendCommentActivity owner;
	private String content;

	CommentCallback(SendCommentActivity owner, String content) {
		this.owner = owner;
		this.content = content;
	}

	public void onPosted(boolean success) {
		// progressDialog must have been created by the activity before this call.
		if (owner.progressDialog.isShowing()) {
			owner.progressDialog.dismiss();
		}
		Toast.makeText(owner, success ? R.string.comment_sent : R.string.comment_failed,
				Toast.LENGTH_SHORT).show();
		if (!success) {
			return;
		}
		// Nothing below runs for a failed post, so the screen stays open with its text.
		ViewJokePage.commentSent = true;
		if (Settings.shareWhileComment) {
			for (Platform platform : owner.selectedPlatforms) {
				platform.share(createParams(platform.getName()));
			}
		}
		owner.finish();
	}

	private Platform.ShareParams createParams(String name) {
		// Only QZone also gets the joke's title; any name not matched here, KaiXin included, gets
		// KaiXin params with the text.
		if (SinaWeibo.NAME.equals(name)) {
			SinaWeibo.ShareParams params = new SinaWeibo.ShareParams();
			params.text = content;
			return params;
		} else if (TencentWeibo.NAME.equals(name)) {
			TencentWeibo.ShareParams params = new TencentWeibo.ShareParams();
			params.text = content;
			return params;
		} else if (QZone.NAME.equals(name)) {
			QZone.ShareParams params = new QZone.ShareParams();
			params.title = owner.joke.title;
			params.text = content;
			return params;
		} else if (Twitter.NAME.equals(name)) {
			Twitter.ShareParams params = new Twitter.ShareParams();
			params.text = content;
			return params;
		}
		KaiXin.ShareParams params = new KaiXin.ShareParams();
		params.text = content;
		return params;
	}
}
