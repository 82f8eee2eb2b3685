// Stand-in for the ShareSDK framework (cn.sharesdk.framework.ShareSDK): keeps the application
// context and one Platform instance per name, for the eight platforms the app uses.
package cn.sharesdk.framework;

import android.content.Context;
import cn.sharesdk.kaixin.KaiXin;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
	static Context context;
	private static Platform[] platforms;

	public static void initSDK(Context context) {
		Context c = context.getApplicationContext();
		ShareSDK.context = c != null ? c : context;
		if (platforms == null) {
			platforms = new Platform[] { new SinaWeibo(c), new TencentWeibo(c), new QZone(c), new Wechat(c),
					new WechatMoments(c), new QQ(c), new KaiXin(c), new Twitter(c) };
		}
	}

	/**
	 * Empty in this stub; ShareSDK's stopSDK releases what initSDK set up.
	 */
	public static void stopSDK(Context context) {
	}

	public static Platform[] getPlatformList(Context context) {
		initSDK(context);
		return platforms.clone();
	}

	public static Platform getPlatform(Context context, String name) {
		initSDK(context);
		for (Platform p : platforms) {
			if (p.getName().equals(name))
				return p;
		}
		return null;
	}

	public static void logDemoEvent(int event, Object data) {
	}
}
