/*
 * Lists the articles of one board and opens the chosen one in NewsContentActivity. onCreate loads
 * the list on a worker thread, and the handler installs an adapter whose rows come from
 * ViewFactory. boardId, flag and title are protected so that a subclass constructor can set them
 * before onCreate reads them. The default values give the news board.
 */
package com.syrono.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.bean.ArticleBean;
import com.syrono.util.DatasFactory;
import com.syrono.util.MBaseActivity;
import com.syrono.util.TipsFactory;
import com.syrono.util.ViewFactory;

import java.util.List;

/**
 * 移民新闻：新闻版面的文章列表，点击进入新闻内容
 */
public class SyroNoNewsActivity extends MBaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Read in onCreate and onItemClick, so subclasses must set it in their constructor, which runs
	 * before onCreate.
	 */
	protected int boardId = 10;// 新闻版面
	protected String flag = "news";
	protected String title = "移民新闻";
	private ListView list;
	private List<ArticleBean> datas;

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			TipsFactory.getInstance().dismissLoadingDialog();
			datas = (List<ArticleBean>) msg.obj;
			// The layout id 0 is never inflated, because getView is overridden to build every row
			// through ViewFactory.
			list.setAdapter(new ArrayAdapter<ArticleBean>(SyroNoNewsActivity.this, 0, datas) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					return ViewFactory.getInstance().getBoardArticleNomalView(getContext(), convertView,
							getItem(position));
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		setNeedBackGesture(true);
		((TextView) findViewById(R.id.tv_title_name)).setText(title);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list = (ListView) findViewById(R.id.news_lv);
		list.setOnItemClickListener(this);
		TipsFactory.getInstance().showLoadingDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Arguments are the board id followed by the fixed values 1 and 50; the returned
				// list is handed to the handler as msg.obj.
				handler.obtainMessage(0, DatasFactory.getInstance().loadBoardArticleList(boardId, 1, 50))
						.sendToTarget();
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows exist only after the handler has set datas, so the position always indexes the same
		// list the adapter shows.
		ArticleBean articleBean = datas.get(position);
		Intent i = new Intent(this, NewsContentActivity.class);
		// NewsContentActivity reads these extras with getString and parses boardId and groupId as
		// integers, so the bean's values must arrive as numeric strings.
		i.putExtra("boardId", articleBean.getBoardId());
		i.putExtra("groupId", articleBean.getGroupId());
		i.putExtra("articleId", articleBean.getArticleId());
		i.putExtra("syrono", true);
		// NewsContentActivity maps this flag to its favorite category.
		i.putExtra("flag", flag);
		startActivity(i);
	}
}
