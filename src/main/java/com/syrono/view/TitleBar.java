/*
 * A title bar that reads its left button, right button and centred title settings from XML
 * attributes, builds those three child views in code and places them in this RelativeLayout. The
 * left button is pinned to the left edge, the right button to the right edge, and the title is
 * centred. Clicks on either button go to one shared listener field, which can be set at any time
 * after construction.
 */
package com.syrono.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.syrono.R;

@SuppressLint("NewApi")
public class TitleBar extends RelativeLayout {
	
	private int leftTextColor;
	private Drawable leftBgm;
	private String leftTextTitle;
	private int leftSize;
	
	private int rightColor;
	private Drawable rightBgm;
	private String rightTextTitle;
	private int rightSize;
	
	private String titleTextTitle;
	private int titleColor;
	private int titleSize;
	
	private Button leftButton;
	private Button rightButoon;
	private TextView titleTextView;
	
	private LayoutParams leftParams;
	private LayoutParams rightParams;
	private LayoutParams titleParams;

	public TitleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Attributes come from the Topbar styleable. A colour that is not set reads as 0, which is
	 * fully transparent. A size that is not set reads as 0, and a text or drawable that is not set
	 * reads as null.
	 */
	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArry = context.obtainStyledAttributes(attrs, R.styleable.Topbar);
		
		leftTextColor = typedArry.getColor(R.styleable.Topbar_leftTextColor, 0);
		leftBgm = typedArry.getDrawable(R.styleable.Topbar_leftTextBackgound);
		leftTextTitle = typedArry.getString(R.styleable.Topbar_leftText);
		// getDimension already converts dp or sp to pixels, and the cast truncates, so 14.7px
		// becomes 14.
		leftSize = (int)typedArry.getDimension(R.styleable.Topbar_leftTextSize, 0);
		
		titleTextTitle = typedArry.getString(R.styleable.Topbar_title);
		titleColor = typedArry.getColor(R.styleable.Topbar_titleTextColor, 0);
		titleSize = (int)typedArry.getDimension(R.styleable.Topbar_titleTextSize, 0);
		
		rightColor = typedArry.getColor(R.styleable.Topbar_rightTextColor, 0);
		rightBgm = typedArry.getDrawable(R.styleable.Topbar_rightTextBackground);
		rightTextTitle = typedArry.getString(R.styleable.Topbar_rightText);
		rightSize = (int)typedArry.getDimension(R.styleable.Topbar_rightTextSize, 0);
		
		// Every attribute is read before this call, because the TypedArray must not be used after
		// it is recycled.
		typedArry.recycle();
		
		leftButton = new Button(context);
		rightButoon = new Button(context);
		titleTextView = new TextView(context);
		
		leftButton.setText(leftTextTitle);
		leftButton.setTextColor(leftTextColor);
		// The size is already in pixels, so setting it in PX units avoids scaling it a second time
		// as sp.
		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftSize);
		// The button's default themed background is replaced only when a drawable was supplied.
		if (leftBgm != null) {
			leftButton.setBackground(leftBgm);
		}
		
		rightButoon.setText(rightTextTitle);
		rightButoon.setTextColor(rightColor);
		rightButoon.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightSize);
		if (rightBgm != null) {
			rightButoon.setBackground(rightBgm);
		}
		
		titleTextView.setText(titleTextTitle);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
		titleTextView.setTextColor(titleColor);
		titleTextView.setGravity(Gravity.CENTER);
		
		leftParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,TRUE);
		addView(leftButton,leftParams);
		
		rightParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,TRUE);
		addView(rightButoon,rightParams);
		
		// The title is added last, so it draws above the buttons if they overlap on a narrow bar.
		titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT,TRUE);
		addView(titleTextView, titleParams);
		
		// The listener field is read on each click rather than captured here, so a listener set
		// later still receives clicks, and a click with no listener is ignored.
		leftButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listence != null) {
					listence.leftClick();
				}
			}
		});
		rightButoon.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if (listence != null) {
					listence.rightClick();
				}
			}
		});
		
	}
	
	/**
	 * Passing null attributes means every value takes its default.
	 */
	public TitleBar(Context context) {
		this(context,null);
	}
	
	/**
	 * This overload takes a colour int, so it does not clash with View.setBackground(Drawable).
	 */
	public void setBackground(int color) {
		this.setBackgroundColor(color);
	}
	
	public OnTitleBarListence listence;
	
	public interface OnTitleBarListence {
		public void leftClick();
		public void rightClick();
	}
	
	public void setOnTitleBarListence(OnTitleBarListence listence) {
		this.listence = listence;
	}
}
