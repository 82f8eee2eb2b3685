package com.veldelin.xiaohua;

import android.util.Log;

/**
 * Result of the splash's type-statistics load.
 */
class ImageLoadCallback implements TypesCallback {
	ImageLoadCallback(FullScreenActivity owner) {
	}

	public void onTypesLoaded(boolean success) {
		Log.i("FullScreenActivity", "type statistics loaded: " + success);
	}
}
