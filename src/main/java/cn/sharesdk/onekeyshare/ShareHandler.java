/*
 * Carries ShareAllGird's platform callbacks onto the activity's thread. It accepts only
 * MSG_ACTION_CALLBACK messages and turns their arg1 outcome code into user feedback. Codes 1, 2
 * and MSG_CANCEL_NOTIFY become 2-second completed, failed and canceled notifications named after
 * the platform, codes 4 and 5 show client-unavailable toasts, and other codes are ignored.
 */
package cn.sharesdk.onekeyshare;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.veldelin.xiaohua.R;
import com.veldelin.xiaohua.util.CommonUtils;

class ShareHandler extends Handler {
	/**
	 * Notices are shown through this activity's instance showNotification, which takes its icon
	 * and title from the activity's intent.
	 */
	final ShareAllGird activity;
 
	ShareHandler(ShareAllGird shareAllGird) {
		activity = shareAllGird;
	}

	public void handleMessage(Message msg) {
		switch(msg.what) {
			// platform action callback
			case ShareAllGird.MSG_ACTION_CALLBACK: {
				// A message whose obj is not a Platform is logged and dropped, because the notices
				// need the platform's display name.
				if (msg.obj instanceof Platform) {
		        	Platform plat = (Platform) msg.obj;
		            switch(msg.arg1) {
		                case 1: {
		            		activity.showNotification(2000, String.format(activity.getString(R.string.share_completed),
		            				CommonUtils.getDisplayName(activity, plat)));
		                } 
		                break;
		                case 2: {
		            		// error
		            		activity.showNotification(2000, String.format(activity.getString(R.string.share_failed),
		            				CommonUtils.getDisplayName(activity, plat)));
		                } 
		                break;
		                case ShareAllGird.MSG_CANCEL_NOTIFY: {
		            		// cancel
		            		activity.showNotification(2000, String.format(activity.getString(R.string.share_canceled),
		            				CommonUtils.getDisplayName(activity, plat)));
		                }
			            break;
		                case 4: {
			                // WechatClientNotExistException
		                	Toast.makeText(activity.getApplicationContext(), R.string.wechat_client_inavailable, Toast.LENGTH_SHORT).show();
		                }
		                break;
		                case 5: {
			                // QQClientNotExistException
		                	Toast.makeText(activity.getApplicationContext(), R.string.qq_client_inavailable, Toast.LENGTH_SHORT).show();
		                }
		                break;	            
		            }
		        }
		        else {
		        	Log.e(ShareAllGird.TAG, "obj not a platform");
		        } 
			}
        	break;
			default:break;
		}	
	}
}
