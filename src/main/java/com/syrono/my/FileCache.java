/*
 * Static helpers for a directory tree: add up its size in bytes, format a byte count for display,
 * and delete it recursively.
 */
package com.syrono.my;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 图片缓存目录的大小与清理
 */
public class FileCache {

	public static long getFileSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		// listFiles returns null for a plain file, so a file's own length ends the recursion.
		if (files == null) {
			return file.length();
		}
		for (File f : files) {
			size += getFileSize(f);
		}
		return size;
	}

	public static String FormatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		// Below 1024 the count is shown as whole bytes; above it the value has two decimals. For
		// example, 512 gives "512B", 1536 gives "1.50K" and 3145728 gives "3.00M".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "K";
		}
		return df.format(size / 1048576.0) + "M";
	}

	public static void recursionDeleteFile(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				recursionDeleteFile(f);
			}
		}
		// The children are deleted first, because a directory that still has entries cannot be
		// deleted.
		file.delete();
	}
}
