package com.syrono.view;

import android.content.Context;
import android.widget.TextView;

/**
 * The text of a post or news body (made in code).
 */
public class MyTextView extends TextView {

	/**
	 * A plain TextView created from code; it adds no behaviour of its own.
	 */
	public MyTextView(Context context) {
		super(context);
	}
}
