/*
 * Shows a centred toast with one text line and keeps it on screen until dismiss is called. show
 * first hides the advertisement toast, then shows its own and posts mRepeatShowRunnable, which
 * re-posts itself every 500 ms. dismiss cancels the toast and removes that runnable. It extends
 * Activity but is built directly from a Context.
 */
package com.veldelin.xiaohua;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast extends Activity {
	private Toast mToast = null;
	private Context mContext = null;
	private Handler mHandler = null;
	private TextView mTextView = null;
	
	 public CustomToast(Context context){
		mContext = context;
		// Bound to the main looper, so the repeat runnable runs on the UI thread whichever thread
		// builds this object.
		mHandler = new Handler(mContext.getMainLooper());
		mToast = new Toast(context);
		LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.customtoast, null);
		mTextView = (TextView) root.findViewById(R.id.toast_text);
		mToast.setView(root);
		mToast.setGravity(Gravity.CENTER, 0, 0);
	 }
	 
	 public void setMessage(String message)
	 {
		 mTextView.setText(message);
	 }
	 
	 public void show()
	 {
		 Advertisement.getADInstance(mContext).hideAd();
		 mToast.show();
		 mHandler.post(mRepeatShowRunnable);
	 }
	 
	 public void dismiss()
	 {
		 mToast.cancel();
		 // Without removing the callback, the next run would show the toast again and keep
		 // re-posting itself.
		 mHandler.removeCallbacks(mRepeatShowRunnable);
	 }
	 
	 // Re-shows the toast every 500 ms until dismissed
	 private Runnable mRepeatShowRunnable = new Runnable(){
		 
		@Override
		public void run() { 
			mToast.show();
			mHandler.postDelayed(mRepeatShowRunnable, 500);
		}  
	 };  


}
