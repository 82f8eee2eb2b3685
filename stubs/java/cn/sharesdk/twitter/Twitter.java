// Stand-in for the ShareSDK platform cn.sharesdk.twitter.Twitter (see cn.sharesdk.framework.Platform).
package cn.sharesdk.twitter;

import android.content.Context;
import cn.sharesdk.framework.Platform;

public class Twitter extends Platform {
	public static String NAME = "Twitter";

	/**
	 * Ignores context, which ShareSDK passes to Platform.
	 */
	public Twitter(Context context) {
		super(NAME, "id", "screen_name", "gender", "profile_image_url");
	}

	public static class ShareParams extends Platform.ShareParams {
		public String text, imagePath;
	}
}
