/*
 * Carries a failed server request as a checked exception with a numeric code, and turns it into
 * text for the user.
 */
package com.syrono.util;

import android.content.Context;

/**
 * An error of a request to the server: the message and a code (0 = the server could not be
 * reached).
 */
public class WSError extends Exception {

	private int code;

	public WSError(String message, int code) {
		super(message);
		this.code = code;
	}

	/**
	 * The text shown to the user.
	 */
	public String getTip(Context context) {
		// A code of 0 and a missing message both give the same generic network text; any other
		// code shows the server's message as it is.
		if (code == 0 || getMessage() == null) {
			return "网络异常,请稍后重试";
		}
		return getMessage();
	}
}
