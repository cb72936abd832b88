/*
 * Lists recently viewed items stored in a local database, twenty rows per page, in a pull list.
 * onCreate loads the first page and the row total. Reaching the end of the list appends the next
 * page, pulling down reloads from the first page, and the cancel button empties the table. isEnd
 * decides which footer is shown, the end footer or the load footer. Tapping an item opens a post
 * or a news page depending on its type.
 */
package com.syrono.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.adapter.RecentlyAdapter;
import com.syrono.bean.RecentlyBean;
import com.syrono.model.dao.DBManagerRecently;
import com.syrono.more.NewsContentActivity;
import com.syrono.more.PostContentActivity;
import com.syrono.util.MBaseActivity;
import com.syrono.view.PullListView;

import java.util.ArrayList;

/**
 * 最近浏览
 * 
 */
public class RecentlyActivity extends MBaseActivity implements
		PullListView.OnRefreshListener, PullListView.OnScrollEndListener, View.OnClickListener {

	private PullListView listView;
	private ArrayList<RecentlyBean> datas;
	private ArrayList<RecentlyBean> datasTemp;
	private String tag = "wtao";
	private RecentlyAdapter adapter;
	private DBManagerRecently db;
	private TextView cancelTv;
	/**
	 * Page size and the limit passed to queryRecently. Inside onScrollEnd it is hidden by a local
	 * of the same name after the load.
	 */
	private int count = 20;// 显示条数
	/**
	 * Page index. The row offset passed to the query is count * currentPage, so page 1 starts at
	 * row 20.
	 */
	private int currentPage = 0;
	/**
	 * While true, onScrollEnd loads nothing.
	 */
	private boolean isEnd;// 是否到底
	private int dataCount;// 条目总量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_recently);
	    setNeedBackGesture(true);
	    datas = new ArrayList<RecentlyBean>();
	    db = DBManagerRecently.getInstance(this);
	    datasTemp = db.queryRecently(count, currentPage);
	    datas.addAll(datasTemp);
	    // getCount returns a long; it is narrowed to int here and on every recount.
	    dataCount = (int) db.getCount();
	    adapter = new RecentlyAdapter(this, datas);
	    initView();
	}

	private void initView() {
	    RelativeLayout  backReal = (RelativeLayout) findViewById(R.id.back);
	    backReal.setOnClickListener(this);
	    cancelTv = (TextView) findViewById(R.id.recently_cancel);
	    listView = (PullListView) findViewById(R.id.listview);
	    listView.setOnRefreshListener(this);
	    listView.setOnScrollEndListener(this);
	    listView.setAdapter(adapter);
	    // The literal 20 matches count: with 20 or fewer rows the first page already holds
	    // everything, so only the end footer is shown.
	    if (dataCount <= 20) {
		// 无需添加底部加载
		listView.addEndFoot();
		isEnd = true;
	    } else {
		listView.footerLoadfinished();
		listView.addFoot();
	    }
	    cancelTv.setOnClickListener(this);
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		    RecentlyBean bean = (RecentlyBean) parent.getAdapter().getItem(
			    position);
		    // Type "1" opens the post page with its board and title extras; any other type opens
		    // the news page.
		    if (bean.type.equals("1")) {
			// --->进入帖子页
			Intent i = new Intent(RecentlyActivity.this,
				PostContentActivity.class);
			Log.i("post", "--->11111111");
			i.putExtra("boardId", bean.board_id);
			i.putExtra("groupId", bean.group_id);
			i.putExtra("articleId", bean.article_id);
			i.putExtra("title", bean.title);
			i.putExtra("boardName", bean.boardName);
			i.putExtra("flag", 1);
			startActivity(i);
		    } else {
			// --->进入资讯页
			Log.i("news", "--->222222222");
			Intent i = new Intent(RecentlyActivity.this,
				NewsContentActivity.class);
			i.putExtra("boardId", bean.board_id);
			i.putExtra("groupId", bean.group_id);
			i.putExtra("articleId", bean.article_id);
			i.putExtra("syrono", true);
			i.putExtra("flag", "again");
			startActivity(i);
		    }
		}
	    });
	}

	@Override
	public void onScrollEnd() {
	    if (!isEnd) {
		// 获取数据库数据
		currentPage++;
		// Loads at once only when the list reports a bottom load; otherwise the page loads when
		// the footer is clicked.
		if (listView.isBottomLoading) {
		    datasTemp = db.queryRecently(count, count * currentPage);
		    datas.addAll(datasTemp);
		    adapter.refresh(datas);
		}
		// Each call installs a new listener that reads currentPage at click time.
		listView.footerView.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			datasTemp = db.queryRecently(count, currentPage * count);
			datas.addAll(datasTemp);
			adapter.refresh(datas);
		    }
		});
		// 获取数据结束------
		dataCount = (int) db.getCount();
		listView.onUpRefreshComplete();
		int count = datas.size();
		// Example: with 45 rows stored, 40 loaded means more remain, and 45 loaded means the end
		// is reached.
		if (count < dataCount) {// 是否满一屏
		    isEnd = false;
		} else {
		    isEnd = true;
		}
		
		// Swaps the load footer for the end footer, or the other way round, to match isEnd.
		if(isEnd){
			listView.removeFoot();
			listView.addEndFoot();
		}else{
			listView.removeEndFoot();
			listView.footerLoadfinished();
			listView.addFoot();
		}
	    }
	}

	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	    case R.id.back://返回
		finish();
		break;
	    case R.id.recently_cancel://清空
		// Empties the stored history and the list, then shows the end footer.
		db.delect();
		datas.clear();
		adapter.refresh(datas);
		listView.addEndFoot();
		break;
	    default:
		break;
	    }
	}

	@Override
	public void onRefresh() {
	    // Back to the first page; datas is cleared below so the reloaded page replaces the old
	    // rows instead of adding to them.
	    currentPage = 0;
	    datasTemp = db.queryRecently(count, currentPage);
	    datas.clear();
	    datas.addAll(datasTemp);
	    adapter.refresh(datas);
	    dataCount = (int) db.getCount();
	    if (dataCount <= 20) {
		// 无需添加底部加载
		listView.removeFoot();
		listView.addEndFoot();
		isEnd = true;
	    } else {
		listView.removeEndFoot();
		listView.footerLoadfinished();
		listView.addFoot();
		isEnd = false;
	    }
	    // Ends the pull-down gesture after the footers are set.
	    listView.onRefreshComplete();
	}

}
