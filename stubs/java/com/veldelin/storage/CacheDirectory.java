// Stand-in for the com.veldelin.storage library: the app's image cache directory.
package com.veldelin.storage;

import java.io.File;

import android.os.Environment;

public class CacheDirectory {
	public static String getPath() {
		String path = Environment.getExternalStorageDirectory() + "/laifudao/cache/";
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();
		return path;
	}
}
