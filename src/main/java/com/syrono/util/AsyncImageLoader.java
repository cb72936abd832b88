/*
 * Wraps ImageDownloader.loadBitmap in a new thread per call, so even a cached bitmap arrives
 * asynchronously. The URL is passed back so the caller can match a result to its request.
 */
package com.syrono.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Loads an image off the calling thread and hands it to a callback (null when it cannot be loaded).
 */
public class AsyncImageLoader {

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * The callback runs on a worker thread.
	 */
	public void loadDrawable1(final String imageUrl, final ImageCallback callback) {
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = ImageDownloader.loadBitmap(imageUrl);
				callback.imageLoaded(bitmap == null ? null : new BitmapDrawable(bitmap), imageUrl);
			}
		}.start();
	}
}
