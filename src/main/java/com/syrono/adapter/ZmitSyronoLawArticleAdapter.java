/*
 * Lists a lawyer column's articles with title, the raw post-time string and the reading count. Tap
 * handling is left to the caller: a tap sends the given Handler a message with what 4 and the row
 * position boxed as obj. refresh replaces the list whole.
 */
package com.syrono.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.bean.ArticleBean;

import java.util.List;

/**
 * 律师专栏的文章列表. A row tap sends what=4 with the row's position to the handler.
 */
public class ZmitSyronoLawArticleAdapter extends BaseAdapter {
	private Context context;
	private List<ArticleBean> list;
	/**
	 * Receives the what=4 messages; its owner maps the position back to an article and has to use
	 * the same list the adapter shows.
	 */
	private Handler handler;

	public ZmitSyronoLawArticleAdapter(Context context, List<ArticleBean> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
	}

	public void refresh(List<ArticleBean> list) {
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
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.zmit_syrono_articlelist_item, null);
		}
		// The post time is shown as the raw string, not as a gap; a reading count of 12 shows as
		// "阅读 12".
		ArticleBean bean = list.get(position);
		((TextView) view.findViewById(R.id.syrono_law_title)).setText(bean.getTitle());
		((TextView) view.findViewById(R.id.syrono_law_time)).setText(bean.getPostTime());
		((TextView) view.findViewById(R.id.syrono_law_reading)).setText("阅读 " + bean.getReadingNum());
		// The listener goes on the inner syrono_law_item view, not on the row, and is set again on
		// every bind so a recycled row reports its current position.
		view.findViewById(R.id.syrono_law_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Message.obtain takes a pooled message whose obj is the position autoboxed to
				// Integer; arg1 and arg2 stay 0.
				handler.sendMessage(Message.obtain(handler, 4, position));
			}
		});
		return view;
	}
}
