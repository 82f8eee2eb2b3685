/*
 * Shows a web page as an advertisement inside a toast at the bottom of the screen. One shared
 * instance inflates a layout holding a WebView and makes it the toast's view. showAd loads AD_URL
 * only when the network is available, and the WebViewClient's onPageFinished schedules the first
 * show after DELAY. mHandler then re-shows the toast every 500 ms while mShow stays set, until
 * DURATION has passed. hideAd clears mShow and posts a hide message that drops pending shows and
 * cancels the toast.
 */
package com.veldelin.xiaohua;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class Advertisement {
	
	private static final int DELAY = 2 * 1000;
	private static final int DURATION = 3 * 1000;
	/**
	 * Static and shared: showAd(String) overwrites it, which changes what later showAd() and
	 * getUrl() calls load and return.
	 */
	public static String AD_URL = "http://khd.example/android/guanggao_xhdq.htm";
	private Context mContext;
	private View mView;
	private WebView mWebview;
	private boolean mShow;
	private static Advertisement mInstance = null;
	protected boolean mLoadfinished;
	/**
	 * Set to load time plus DELAY, so DURATION counts from the first show rather than from the
	 * page load.
	 */
	protected long mStartTime;
	protected static final int MSG_SHOW_TOAST = 10000;
	protected static final int MSG_HIDE_TOAST = 10001;
	
	
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case MSG_SHOW_TOAST:
				if(mShow)
				{
					// Keep re-showing the toast until the display time has elapsed
					mToast.show();
					long now = System.currentTimeMillis();
					// Example: a page finishing at t gives a start of t+2000; shows repeat every
					// 500 ms, and the message near t+5000 shows once more, finds 3000 ms elapsed
					// and cancels.
					if((now - mStartTime) < DURATION)
						mHandler.sendEmptyMessageDelayed(MSG_SHOW_TOAST, 500);
					else
					{
						mHandler.removeMessages(MSG_SHOW_TOAST);
						mToast.cancel();
					}
				}
				break;
			case MSG_HIDE_TOAST:
				// Pending show messages are removed first so a queued MSG_SHOW_TOAST cannot bring
				// the toast back after the cancel.
				mHandler.removeMessages(MSG_SHOW_TOAST);
				mToast.cancel();
				break;
			}
			
		}
		
	};
	
		
	Toast mToast;
		
	private Advertisement(Context context)
	{	
		this.mContext = context;
		this.mToast = new Toast(context);
		
		this.mView = LayoutInflater.from(context).inflate(R.layout.ad_view, null, false);
		this.mWebview = (WebView)this.mView.findViewById(R.id.webView_ad);
		this.mWebview.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mLoadfinished = true;
				mStartTime = System.currentTimeMillis() + DELAY;
				mHandler.sendEmptyMessageDelayed(MSG_SHOW_TOAST, DELAY);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mLoadfinished = false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// A load error hides the ad as hideAd does, so the onPageFinished that follows
				// shows no error page; the next showAd tries again.
				hideAd();
			}
 			
		});
		this.mToast.setView(this.mView); 
        this.mToast.setDuration(Toast.LENGTH_SHORT);    
        this.mToast.setGravity(Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Only the first caller's context is kept; context arguments on later calls are ignored.
	 */
	public static synchronized Advertisement getADInstance(Context context)
	{
		if(mInstance == null)
		{
			mInstance = new Advertisement(context);
		}
		return mInstance;
	}
	
	public void showAd(String url)
	{
		AD_URL = url;
		mLoadfinished = false;
		mShow = true;
		// With no network only the flags change, so no page loads and no toast appears.
		if(VeldelinConfig.isNetworkAvailable(mContext))
		{
			if(this.mWebview != null)
				this.mWebview.loadUrl(AD_URL);
		}
	}
	
	public void showAd()
	{
		mShow = true;
		if(VeldelinConfig.isNetworkAvailable(mContext))
		{
			if(this.mWebview != null)
				this.mWebview.loadUrl(AD_URL);
		}
	}
	
	public void hideAd()
	{
		mShow = false;
		// The cancel runs through mHandler, on the thread whose looper the handler was created
		// with.
		mHandler.sendEmptyMessage(MSG_HIDE_TOAST);
	}
	
	public String getUrl()
	{
		return this.AD_URL;
	}
}
