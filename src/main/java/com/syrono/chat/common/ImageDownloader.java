/*
 * Downloads full images on a three-thread pool and shows them in an ImageView on the main thread.
 * initWeclubAsyncTask must run before download, because it creates the pool. For chat raw pictures
 * the downloaded bytes are also written under getImgDir(), named with the first ShortText code of
 * the URL, so the same URL always maps to the same file.
 */
package com.syrono.chat.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.syrono.manager.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 大图下载器。聊天原图（IMG_SOURCE_CHAT_RAW）下载后存入 SystemUtil.getImgDir()+ShortText(url)[0]+".jpeg"，
 * 下次从本地读取；其它来源只显示。
 */
public class ImageDownloader {

	public static String IMG_SOURCE_CHAT_RAW = "chat_raw";
	public static String IMG_SOURCE_EXCEPT_CHAT_RAW = "except_chat_raw";

	private ExecutorService mExecutor;
	/**
	 * Bound to the main looper because views may only be changed on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageDownloader(Context context) {
	}

	/** 建立下载线程池 */
	public void initWeclubAsyncTask() {
		mExecutor = Executors.newFixedThreadPool(3);
	}

	/** 把缩略图放大到屏幕宽度（保持比例），没有缩略图时返回null */
	public Bitmap resizeThumbFullWidth(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = MyApplication.getScreenWidth();
		// Keeps the aspect ratio: a 200x100 thumbnail on a 720-pixel screen becomes 720x360.
		int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 后台下载图片，完成后在主线程显示。视图还没有图片时先显示默认图。
	 */
	public void download(final String url, final ImageView view, int defaultResId, final String imgSource) {
		// The default image is set only when the view is empty, so an image already shown stays
		// until the download replaces it.
		if (view.getDrawable() == null) {
			view.setImageResource(defaultResId);
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
					in.close();
					byte[] data = out.toByteArray();
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					// Bytes are saved only after they decode, so an error page or a partial
					// download is not stored as a picture.
					if (bitmap != null && IMG_SOURCE_CHAT_RAW.equals(imgSource)) {
						FileUtil.writeBytesToFile(SystemUtil.getImgDir() + SystemUtil.ShortText(url)[0] + ".jpeg", data);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// On any failure the view keeps what it showed before.
						if (result != null) {
							view.setImageBitmap(result);
						}
					}
				});
			}
		});
	}
}
