/*
 * Worker thread that deletes the given files in order and reports a running count.
 */
package com.veldelin.xiaohua;

import java.io.File;

/** Deletes the cached files one by one, reporting each step to the callback. */
class CacheClearTask extends Thread {
	private final File[] files;
	private final CacheProgressCallback callback;

	CacheClearTask(MoreTab owner, File[] files, CacheProgressCallback callback) {
		this.files = files;
		this.callback = callback;
	}

	public void run() {
		for (int i = 0; i < files.length; i++) {
			// The count rises whether or not the delete succeeded, so it counts attempts.
			files[i].delete();
			callback.onProgress(i + 1);
		}
	}
}
