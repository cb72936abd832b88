/*
 * Turns a string into the first pinyin letters of its characters, one output character per input
 * character. Each character is encoded in GB2312, and the range its two-byte code falls in picks
 * the letter.
 */
package com.syrono.view.sortListView;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转换成拼音: each character of the GB2312 first level (which is in pinyin order) becomes the
 * lower-case letter its pinyin starts with; any other character stays as it is.
 */
public class CharacterParser {
	private static final int[] CODES = { 45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614,
			48119, 49062, 49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980,
			53689, 54481, 55290 };
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
	private static CharacterParser instance = new CharacterParser();

	public static CharacterParser getInstance() {
		return instance;
	}

	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (char c : chs.toCharArray()) {
			buffer.append(spell(c));
		}
		return buffer.toString();
	}

	private char spell(char c) {
		try {
			byte[] b = String.valueOf(c).getBytes("GB2312");
			// Characters that do not encode to exactly two bytes, such as ASCII, get code 0. That
			// is below every range, so they come back unchanged.
			int code = b.length == 2 ? (b[0] & 0xff) << 8 | (b[1] & 0xff) : 0;
			// Scans from the last letter down and takes the first range start not above the code.
			// CODES has one more entry than LETTERS, and that last entry is an upper bound, so
			// codes at or past it are left as they are.
			for (int i = LETTERS.length() - 1; i >= 0; i--) {
				if (code >= CODES[i] && code < CODES[CODES.length - 1]) {
					return LETTERS.charAt(i);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return c;
	}
}
