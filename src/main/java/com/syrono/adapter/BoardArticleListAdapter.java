/*
 * Feeds a board's article list into a list view, with two row kinds: articles flagged as stuck to
 * the top and ordinary ones. The shared ViewFactory builds or recycles each row. The adapter then
 * adds a row click that opens PostContentActivity with the article's fields packed in a Bundle.
 * The list is held by reference, and refreshDatas swaps it and asks for a redraw.
 */
package com.syrono.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talmeria.syrono.R;
import com.syrono.bean.ArticleBean;
import com.syrono.more.PostContentActivity;
import com.syrono.register.ZmitUserInfo;
import com.syrono.util.ViewFactory;

import java.util.List;

public class BoardArticleListAdapter extends BaseAdapter {
	/**
	 * Both view-type values must stay within 0..TYPE_COUNT-1, because the list view sorts its
	 * recycled views by these numbers.
	 */
	private static final int TOP_ARTICLE_TYPE = 0;// 置顶帖型
	private static final int NOMAL_ARTICLE_TYPE = 1;// 正常帖型
	private static final int TYPE_COUNT = 2;

	private Context context;

	private List<ArticleBean> datas;

	private ViewFactory viewFactory;

	public BoardArticleListAdapter(Context context, List<ArticleBean> datas) {
		super();
		this.context = context;
		this.datas = datas;
		this.viewFactory = ViewFactory.getInstance();
	}

	/**
	 * Only the reference is stored, not a copy, so later changes to the passed list show on the
	 * next redraw.
	 */
	public void refreshDatas(List<ArticleBean> datas) {
		this.datas = datas;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Stuck articles get type 0 and all others type 1. For example, a list of [stuck, normal,
		// normal] gives types 0, 1, 1, so a recycled row is only reused for a row of the same
		// kind.
		return datas.get(position).isSticked() ? TOP_ARTICLE_TYPE
				: NOMAL_ARTICLE_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		final ArticleBean articleBean = datas.get(position);
		switch (type) {
		case TOP_ARTICLE_TYPE:
			convertView = viewFactory.getBoardArticleTopView(context,
					convertView, articleBean);
			break;
		case NOMAL_ARTICLE_TYPE:
			// Only normal rows get listeners on their writer and image child views; top rows get
			// just the row-level click below.
			convertView = viewFactory.getBoardArticleNomalView(context,
					convertView, articleBean);

			convertView.findViewById(R.id.tv_writer).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});

			convertView.findViewById(R.id.iv_img).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
			break;

		default:
			break;
		}

		// 不将节点跳转放入viewFactory, 直接在convertView中设置监听
		Intent i = new Intent(context, PostContentActivity.class);
		// The Intent is rebuilt on every bind, so a recycled view's listener always carries the
		// article now bound to it.
		Bundle bundle = new Bundle();
		bundle.putString("boardId", articleBean.getBoardId());
		bundle.putString("groupId", articleBean.getGroupId());
		bundle.putString("title", articleBean.getTitle());
		bundle.putString("replyAndRead", articleBean.getReplyAndReading());
		bundle.putString("boardName", articleBean.getBoardName());
		bundle.putString("articleId", articleBean.getArticleId());
					// Every launch from this list sends flag 1 along with the article fields.
					bundle.putInt("flag", 1);
		i.putExtras(bundle);
		// Setting a new listener replaces the one left on a recycled view from its earlier
		// binding.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.startActivity(i);
			}
		});

		return convertView;
	}

	/**
	 * Opens ZmitUserInfo for a user name, but does nothing for null, empty, or either of the two
	 * words used for no user.
	 */
	private void goPerson(String username) {
		if (username != null && !"".equals(username) && !"无".equals(username)
				&& !"暂无".equals(username)) {

			Intent person = new Intent();
			person.putExtra("userName", username);
			person.putExtra("userIconUrl", "");
			person.putExtra("num_userid", "x");
			person.setClass(context, ZmitUserInfo.class);
			context.startActivity(person);
		}
	}
}
