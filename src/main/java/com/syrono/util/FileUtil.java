/*
 * Writes a bitmap to a path at JPEG quality 100. IOExceptions are only printed, so a caller gets
 * no sign of whether the write succeeded.
 */
package com.syrono.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	/**
	 * Writes the bitmap as a JPEG, making the folders it needs.
	 */
	public static void writeBitmapToFile(String path, Bitmap bitmap) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
