// Stand-in for the ShareSDK platform cn.sharesdk.wechat.moments.WechatMoments (see cn.sharesdk.framework.Platform).
package cn.sharesdk.wechat.moments;

import android.content.Context;
import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
	public static String NAME = "WechatMoments";

	/**
	 * Ignores context, which ShareSDK passes to Platform.
	 */
	public WechatMoments(Context context) {
		super(NAME, "openid", "nickname", "sex", "headimgurl");
	}

	public static class ShareParams extends Platform.ShareParams {
		public String title, text, imagePath, url;
		public int shareType;
	}
}
