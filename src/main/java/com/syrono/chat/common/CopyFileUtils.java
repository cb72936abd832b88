/*
 * Shrinks a picture file into a JPEG copy whose long side ends up at most 1280 pixels.
 */
package com.syrono.chat.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class CopyFileUtils {

	/**
	 * 把图片压缩后复制到dst：长边超过1280时按2的倍数缩小，存为质量80的JPEG。
	 * 源文件无法解码或写入失败时返回false。
	 */
	public static boolean compressCopyFile(String src, String dst) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, options);
		int sample = 1;
		// Doubling matches the decoder, which uses powers of two. For 4000x3000 the loop tries
		// 4000, 2000 and 1000, ending at 4. An undecodable file leaves the bounds non-positive and
		// the sample at 1.
		while (Math.max(options.outWidth, options.outHeight) / sample > 1280) {
			sample *= 2;
		}
		// A fresh Options is needed because the first one still has inJustDecodeBounds set, which
		// would decode no pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(src, options);
		if (bitmap == null) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(dst);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
