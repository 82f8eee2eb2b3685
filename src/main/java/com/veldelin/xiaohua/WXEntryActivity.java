package com.veldelin.xiaohua;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

/**
 * Activity that WeChat calls back into for message requests.
 */
public class WXEntryActivity extends WechatHandlerActivity {

	/**
	 * Opens the app when WeChat sends it a message request.
	 */
	@Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        String pkgName = this.getPackageName();
        // Brings up this app through its own launch intent.
        Intent intent = this.getPackageManager().getLaunchIntentForPackage(pkgName);
        this.startActivity(intent);
    }
    
    /**
     * Shows the extra info of an app message sent from WeChat.
     */
	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // Only app-extend messages are shown, as a toast of their extInfo; other messages are
        // ignored.
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(WXEntryActivity.this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }

}
