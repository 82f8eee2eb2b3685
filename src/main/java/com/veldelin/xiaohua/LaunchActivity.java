/*
 * Shows a splash screen for a fixed delay, then opens the type grid and closes itself. Before the
 * delay ends it sets the joke flag and loads jokes from the assets. A posted Runnable on the
 * main-thread Handler decides which content type to pass. A second helper can load jokes on a
 * background thread and log how long that took.
 */
package com.veldelin.xiaohua;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.veldelin.xiaohua.util.JokeHelper;

public class LaunchActivity extends Activity {

	/**
	 * Splash delay in milliseconds, passed to postDelayed.
	 */
	private static int SHOW_TIME = 2000;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The joke launcher shows the jokes, whatever grid was opened before.
		VeldelinConfig.isShowJoke = true;

		// Locks the screen to its orientation at launch, so turning the device during the splash
		// does not recreate the activity and post a second delayed launch.
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		setContentView(R.layout.full_screen);

		// The Handler is bound to this main thread, so the Runnable cannot run before onCreate
		// returns. That includes the asset load below. finish() removes the splash from the back
		// stack.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(LaunchActivity.this,
						TypeGridActivity.class);

				if (VeldelinConfig.isShowJoke) {
					intent.putExtra(TypeListActivity.EXTRA_TYPE,
							TypeListActivity.TYPE_JOKE);
				} else {
					intent.putExtra(TypeListActivity.EXTRA_TYPE,
							TypeListActivity.TYPE_IMAGE);
				}

				startActivity(intent);
				finish();
			}
		}, SHOW_TIME);

		if(VeldelinConfig.isShowJoke){
			JokeHelper.loadJokeFromAssets(this);
		}
	}

	/**
	 * 在后台线程中加载笑话
	 */
	private void loadJokeList() {
		new Thread() {
			@Override
			public void run() {
				Log.w("Launch", "Launch start^");
				long startTime = System.currentTimeMillis();
				JokeHelper.autoLoadJokes(LaunchActivity.this);
				long endTime = System.currentTimeMillis();
				// Integer division of milliseconds by 1000 logs whole seconds, e.g. 2500 ms logs
				// 2.
				Log.w("Launch",
						"Load finished, time cost = " + (endTime - startTime)
								/ 1000);
			}
		}.start();
	}

}
