/*
 * Keeps a process-wide static map from integer keys to thumbnail path strings, with a fallback
 * supplied by the caller when a key is missing.
 */
package com.syrono.chat.common;

import android.annotation.SuppressLint;

import java.util.HashMap;

public class ThumbnailUtil {
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, String> thumbnailAbsolutePathMap = new HashMap<Integer, String>();
	
	public static String get(int key, String defalt) {
		// A key stored with a null value returns null rather than the fallback, because presence
		// is checked with containsKey.
		if (thumbnailAbsolutePathMap != null && thumbnailAbsolutePathMap.containsKey(key)) {
			return thumbnailAbsolutePathMap.get(key);
		}
		return defalt;
	}
	
	public static void put(Integer key, String value) {
		thumbnailAbsolutePathMap.put(key, value);
	}
	
	public static void clear() {
		thumbnailAbsolutePathMap.clear();
	}
}
