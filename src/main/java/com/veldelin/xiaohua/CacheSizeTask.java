/*
 * Measures the cache on a worker thread and writes the result to MoreTab's cache row on the UI
 * thread.
 */
package com.veldelin.xiaohua;

import android.text.format.Formatter;

import com.veldelin.storage.CacheDirectory;

import java.io.File;

/** Sums the sizes of the cached files and shows the total in the cache row. */
class CacheSizeTask extends Thread {
	private final MoreTab owner;

	CacheSizeTask(MoreTab owner) {
		this.owner = owner;
	}

	public void run() {
		long size = 0;
		File[] files = new File(CacheDirectory.getPath()).listFiles();
		// listFiles gives null when the directory is missing or unreadable, counted as an empty
		// cache; only direct entries are summed.
		if (files != null) {
			for (File file : files) {
				size += file.length();
			}
		}
		final long total = size;
		owner.runOnUiThread(new Runnable() {
			public void run() {
				// A total of 0 shows the no-data text instead of a size.
				if (total > 0) {
					owner.cacheView.setText(Formatter.formatFileSize(owner, total));
				} else {
					owner.cacheView.setText(R.string.no_data_cached);
				}
			}
		});
	}
}
