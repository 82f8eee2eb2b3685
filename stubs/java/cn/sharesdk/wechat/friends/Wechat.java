// Stand-in for the ShareSDK platform cn.sharesdk.wechat.friends.Wechat (see cn.sharesdk.framework.Platform).
package cn.sharesdk.wechat.friends;

import android.content.Context;
import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
	public static String NAME = "Wechat";

	/**
	 * Ignores context, which ShareSDK passes to Platform.
	 */
	public Wechat(Context context) {
		super(NAME, "openid", "nickname", "sex", "headimgurl");
	}

	public static class ShareParams extends Platform.ShareParams {
		public String title, text, imagePath, url;
		public int shareType;
	}
}
