/*
 * Holds process-wide static state: one shared Links instance for network calls and one
 * AsyncImageLoader, both made when the class loads, plus two display flags. Static helpers check
 * network connectivity and whether external storage is mounted.
 */
package com.veldelin.xiaohua;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.veldelin.xiaohua.net.AsyncImageLoader;
import com.veldelin.xiaohua.net.Links;

public class VeldelinConfig {

    private static Links mLinks = new Links();
    private static AsyncImageLoader mImageLoader = new AsyncImageLoader();
    public static boolean isShowFashionstyle = true;  //是否显示时尚栏目
    public static boolean isShowJoke = true;
    public static Links getNetworkLink() {
        return mLinks;
    }
    
    public static AsyncImageLoader getImageLoader() {
        return mImageLoader;
    }
    
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isConnected();
        }
        
        return false;
    }
    
    public static boolean isSDCardAvailable() {
        // Only MEDIA_MOUNTED counts, so a read-only mount returns false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }else {
            return false;
        }
    }
}
