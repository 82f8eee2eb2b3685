/*
 * Only logs the result; the owner is taken but not kept, so the splash screen is never touched by
 * this callback.
 */
package com.veldelin.xiaohua;

import android.util.Log;

/**
 * Result of the splash's type-statistics load.
 */
class SplashTypesCallback implements TypesCallback {
	SplashTypesCallback(FullScreenActivity owner) {
	}

	public void onTypesLoaded(boolean success) {
		Log.i("FullScreenActivity", "type statistics loaded: " + success);
	}
}
