/*
 * Binds the reply list for a question: each TalkBean row shows the replier's image, name, time and
 * content, followed by its follow-up dialogue entries. The question bean given to the constructor
 * labels each follow-up. A follow-up whose author matches the question's author is shown as coming
 * from the asker; any other is shown as coming from a lawyer. flag and StaticString.isJoinLawyer
 * decide whether a row offers a button to view existing follow-ups or to start one. Both buttons
 * open DialogueDetailActivity with the question and the tapped reply.
 */
package com.syrono.online;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrono.bean.DialogueBean;
import com.syrono.bean.TalkBean;
import com.syrono.util.StaticString;

import java.util.List;

public class QuestionReplyAdapter extends BaseAdapter {

	private Context context;
	private List<TalkBean> list;
	private LayoutInflater inflater;
	private TalkBean mainBean;
	private String flag;

	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	public QuestionReplyAdapter(Context context, List<TalkBean> list,
			TalkBean bean, String flag) {
		this.context = context;
		this.list = list;
		this.mainBean = bean;
		this.flag = flag;
		inflater = LayoutInflater.from(context);

		mImageLoader = ImageLoader.getInstance();
		// Both the loading and the failure states show default_lawyer, so a row without a loadable
		// image still gets a placeholder.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_lawyer)
				.showImageOnFail(R.drawable.default_lawyer)
				.build();
	}

	/**
	 * Replaces the held list reference instead of copying it, then redraws.
	 */
	public void reFresh(List<TalkBean> list) {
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
		// Positions serve as ids, so an id follows the row position, not the reply.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// A ViewHolder is created once per inflated row and reused through the view tag when the
		// row is recycled.
		if (view == null) {
			view = inflater.inflate(R.layout.item_dialogue, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		mImageLoader
				.displayImage(list.get(i).getUrl(), holder.imageView, options);
		holder.postTime.setText(StaticString.ToChatTimeGaps(StaticString
				.getTimeMillions(list.get(i).getTime())));
		holder.name.setText(list.get(i).getName());
		holder.mainReply.setText(list.get(i).getContent());

		// Expects a non-null dialogue list, because size() is called on it directly for the count
		// and the visibility checks.
		List<DialogueBean> dialogueList = list.get(i).getDialogueList();
		holder.askNums.setText("有" + dialogueList.size() + "条追问");
		// A recycled row may still hold the previous row's follow-up views, so they are removed
		// before new ones are added.
		holder.child_reply_container.removeAllViews();

		if (dialogueList.size() > 0) {
			holder.child_reply_container.setVisibility(View.VISIBLE);
			for (int j = 0; j < dialogueList.size(); j++) {
				TextView textView = new TextView(context);
				textView.setPadding(0, 0, 0, 0);
				textView.setTextSize(14);
				String userName = null;
				// Follow-ups by the question's author get the own_reply colour and the asker
				// label.
				if (mainBean.getAuthor().equals(dialogueList.get(j).getAuthor())) {
					textView.setTextColor(context.getResources().getColor(
							R.color.own_reply));
					userName= "网友: ";
				} else {
					textView.setTextColor(context.getResources().getColor(
							R.color.content_color));
					userName= "律师: ";
				}
				textView.setText(userName + dialogueList.get(j).getContent());
				holder.child_reply_container.addView(textView);
			}
		} else {
			holder.child_reply_container.setVisibility(View.GONE);
		}
		// In "myquestion" or "lawyer_answer" mode, the inline follow-ups built above are hidden
		// again and only the buttons remain.
		if (flag != null
				&& (flag.equals("myquestion") || flag.equals("lawyer_answer"))) {
			// For a non-lawyer, a reply with follow-ups shows the detail button, and one with none
			// shows the ask button instead.
			if (!StaticString.isJoinLawyer) {
				if (dialogueList.size() > 0) {
					holder.rl_askdetail.setVisibility(View.VISIBLE);
					holder.rl_toAsk.setVisibility(View.GONE);
				} else {
					holder.rl_askdetail.setVisibility(View.GONE);
					holder.rl_toAsk.setVisibility(View.VISIBLE);
				}
			} else {
				// 律師用戶
				if (list.get(i).getAuthor().equals(StaticString.user_name)) {
					// A lawyer sees the detail button only on their own reply, and only when it
					// has at least one follow-up.
					if (dialogueList.size() > 0) {
						holder.rl_askdetail.setVisibility(View.VISIBLE);
					} else {
						holder.rl_askdetail.setVisibility(View.GONE);
					}
				} else {
					holder.rl_askdetail.setVisibility(View.GONE);
				}
			}
			holder.child_reply_container.setVisibility(View.GONE);
		} else {
			holder.rl_askdetail.setVisibility(View.GONE);
		}

		// The listeners capture position i, so each bind replaces a recycled row's listener with
		// one for the row's current reply.
		holder.btnClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context,
						DialogueDetailActivity.class);
				intent.putExtra("mainBean", mainBean);
				intent.putExtra("mainReplyBean", list.get(i));
				context.startActivity(intent);
			}
		});
		holder.btnToAsk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						DialogueDetailActivity.class);
				intent.putExtra("mainBean", mainBean);
				intent.putExtra("mainReplyBean", list.get(i));
				context.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Caches a row's child views so that recycled rows skip repeated findViewById lookups.
	 */
	class ViewHolder {
		ImageView imageView;
		TextView name, mainReply, postTime, askNums;
		LinearLayout child_reply_container;
		Button btnClick, btnToAsk;
		LinearLayout childReply;
		RelativeLayout rl_askdetail;
		RelativeLayout rl_toAsk;

		public ViewHolder(View view) {
			imageView = (ImageView) view.findViewById(R.id.iv_img);
			name = (TextView) view.findViewById(R.id.tv_lawyerName);
			mainReply = (TextView) view.findViewById(R.id.main_Reply);
			child_reply_container = (LinearLayout) view
					.findViewById(R.id.reply_child_container);
			postTime = (TextView) view.findViewById(R.id.tv_time);
			childReply = (LinearLayout) view.findViewById(R.id.childReply);
			askNums = (TextView) view.findViewById(R.id.askNums);
			rl_askdetail = (RelativeLayout) view.findViewById(R.id.rl_askdetail);
			btnClick = (Button) view.findViewById(R.id.btnClick);
			rl_toAsk = (RelativeLayout) view.findViewById(R.id.rl_toAsk);
			btnToAsk = (Button) view.findViewById(R.id.btnToAsk);
		}
	}

}
