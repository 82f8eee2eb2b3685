/*
 * Sends text, with an optional image file, straight to the activity named in the ResolveInfo
 * through an explicit ACTION_SEND intent, putting the text in the sms_body extra.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;

public class MMSShare extends CustomShare {
    public MMSShare(Context context, ResolveInfo ri) {
        super(context, ri);
    }

    public String getName() {
        return "ShortMessage";
    }

    public void sendMMS(String content, String picPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClassName(this.mResolveInfo.activityInfo.packageName, this.mResolveInfo.activityInfo.name);
        // grant read access to the attached URI
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (picPath != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(picPath)));
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra("sms_body", content);
        // Any failure to start the activity is logged and shown as a toast instead of being
        // thrown.
        try {
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showShareFailed();
        }
    }
}
