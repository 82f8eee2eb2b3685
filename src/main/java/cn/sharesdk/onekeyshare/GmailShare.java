/*
 * Reuses EmailShare's sending unchanged and differs only in the name it reports.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.pm.ResolveInfo;

/** Sends the mail through the Gmail app. */
public class GmailShare extends EmailShare {
    public GmailShare(Context context, ResolveInfo ri) {
        super(context, ri);
    }

    public String getName() {
        return "Gmail";
    }
}
