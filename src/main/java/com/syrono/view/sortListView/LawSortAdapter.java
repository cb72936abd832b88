/*
 * Adapts a list of lawyers to rows showing name, office and avatar, with a heading on each row
 * whose section differs from the row before. The list must already be sorted so equal sections sit
 * together; otherwise a heading shows more than once. getPositionForSection lets an index bar jump
 * to a letter.
 */
package com.syrono.view.sortListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrono.chat.entity.User;

import java.util.List;

/**
 * 律师列表: one row per lawyer with its letter heading over the first row of each letter. The
 * pinned lawyers carry no sort letter and share the heading "转加盟律师".
 */
public class LawSortAdapter extends BaseAdapter {
	private List<User> list;
	private Context mContext;
	/**
	 * Avatars are cached in memory and show default_lawyer while loading and when loading fails.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
			.showImageOnLoading(R.drawable.default_lawyer).showImageOnFail(R.drawable.default_lawyer).build();

	public LawSortAdapter(Context mContext, List<User> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void updateListView(List<User> list) {
		// The adapter keeps the given list itself, not a copy, so later changes to that list show
		// on the next refresh.
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// New rows are inflated with no parent. A recycled row is reused as is, and every view
			// in it is rewritten below.
			view = LayoutInflater.from(mContext).inflate(R.layout.item, null);
		}
		User user = list.get(position);
		TextView catalog = (TextView) view.findViewById(R.id.catalog);
		// 该分类第一次出现时显示字母
		if (position == 0 || !getSection(position).equals(getSection(position - 1))) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(getSection(position));
		} else {
			catalog.setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.tv_lawyerName)).setText(user.getLawName());
		((TextView) view.findViewById(R.id.tv_lawyerOffice)).setText(user.getOffice());
		ImageLoader.getInstance().displayImage(user.getLawIconUrl(),
				(ImageView) view.findViewById(R.id.iv_laywerIcon), options);
		return view;
	}

	private String getSection(int position) {
		String letter = list.get(position).getSortLetters();
		// Lawyers with no sort letter share one section, so when placed together they group under
		// a single heading.
		return letter == null ? "转加盟律师" : letter;
	}

	/**
	 * 该字母首次出现的位置, or -1.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			String letter = list.get(i).getSortLetters();
			// section is compared as a character: 'B' finds the first row whose letter starts with
			// B. Rows with no letter never match.
			if (letter != null && letter.charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
