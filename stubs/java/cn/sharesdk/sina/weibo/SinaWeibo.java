// Stand-in for the ShareSDK platform cn.sharesdk.sina.weibo.SinaWeibo (see cn.sharesdk.framework.Platform).
package cn.sharesdk.sina.weibo;

import android.content.Context;
import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
	public static String NAME = "SinaWeibo";

	/**
	 * Ignores context, which ShareSDK passes to Platform.
	 */
	public SinaWeibo(Context context) {
		super(NAME, "id", "screen_name", "gender", "profile_image_url");
	}

	public static class ShareParams extends Platform.ShareParams {
		public String text, imagePath;
	}
}
