/*
 * Base class for share targets built from one resolved activity: it keeps the context and
 * ResolveInfo, names each target by the name a subclass supplies, and shows a failure toast with
 * that activity's label. Equality compares that name, ignoring case, against another object's
 * toString(), so a null argument throws NullPointerException.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.widget.Toast;

import com.veldelin.xiaohua.R;

public abstract class CustomShare {
    protected Context mContext;
    protected ResolveInfo mResolveInfo;

    public CustomShare(Context context, ResolveInfo ri) {
        this.mContext = context;
        this.mResolveInfo = ri;
    }

    public int getId() {
        return 0;
    }

    protected int getPlatformId() {
        return 20;
    }

    public abstract String getName();

    public int getSortId() {
        return 0;
    }

    public String toString() {
        return getName();
    }

    public boolean equals(Object o) {
        return getName().equalsIgnoreCase(o.toString());
    }

    public Context getContext() {
        return this.mContext;
    }

    /** Tells the user that the share target's activity could not be started. */
    protected void showShareFailed() {
        Context c = getContext();
        // The activity's label is loaded through the PackageManager and fills the format argument
        // of the share_failed string.
        Toast.makeText(c, c.getString(R.string.share_failed, mResolveInfo.loadLabel(c.getPackageManager())),
                Toast.LENGTH_SHORT).show();
    }

    public boolean isValid() {
        return true;
    }
}
