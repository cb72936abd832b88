/*
 * Adapts a list of DialogueBean messages for a chat-style ListView. Items whose author equals the
 * author given at construction use the right-hand layout, and all others use the left-hand one.
 * Each row shows a relative time derived from the post time, plus the message text. reFresh swaps
 * in a new list and addItem appends to the current one; both notify the view to redraw.
 */
package com.syrono.online;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.bean.DialogueBean;
import com.syrono.util.StaticString;

import java.util.List;

public class DialogueAdapter extends BaseAdapter {
	private List<DialogueBean> list;
	private LayoutInflater inflater;
	/**
	 * Compared with each bean's author in getView to choose the side; equals is called on it, so
	 * it must not be null.
	 */
	private String author;

	public DialogueAdapter(Context context, List<DialogueBean> list, String author) {
		this.list = list;
		this.author = author;
		this.inflater = LayoutInflater.from(context);
	}

	public void reFresh(List<DialogueBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * The list is held by reference, so appending here also grows the caller's list.
	 */
	public void addItem(DialogueBean item) {
		list.add(item);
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

	class ViewHolder {
		TextView tv_time;
		TextView tv_reply;

		public ViewHolder(View v) {
			tv_time = (TextView) v.findViewById(R.id.tv_time);
			tv_reply = (TextView) v.findViewById(R.id.tv_reply);
		}
	}
	
	@Override
	public View getView(int position, View textView, ViewGroup viewGroup) {
		DialogueBean bean = list.get(position);
		View view = null;
		// A new row is inflated on every call and the passed view is not reused, since the two
		// layouts differ; the holder is built fresh each time.
		if (author.equals(bean.getAuthor())) {
			view = inflater.inflate(R.layout.dialogue_right, null);
		} else {
			view = inflater.inflate(R.layout.dialogue_left, null);
		}
		ViewHolder holder = new ViewHolder(view);
		view.setTag(holder);
		// The post time string is turned into milliseconds, then into chat-style gap text by
		// StaticString.
		holder.tv_time.setText(StaticString.ToChatTimeGaps(StaticString.getTimeMillions(list.get(position).getPostTime())));
		holder.tv_reply.setText(list.get(position).getContent());
		return view;
	}
}
