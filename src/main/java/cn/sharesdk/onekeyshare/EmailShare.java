/*
 * Sends a subject, body and optional image straight to the one mail app named by the ResolveInfo.
 * sendEmail builds an ACTION_SEND intent aimed at that activity and reports failure through the
 * base class.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;

public class EmailShare extends CustomShare {
    public EmailShare(Context context, ResolveInfo ri) {
        super(context, ri);
    }

    public String getName() {
        return "Email";
    }

    public void sendEmail(String title, String content, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Addressed to the resolved mail app, so no chooser appears.
        intent.setClassName(this.mResolveInfo.activityInfo.packageName, this.mResolveInfo.activityInfo.name);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // With an image path the file goes in as a stream with an image type; without one the
        // intent is plain text.
        if (imagePath != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        try {
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showShareFailed();
        }
    }
}
