/*
 * Works in two phases. run executes on the worker thread: it initialises the share library, stores
 * one Platform per listed name in owner.platforms and posts itself as message 1.
 * SendCommentHandler then calls showPlatforms on the handler's thread, which builds the views.
 * showPlatforms fills owner.platformNames and owner.platformViews index for index with
 * owner.platforms, so PlatformPostTask can later match a platform by name.
 */
package com.veldelin.xiaohua;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.kaixin.KaiXin;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.twitter.Twitter;

import java.util.List;

/**
 * Gets the platforms a comment can be shared to (those an account can be bound to), then on the
 * main thread puts one item per platform in ll_weibos: a FrameLayout with the logo as child 0 and
 * the check mark as child 1. Checked are the bound ones among selectedNames, or all bound ones
 * when shouldInitWeibo.
 */
class LoadPlatformsThread extends Thread {
	private SendCommentActivity owner;
	private boolean shouldInitWeibo;
	private List<String> selectedNames;

	LoadPlatformsThread(SendCommentActivity owner, boolean shouldInitWeibo, List<String> selectedNames) {
		this.owner = owner;
		this.shouldInitWeibo = shouldInitWeibo;
		this.selectedNames = selectedNames;
	}

	@Override
	public void run() {
		ShareSDK.initSDK(owner);
		String[] names = { SinaWeibo.NAME, TencentWeibo.NAME, QZone.NAME, Twitter.NAME, KaiXin.NAME };
		Platform[] platforms = new Platform[names.length];
		for (int i = 0; i < names.length; i++) {
			platforms[i] = ShareSDK.getPlatform(owner, names[i]);
		}
		owner.platforms = platforms;
		// Passing this as obj lets the handler call showPlatforms on this same object, with its
		// shouldInitWeibo and selectedNames.
		owner.handler.sendMessage(owner.handler.obtainMessage(1, this));
	}

	void showPlatforms() {
		Platform[] platforms = owner.platforms;
		owner.platformNames = new String[platforms.length];
		owner.platformViews = new View[platforms.length];
		LayoutInflater inflater = LayoutInflater.from(owner);
		for (int i = 0; i < platforms.length; i++) {
			Platform platform = platforms[i];
			String name = platform.getName();
			// The logo is looked up by name as drawable "logo_" plus the lower-cased platform
			// name; getIdentifier gives 0 when no such drawable exists.
			FrameLayout item = (FrameLayout) inflater.inflate(R.layout.comment_platform_item,
					owner.weiboContainer, false);
			((ImageView) item.getChildAt(0)).setImageResource(owner.getResources().getIdentifier(
					"logo_" + name.toLowerCase(), "drawable", owner.getPackageName()));
			View check = item.getChildAt(1);
			// An unbound platform is never checked, even with shouldInitWeibo. selectedNames is
			// read only for a bound platform when shouldInitWeibo is false, and must not be null
			// then. For example, with shouldInitWeibo false and selectedNames holding one bound
			// name, only that item shows its check.
			boolean selected = platform.isValid() && (shouldInitWeibo || selectedNames.contains(name));
			check.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
			if (selected) {
				owner.selectedPlatforms.add(platform);
			}
			if (platform.isValid()) {
				owner.boundPlatformCount++;
			}
			owner.platformNames[i] = name;
			// The stored view is the check mark, not the item, because its visibility is what
			// marks a selection.
			owner.platformViews[i] = check;
			item.setOnClickListener(owner);
			owner.weiboContainer.addView(item);
		}
	}
}
