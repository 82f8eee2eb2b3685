/*
 * Full-screen splash screen that centers its background image, loads settings and type data, and
 * moves on after a delay. onCreate sets the fullscreen flag and the no-title feature before
 * setContentView. It then attaches LayoutListener to the image, schedules DelayedStartTask on
 * handler, and calls MoreTab.loadSettings and AppContext.loadTypes with SplashTypesCallback.
 */
package com.veldelin.xiaohua;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veldelin.xiaohua.util.CommonUtils;

/**
 * 启动画面
 */
public class FullScreenActivity extends Activity {
	ImageView imageView;
	Handler handler = new Handler();

	final void centerImage() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		int height = CommonUtils.getScreenHeight(FullScreenActivity.this);
		// Places the image one third of the free height from the top, using integer division. For
		// example, a 1280 screen and a 400 image give (1280 - 400) / 3 = 293. The image must
		// already be measured; before layout its height is 0, which gives a margin of screen / 3.
		int marginTop = (height - imageView.getMeasuredHeight()) / 3;
		params.topMargin = marginTop;
		imageView.setLayoutParams(params);
	}

	private void loadTypes() {
		AppContext.getInstance().loadTypes(getApplicationContext(), false, new SplashTypesCallback(FullScreenActivity.this));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		centerImage();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();  
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		    WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.full_screen_activity);
		imageView = (ImageView) findViewById(R.id.background);
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(FullScreenActivity.this));
		// DelayedStartTask runs after 2000 ms whether or not loadTypes has finished.
		handler.postDelayed(new DelayedStartTask(FullScreenActivity.this), 2000);
		MoreTab.loadSettings(FullScreenActivity.this);
		loadTypes();
	}

}
