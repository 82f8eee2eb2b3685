// Stand-in for ShareSDK's WeChat utils (cn.sharesdk.wechat.utils.WechatHandlerActivity): the
// activity WeChat starts with a request. The request comes in the intent: extra "wx_command"
// "show" (an app-extend message whose extInfo is extra "wx_ext_info") or "get"; the handler
// passes it to the matching hook and closes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String command = getIntent().getStringExtra("wx_command");
		if (command != null) {
			WXMediaMessage msg = new WXMediaMessage();
			if (getIntent().hasExtra("wx_ext_info")) {
				WXAppExtendObject obj = new WXAppExtendObject();
				obj.extInfo = getIntent().getStringExtra("wx_ext_info");
				msg.mediaObject = obj;
			}
			if (command.equals("show")) {
				onShowMessageFromWXReq(msg);
			} else {
				onGetMessageFromWXReq(msg);
			}
		}
		finish();
	}

	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
