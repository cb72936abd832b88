/*
 * Helpers for chat media files: decoding bitmaps with power-of-two sampling, sizing chat
 * thumbnails from the screen width, and reading or writing whole files. The bitmap methods read
 * the bounds first, then decode with a fresh Options. Write failures are only logged, so callers
 * cannot tell when nothing was written.
 */
package com.syrono.chat.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syrono.manager.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 聊天文件读写：位图、字节文件和缩略图尺寸。
 */
public class FileUtil {

	/** 读图片文件，文件不存在或无法解码时返回null */
	public static Bitmap getBitmapFromFile(String path, BitmapFactory.Options options) {
		return BitmapFactory.decodeFile(path, options);
	}

	/** 读图片并缩放为width x height（按采样先缩小再精确缩放） */
	public static Bitmap getBitmapFromFile(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Keeps doubling while the halved size still reaches both targets. For 1000x800 scaled to
		// 200x150, sample 4 leaves 250x200, and sample 8 would give only 125 wide, so 4 is used.
		// The result is then scaled to exactly 200x150, ignoring aspect ratio.
		while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
				&& options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A width or height of 0 or less skips both sampling and scaling, so the full-size decode
		// is returned.
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 聊天缩略图的宽高：保持比例，长边为120（以320宽的屏幕为准，按屏宽放大）。
	 * 小于此尺寸的图片保持原大小；无法解码时为{0,0}。
	 */
	public static int[] getScalValue(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int w = options.outWidth;
		int h = options.outHeight;
		// A 720-pixel-wide screen gives a max of 270; a 1000x500 picture then scales by 0.27 to
		// 270x135.
		int max = (int) (120 * MyApplication.getScreenWidth() / 320.0);
		if (w <= 0 || h <= 0) {
			return new int[] { 0, 0 };
		}
		if (w <= max && h <= max) {
			return new int[] { w, h };
		}
		float scale = (float) max / Math.max(w, h);
		// Math.max(1, ...) keeps a very thin picture from rounding one side down to 0.
		return new int[] { Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)) };
	}

	public static void writeBitmapToFile(String path, Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Saved as a quality-100 JPEG, so any alpha is lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		writeBytesToFile(path, out.toByteArray());
	}

	/** 读整个文件，失败时返回null */
	public static byte[] getBytesFromFile(String path) {
		try {
			InputStream in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void writeBytesToFile(String path, byte[] data) {
		try {
			File file = new File(path);
			// Creates missing parent folders, so callers may pass a path inside a new directory.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
