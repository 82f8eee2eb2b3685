// Stand-in for the ShareSDK platform cn.sharesdk.tencent.qq.QQ (see cn.sharesdk.framework.Platform).
package cn.sharesdk.tencent.qq;

import android.content.Context;
import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
	public static String NAME = "QQ";

	/**
	 * Ignores context, which ShareSDK passes to Platform.
	 */
	public QQ(Context context) {
		super(NAME, "id", "nickname", "gender", "figureurl");
	}

	public static class ShareParams extends Platform.ShareParams {
		public String title, text, titleUrl;
	}
}
