/*
 * Keeps one file per image URL in CacheDirectory and downloads it only when that file is missing
 * or empty. AsyncImageLoader calls it from worker threads, and it blocks for the whole download.
 */
package com.veldelin.xiaohua.net;

import com.veldelin.storage.CacheDirectory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ImageHelper {

	/**
	 * Downloads the image into the cache directory, named after its URL, and returns the file. An
	 * image already there is not downloaded again.
	 */
	public static File generateImageFile(URL url) throws IOException {
		// The file name is the decimal hashCode of the URL text, so the same URL always maps to
		// the same file; the value may be negative, as in -12345.
		File file = new File(CacheDirectory.getPath(), String.valueOf(url.toString().hashCode()));
		// A missing file also has length 0, so it counts as not yet downloaded.
		if (file.length() > 0)
			return file;
		InputStream in = url.openStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
		} catch (IOException e) {
			out.close();
			file.delete();
			throw e;
		} finally {
			in.close();
			out.close();
		}
		return file;
	}
}
