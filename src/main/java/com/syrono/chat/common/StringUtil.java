/*
 * Checks on chat input text: blankness, occurrence counts, and a length measured in
 * Chinese-character units.
 */
package com.syrono.chat.common;

/**
 * 聊天输入的字符串检查。
 */
public class StringUtil {

	/** null或只有空白时为空 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** text中从start起sub出现的次数 */
	public static int countStr(String text, String sub, int start) {
		int count = 0;
		int index = text.indexOf(sub, start);
		while (index != -1) {
			count++;
			// Searching past the whole match counts non-overlapping hits, so "aaaa" with "aa"
			// gives 2.
			index = text.indexOf(sub, index + sub.length());
		}
		return count;
	}

	/** 字数：汉字等非ASCII字符算1个，ASCII字符算半个，向上取整 */
	public static int getCount(String str) {
		int half = 0;
		for (int i = 0; i < str.length(); i++) {
			half += str.charAt(i) < 128 ? 1 : 2;
		}
		// "ab中" gives 1+1+2 = 4 halves, so 2; a lone "a" rounds up to 1.
		return (half + 1) / 2;
	}
}
