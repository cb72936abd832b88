/*
 * Lists saved articles, showing each bean's title, board name and post time as a time gap. The
 * adapter holds the caller's list by reference, and updataAdapter swaps in a whole new list.
 */
package com.syrono.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.bean.ArticleBean;
import com.syrono.util.StaticString;

import java.util.List;

/**
 * 收藏的专栏、新闻和签证文章：标题、版面和收藏的文章发表时间
 */
public class CollectAdapter extends BaseAdapter {
	private Context context;
	private List<ArticleBean> list;

	public CollectAdapter(Context context, List<ArticleBean> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Replaces the reference instead of copying, so later changes to the passed list appear on the
	 * next redraw; notifyDataSetChanged makes the ListView rebind its rows.
	 */
	public void updataAdapter(List<ArticleBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused as it is; inflating with a null parent means the layout_
		// attributes of the row's root element are not applied.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.lv_item_collect, null);
		}
		// Views are looked up by id on every bind, with no holder; the post time string is parsed
		// to milliseconds by StaticString and then rendered as a gap text.
		ArticleBean bean = list.get(position);
		((TextView) view.findViewById(R.id.tv_title_collect)).setText(bean.getTitle());
		((TextView) view.findViewById(R.id.tv_boardname)).setText(bean.getBoardName());
		((TextView) view.findViewById(R.id.tv_posttime_collect)).setText(StaticString
				.ToChatTimeGaps(StaticString.getTimeMillions(bean.getPostTime())));
		return view;
	}
}
