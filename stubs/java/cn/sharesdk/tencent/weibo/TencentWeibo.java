// Stand-in for the ShareSDK platform cn.sharesdk.tencent.weibo.TencentWeibo (see cn.sharesdk.framework.Platform).
package cn.sharesdk.tencent.weibo;

import android.content.Context;
import cn.sharesdk.framework.Platform;

public class TencentWeibo extends Platform {
	public static String NAME = "TencentWeibo";

	/**
	 * Ignores context, which ShareSDK passes to Platform.
	 */
	public TencentWeibo(Context context) {
		super(NAME, "openid", "nick", "sex", "head");
	}

	public static class ShareParams extends Platform.ShareParams {
		public String text, imagePath;
	}
}
