/*
 * Fetches images by URL and caches the decoded bitmaps as soft references in a static map, shared
 * by every instance and by AsyncImageLoader. loadBitmap is the blocking path. download shows the
 * cached bitmap at once, or otherwise the default image while it fetches on a new thread. It then
 * posts the result to the main looper.
 */
package com.syrono.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Downloads images into ImageViews, keeping the bitmaps in a memory cache shared by the app.
 */
public class ImageDownloader {

	/**
	 * Every read and write synchronizes on this map. A reference the garbage collector has cleared
	 * reads as a miss.
	 */
	private static final Map<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	/** The URL each view shows last, so a late download does not overwrite a recycled row. */
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Bound to the main looper, so a finished download always sets its view on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageDownloader(Context context) {
	}

	public static Bitmap getBitmapFromCache(String url) {
		synchronized (cache) {
			SoftReference<Bitmap> ref = cache.get(url);
			return ref == null ? null : ref.get();
		}
	}

	/**
	 * Fetches the image on the calling thread; null when it cannot be loaded.
	 */
	static Bitmap loadBitmap(String url) {
		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap != null) {
			return bitmap;
		}
		try {
			InputStream in = new URL(url).openStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			return null;
		}
		// Only decoded bitmaps are cached. A stream that isn't an image decodes to null and is
		// fetched again next time.
		if (bitmap != null) {
			synchronized (cache) {
				cache.put(url, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}

	/**
	 * Shows the image of url in view; the default image shows until it has loaded, and stays when
	 * it cannot be loaded.
	 */
	public void download(final String url, final ImageView view, int defaultResId) {
		// A null URL fails in loadBitmap, because new URL throws a MalformedURLException, which is
		// an IOException. The default image therefore stays.
		views.put(view, url == null ? "" : url);
		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		view.setImageResource(defaultResId);
		new Thread() {
			@Override
			public void run() {
				final Bitmap loaded = loadBitmap(url);
				if (loaded != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Example: a row asks for A, is recycled and asks for B. If A finishes
							// last, views holds B, so A's bitmap is dropped.
							if (url.equals(views.get(view))) {
								view.setImageBitmap(loaded);
							}
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Saves a picture (JPEG) as fileName in talmeria/except_chat/img/thumbnail/ on the sdcard.
	 */
	public void writeToSdcardDD(String fileName, Bitmap bitmap) {
		FileUtil.writeBitmapToFile(Environment.getExternalStorageDirectory() + "/talmeria/except_chat/img/thumbnail/" + fileName, bitmap);
	}
}
