/*
 * Each request checks the memory map first. On a miss, a worker thread fetches the file through
 * ImageHelper and decodes it, and a main-looper handler stores the result and runs the callback.
 * The imageView is only passed back to the callback, which decides what to show.
 */
package com.veldelin.xiaohua.net;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads images on worker threads through the file cache of ImageHelper and keeps the decoded
 * drawables in memory. Call it on the main thread; callbacks arrive there too.
 */
public class AsyncImageLoader {
	/**
	 * Soft references let the collector drop drawables when memory runs low; a cleared entry stays
	 * in the map, and the next call loads it again.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
	}

	/**
	 * Returns the drawable at once when it is in memory. Otherwise returns null and calls back
	 * with the drawable, or null when the download fails.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageView imageView, final ImageCallback imageCallback) {
		SoftReference<Drawable> reference = imageCache.get(imageUrl);
		if (reference != null && reference.get() != null)
			return reference.get();
		// One handler is built per miss on the main looper, so the cache write and the callback
		// run on the main thread; with loadDrawable also there, the map is only touched from one
		// thread.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				// A failed load is not cached, so a later call tries it again.
				if (message.obj != null)
					imageCache.put(imageUrl, new SoftReference<Drawable>((Drawable) message.obj));
				imageCallback.imageLoaded((Drawable) message.obj, imageView, imageUrl);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = null;
				try {
					File file = ImageHelper.generateImageFile(new URL(imageUrl));
					// Drawable.createFromPath gives null when the file cannot be decoded, and that
					// case also reaches the callback as null.
					drawable = Drawable.createFromPath(file.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A message is sent on every outcome, so each miss gets exactly one callback.
				handler.obtainMessage(0, drawable).sendToTarget();
			}
		}.start();
		return null;
	}
}
