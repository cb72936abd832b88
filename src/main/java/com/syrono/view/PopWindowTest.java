/*
 * Builds a three-button menu in code inside a full-width popup. Each button gets a resource id so
 * the one shared listener can tell them apart by view id. Showing, placing and closing the popup
 * are left to the caller.
 */
package com.syrono.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talmeria.syrono.R;

/**
 * 选择头像的弹出菜单: take a photo, pick from the gallery or cancel; the clicks go to the given
 * listener. The shade layout is shown by the caller while the menu is open.
 */
public class PopWindowTest extends PopupWindow {
	/**
	 * IDS and TEXTS are parallel arrays: index i pairs an id with its label, so both must keep the
	 * same length and order.
	 */
	private static final int[] IDS = { R.id.mit_id_change_icon_take_photo,
			R.id.mit_id_change_icon_from_photo, R.id.mit_id_change_icon_cancel };
	private static final String[] TEXTS = { "拍照", "从相册选择", "取消" };

	public PopWindowTest(Activity context, View.OnClickListener itemsOnClick, LinearLayout shade) {
		super(context);
		LinearLayout menuView = new LinearLayout(context);
		menuView.setOrientation(LinearLayout.VERTICAL);
		menuView.setBackgroundColor(Color.WHITE);
		for (int i = 0; i < IDS.length; i++) {
			Button button = new Button(context);
			button.setId(IDS[i]);
			button.setText(TEXTS[i]);
			button.setOnClickListener(itemsOnClick);
			menuView.addView(button, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The popup is focusable, so it takes key events such as back while it is open.
		setFocusable(true);
		// With a background set, a touch outside the popup or back closes it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
