/*
 * Removes a Chinese character in the range U+4E00 to U+9FA5, or a space, when it is the last
 * character after an edit.
 */
package com.syrono.register;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

public class InputListener implements TextWatcher {
	private boolean isFirst = true;
	private Context context;

	public InputListener(Context context) {
		this.context = context;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		Toast.makeText(context, "不能输入中文", 1000);
		// Only the last character is checked. Deleting from s runs this method again, so a run of
		// such trailing characters is stripped one at a time, while one in the middle of pasted
		// text stays.
		if (s.length() >= 1) {
			if (s.subSequence(s.length() - 1, s.length()).toString()
					.matches("^[\u4e00-\u9fa5]")) {
				s.delete(s.length() - 1, s.length());
			} else if (s.subSequence(s.length() - 1, s.length()).toString()
					.equals(" ")) {

				s.delete(s.length() - 1, s.length());
			}
		}
	}

}
