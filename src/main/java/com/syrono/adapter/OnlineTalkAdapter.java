/*
 * Lists consultation questions with their content, a relative time and a reply count. A tap opens
 * QuestionInfoActivity with the flag given at construction and the tapped TalkBean. Rows keep
 * their TextViews in a ViewHolder stored as the view tag, and updataAdapter replaces the list
 * reference whole.
 */
package com.syrono.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.bean.TalkBean;
import com.syrono.online.QuestionInfoActivity;
import com.syrono.util.StaticString;

import java.util.List;

/**
 * 提问列表. A row opens QuestionInfoActivity with this adapter's flag and the row's question.
 */
public class OnlineTalkAdapter extends BaseAdapter {
	private Context context;
	private List<TalkBean> list;
	/**
	 * Passed unchanged as the flag extra of every row's intent; the adapter itself never reads it.
	 */
	private String flag;
	private LayoutInflater inflater;

	public OnlineTalkAdapter(Context context, List<TalkBean> list, String flag) {
		this.context = context;
		this.list = list;
		this.flag = flag;
		inflater = LayoutInflater.from(context);
	}

	public void updataAdapter(List<TalkBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// A new row stores its holder as the tag; a recycled row already holds one, because only
		// views made here are passed back to this method.
		if (view == null) {
			view = inflater.inflate(R.layout.item_talk, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		TalkBean bean = list.get(i);
		holder.title.setText(bean.getContent());
		holder.time.setText(StaticString.ToChatTimeGaps(StaticString
				.getTimeMillions(bean.getTime())));
		// Example: replyNum 3 shows as "3位律师回复".
		holder.answerNum.setText(bean.getReplyNum() + "位律师回复");
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, QuestionInfoActivity.class);
				intent.putExtra("flag", flag);
				// The item is looked up when the tap happens, from whichever list the adapter
				// holds at that moment, not from the bean bound above.
				intent.putExtra("bean", list.get(i));
				context.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Caches the three row TextViews so that binding a reused row skips findViewById.
	 */
	class ViewHolder {
		TextView title, time, answerNum;

		public ViewHolder(View view) {
			title = (TextView) view.findViewById(R.id.tv_title);
			time = (TextView) view.findViewById(R.id.tv_publicTime);
			answerNum = (TextView) view.findViewById(R.id.tv_answerNum);
		}
	}
}
