/*
 * Keeps one lazily created instance that owns at most one loading dialog. Each show first
 * dismisses the previous dialog, and dismiss clears the reference so a second call does nothing.
 * Question dialogs are not tracked.
 */
package com.syrono.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One loading dialog at a time for the whole app, and the 确定/取消 questions.
 */
public class TipsFactory {

	private static TipsFactory instance;
	private ProgressDialog loadingDialog;

	public static synchronized TipsFactory getInstance() {
		if (instance == null) {
			instance = new TipsFactory();
		}
		return instance;
	}

	public void showLoadingDialog(Context context) {
		dismissLoadingDialog();
		// The dialog is indeterminate and cancelable, so back can close it; the reference stays
		// until dismissLoadingDialog runs.
		loadingDialog = ProgressDialog.show(context, null, "正在加载...", true, true);
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public void showTipsDialog(Context context, String title, String message,
			TipsDialog.OnOkClickListener listener) {
		new TipsDialog(context, title, message, listener).show();
	}
}
