/*
 * A Switch whose starting state is read from the "login" shared preferences. It only reads the
 * key; saving a change is left to the listener's owner.
 */
package com.syrono.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * 开关按钮，初始状态取自 "login" 中的 isShow
 */
public class SlidButton extends Switch {

	public SlidButton(Context context, AttributeSet attrs) {
		this(context, attrs, "isShow", false);
	}

	protected SlidButton(Context context, AttributeSet attrs, String key, boolean def) {
		super(context, attrs);
		// The state is set before any listener exists, so this never fires OnChanged.
		setChecked(context.getSharedPreferences("login", Context.MODE_PRIVATE).getBoolean(key, def));
	}

	/**
	 * Replaces any earlier OnCheckedChangeListener. The listener must not be null, since it is
	 * called on every change.
	 */
	public void SetOnChangedListener(final OnChangedListener listener) {
		setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				listener.OnChanged(isChecked);
			}
		});
	}

	public interface OnChangedListener {
		void OnChanged(boolean checkState);
	}
}
