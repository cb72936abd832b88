/*
 * Inflates the friend-management layout into a focusable, full-width popup and labels the friend
 * and blacklist items from the current relation. One listener receives the four item clicks and
 * clicks on the above view. That view is hidden again whenever the popup closes.
 */
package com.syrono.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmeria.syrono.R;

/**
 * 用户资料的管理菜单：好友、站内信、黑名单
 */
public class PopWindowTest1 extends PopupWindow {

	public PopWindowTest1(Activity context, View.OnClickListener itemsOnClick,
			final LinearLayout above, boolean isFriend, boolean isBlack) {
		// The final true makes the popup focusable.
		super(context.getLayoutInflater().inflate(
				R.layout.zmit_layout_userinfo_manager_friend, null),
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		((TextView) view.findViewById(R.id.mit_id_delete_friend))
				.setText(isFriend ? "删除好友" : "加为好友");
		((TextView) view.findViewById(R.id.mit_id_send_blackname))
				.setText(isBlack ? "移出黑名单" : "加入黑名单");
		int[] ids = { R.id.mit_id_delete_friend, R.id.mit_id_send_email,
				R.id.mit_id_send_blackname, R.id.mit_id_manager_cancel };
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(itemsOnClick);
		}
		// Taps on the above view go to the same listener as the menu items, which can tell them
		// apart by view id.
		above.setOnClickListener(itemsOnClick);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				above.setVisibility(View.GONE);
			}
		});
	}
}
