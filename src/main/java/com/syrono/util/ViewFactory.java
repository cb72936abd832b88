/*
 * Fills list rows for board lists and board article lists from a BoardBean or ArticleBean, reusing
 * the adapter's recycled row when one is given. Each getter inflates or reuses a row and writes
 * text into fixed view ids. Where the row has an image, it passes the URL and the ImageView to the
 * shared ImageLoader.
 */
package com.syrono.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrono.bean.ArticleBean;
import com.syrono.bean.BoardBean;
import com.syrono.chat.common.DateUtil;
import com.talmeria.syrono.R;

/**
 * 版面列表及版面文章列表的行视图
 */
public class ViewFactory {
	private static ViewFactory viewFactory = null;

	public static ViewFactory getInstance() {
		if (viewFactory == null) {
			viewFactory = new ViewFactory();
		}
		return viewFactory;
	}

	private View inflate(Context context, View convertView, int layout) {
		// convertView is reused as is, so callers must pass only a row made from the same layout.
		// New rows are inflated with no parent.
		return convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, null);
	}

	/**
	 * Each id looked up must be a TextView in the row's layout, because the result is cast
	 * directly.
	 */
	private void setText(View v, int id, String text) {
		((TextView) v.findViewById(id)).setText(text);
	}

	// 分组（目录）版面
	public View getGroupBoardView(Context context, View convertView, BoardBean boardBean) {
		View v = inflate(context, convertView, R.layout.zmit_adapter_board_item_other);
		setText(v, R.id.tv_title, boardBean.getBoardNameCh());
		// A board with 12 child boards shows "12个版面".
		setText(v, R.id.tv_child_board_num, boardBean.getChildBoardNum() + "个版面");
		return v;
	}

	// 普通版面，含收藏按钮
	public View getBoardView(Context context, View convertView, BoardBean boardBean) {
		View v = inflate(context, convertView, R.layout.zmit_adapter_board_item);
		// The Chinese name comes first and the English name follows in brackets: 文学 and Lit give
		// "文学(Lit)".
		setText(v, R.id.tv_title, boardBean.getBoardNameCh() + "(" + boardBean.getBoardNameEn() + ")");
		setText(v, R.id.tv_moderators, "版主：" + boardBean.getModerators());
		// Two spaces separate the counts, as in "文章：10  在线：3".
		setText(v, R.id.tv_theme_num, "文章：" + boardBean.getThemeNum() + "  在线：" + boardBean.getOnLineNum());
		// The image and the favorite star are set on every call, since a recycled row may still
		// show another board's image and state.
		ImageLoader.getInstance().displayImage(boardBean.getBoardImgUrl(), (ImageView) v.findViewById(R.id.iv_img));
		((ImageView) v.findViewById(R.id.btn_favorite)).setImageResource(boardBean.isFav() ? R.drawable.zmit_favorite
				: R.drawable.zmit_cabcel_favorite);
		return v;
	}

	// 置顶文章
	public View getBoardArticleTopView(Context context, View convertView, ArticleBean articleBean) {
		View v = inflate(context, convertView, R.layout.zmit_adapter_board_article_top_view);
		setText(v, R.id.tv_title, articleBean.getTitle());
		return v;
	}

	// 普通文章
	public View getBoardArticleNomalView(Context context, View convertView, ArticleBean articleBean) {
		View v = inflate(context, convertView, R.layout.listview_item_article1);
		setText(v, R.id.tv_title, articleBean.getTitle());
		setText(v, R.id.tv_writer, articleBean.getWriter());
		setText(v, R.id.tv_time, DateUtil.ToChatTime2(articleBean.getPostTime()));
		setText(v, R.id.tv_replynum, articleBean.getReplyAndReading());
		ImageLoader.getInstance().displayImage(articleBean.getWriterImg(), (ImageView) v.findViewById(R.id.iv_img));
		return v;
	}
}
