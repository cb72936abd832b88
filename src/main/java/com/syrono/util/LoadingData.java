/*
 * A ProgressDialog preset with its loading text; a touch outside cannot dismiss it.
 */
package com.syrono.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The "正在加载" dialog of a screen.
 */
public class LoadingData extends ProgressDialog {

	public LoadingData(Context context) {
		super(context);
		setMessage("正在加载...");
		setCanceledOnTouchOutside(false);
	}
}
