// Stand-in for the ShareSDK platform cn.sharesdk.tencent.qzone.QZone (see cn.sharesdk.framework.Platform).
package cn.sharesdk.tencent.qzone;

import android.content.Context;
import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
	public static String NAME = "QZone";

	/**
	 * Ignores context, which ShareSDK passes to Platform.
	 */
	public QZone(Context context) {
		super(NAME, "id", "nickname", "gender", "figureurl");
	}

	public static class ShareParams extends Platform.ShareParams {
		public String title, text, titleUrl, imageUrl;
	}
}
