/*
 * Builds a two-button alert dialog with the given title and message. Only the positive button runs
 * code; the listener may be null, and then both buttons just close the dialog.
 */
package com.syrono.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A question with 确定 and 取消; 确定 calls the listener.
 */
public class TipsDialog extends AlertDialog {

	public interface OnOkClickListener {
		void onOkClick();
	}

	public TipsDialog(Context context, String title, String message, final OnOkClickListener listener) {
		super(context);
		setTitle(title);
		setMessage(message);
		setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onOkClick();
				}
			}
		});
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}
}
