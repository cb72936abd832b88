/*
 * Shows one article with its favorite and comment controls. onCreate maps the flag extra to a
 * favorite category and loads the content on a worker thread. Background work reports back through
 * one handler: code 0 delivers the content, code 1 the favorite result and code 2 the unfavorite
 * result. datas, favId, isFav and replyNum stay empty or default until code 0 arrives, and the
 * favorite button does nothing until then.
 */
package com.syrono.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.syrono.R;
import com.syrono.adapter.NewsContentAdapter;
import com.syrono.bean.NewsBean;
import com.syrono.register.LoginActivity;
import com.syrono.util.DatasFactory;
import com.syrono.util.MBaseActivity;
import com.syrono.util.StaticString;
import com.syrono.util.TipsFactory;

import java.util.List;

/**
 * 新闻（专栏、签证）内容：标题、来源、时间、阅读数及正文，可收藏，可查看和发表评论。
 * extras: boardId, groupId, articleId, syrono, flag（news/visa/lawyer/again）, newType
 */
public class NewsContentActivity extends MBaseActivity implements View.OnClickListener {
	private Bundle bundle;
	private List<NewsBean> datas;
	private ImageView favBtn;
	private TextView replyTv;
	/**
	 * Favorite category sent with both the content request and the favorite request; set once in
	 * onCreate.
	 */
	private String favType;
	/**
	 * Id of the existing favorite; it comes from the loaded content or from a successful favorite,
	 * and it is needed to delete that favorite.
	 */
	private String favId;
	private boolean isFav = false;
	/**
	 * Comment count shown on the reply button; it starts from the content and grows when the
	 * comment screen returns.
	 */
	private int replyNum = 0;
	private TipsFactory tipsFactory = TipsFactory.getInstance();
	private DatasFactory datasFactory = DatasFactory.getInstance();

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			tipsFactory.dismissLoadingDialog();
			switch (msg.what) {
			case 0:// 新闻内容
				datas = (List<NewsBean>) msg.obj;
				// An empty result only shows a toast, so favId, isFav and the comment count keep
				// their defaults and favorite clicks stay ignored.
				if (datas.size() == 0) {
					Toast.makeText(NewsContentActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
					break;
				}
				NewsBean newsBean = datas.get(0);
				newsBean.setNewsType(bundle.getString("newType"));
				favId = newsBean.getFavId();
				setFav("1".equals(newsBean.getIsfav()));
				// getReplyNum must be a decimal string, because Integer.valueOf throws on anything
				// else.
				replyNum = Integer.valueOf(newsBean.getReplyNum());
				replyTv.setText("评论(" + replyNum + ")");
				((ListView) findViewById(R.id.lv_list)).setAdapter(new NewsContentAdapter(NewsContentActivity.this,
						datas, bundle.getBoolean("syrono")));
				break;
			case 1:// 收藏
				Bundle b = (Bundle) msg.obj;
				// The favorite result is a Bundle; resultCode "1" means the favorite was stored,
				// and its favId is kept for a later delete.
				if ("1".equals(b.getString("resultCode"))) {
					favId = b.getString("favId");
					setFav(true);
					Toast.makeText(NewsContentActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
				} else {
					// Falls back to the app's favorite error string when the bundle carries no
					// resultDesc.
					Toast.makeText(NewsContentActivity.this, b.getString("resultDesc", getString(R.string.zmit_favorite_error)),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:// 取消收藏
				// For unfavorite, msg.obj itself is the result code; only "1" clears the favorite
				// state.
				if ("1".equals(msg.obj)) {
					setFav(false);
					Toast.makeText(NewsContentActivity.this, "取消收藏成功！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(NewsContentActivity.this, "取消收藏失败！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_activity_news_content);
		setNeedBackGesture(true);
		bundle = getIntent().getExtras();
		// 收藏类别：专栏12、新闻13、签证14
		String flag = bundle.getString("flag");
		// "news" maps to 13 and "visa" to 14; every other flag, including "lawyer", "again" or
		// none, maps to 12.
		favType = "news".equals(flag) ? "13" : "visa".equals(flag) ? "14" : "12";
		favBtn = (ImageView) findViewById(R.id.iv_fav);
		replyTv = (TextView) findViewById(R.id.tv_reply);
		favBtn.setOnClickListener(this);
		replyTv.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		tipsFactory.showLoadingDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The boardId and groupId extras are parsed as integers here, so callers must put
				// them as numeric strings.
				handler.obtainMessage(0, datasFactory.loadNewsContent(Integer.valueOf(bundle.getString("boardId")),
						Integer.valueOf(bundle.getString("groupId")), favType)).sendToTarget();
			}
		}).start();
	}

	private void setFav(boolean fav) {
		isFav = fav;
		favBtn.setBackgroundResource(fav ? R.drawable.zmit_news_fav : R.drawable.zmit_news_cancel_fav);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_fav:
			// Favorite clicks are ignored until content has loaded, because the title and favorite
			// state come from datas.get(0).
			if (datas == null || datas.size() == 0) {
				break;
			}
			if (!StaticString.isLogin) {
				Intent i = new Intent(this, LoginActivity.class);
				i.putExtra("postcontent", 12345);
				startActivity(i);
				break;
			}
			tipsFactory.showLoadingDialog(this);
			// The title is read on the UI thread before the worker starts; it is passed as both
			// the favorite's title and its text.
			final String title = datas.get(0).getTitle();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// isFav chooses the request: add a favorite when it is off, or delete the one
					// identified by favId when it is on.
					if (!isFav) {
						handler.obtainMessage(1, datasFactory.favorite(favType, bundle.getString("boardId"),
								bundle.getString("articleId"), title, title)).sendToTarget();
					} else {
						handler.obtainMessage(2, datasFactory.deleteFavorite("1004", favId)).sendToTarget();
					}
				}
			}).start();
			break;
		case R.id.tv_reply:// 评论
			Intent i = new Intent(this, NewsReplyActivity.class);
			i.putExtra("boardId", bundle.getString("boardId"));
			i.putExtra("groupId", bundle.getString("groupId"));
			// If the content has not loaded yet, the comment screen gets an empty title.
			i.putExtra("title", datas == null || datas.size() == 0 ? "" : datas.get(0).getTitle());
			startActivityForResult(i, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 评论页返回新增的评论数
		if (resultCode == 1 && data != null) {
			replyNum += data.getIntExtra("replyNumAdd", 0);
			replyTv.setText("评论(" + replyNum + ")");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
