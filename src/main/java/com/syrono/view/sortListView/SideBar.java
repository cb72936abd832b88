/*
 * Draws the letters array as a vertical strip of equal slots and maps a touch's y position to a
 * slot. During a touch, each change of slot reports the letter to the listener, shows it in the
 * given TextView and draws it red. Lifting the finger clears both.
 */
package com.syrono.view.sortListView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧的字母索引: touching a letter tells the listener and shows the letter in the TextView.
 */
public class SideBar extends View {
	public static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// This is integer division. A 540 px bar gives 20 px slots, each letter drawn 16 px high
		// with its baseline at the bottom of its slot.
		int singleHeight = getHeight() / letters.length;
		paint.setAntiAlias(true);
		paint.setTextSize(singleHeight * 0.8f);
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.RED : Color.GRAY);
			canvas.drawText(letters[i], (getWidth() - paint.measureText(letters[i])) / 2, singleHeight * (i + 1), paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The slot index comes from the touch's fraction of the height. y = 100 in a 540 px bar
		// gives 100 / 540 × 27 = 5, which is "F". Indexes outside 0 to 26 are ignored.
		int c = (int) (event.getY() / getHeight() * letters.length);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			choose = -1;
			// mTextDialog must be set with setTextView before any touch, because it is used
			// without a null check.
			mTextDialog.setVisibility(View.INVISIBLE);
		} else if (c != choose && c >= 0 && c < letters.length) {
			choose = c;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
			}
			mTextDialog.setText(letters[c]);
			mTextDialog.setVisibility(View.VISIBLE);
		}
		// Redraws on every event so the red letter follows the finger.
		invalidate();
		// Consumes every touch, so the bar keeps the whole gesture.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
