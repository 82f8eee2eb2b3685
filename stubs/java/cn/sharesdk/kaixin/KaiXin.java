// Stand-in for the ShareSDK platform cn.sharesdk.kaixin.KaiXin (see cn.sharesdk.framework.Platform).
package cn.sharesdk.kaixin;

import android.content.Context;
import cn.sharesdk.framework.Platform;

public class KaiXin extends Platform {
	public static String NAME = "KaiXin";

	/**
	 * Ignores context, which ShareSDK passes to Platform.
	 */
	public KaiXin(Context context) {
		super(NAME, "uid", "name", "gender", "logo50");
	}

	public static class ShareParams extends Platform.ShareParams {
		public String text;
	}
}
