/*
 * Pages through friend questions of QUESTION_TYPE, num per page, in a pull list that supports
 * pull-to-refresh and loading more at the bottom. A worker thread asks DatasFactory for the
 * current page and posts the result to the handler. The handler clears totalList when page is 0,
 * appends the new rows and sets the footer from noMoreData. A page shorter than num marks the end
 * of the data. page and noMoreData are written on both the worker thread and the UI thread.
 */
package com.syrono.online;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.adapter.OnlineTalkAdapter;
import com.syrono.bean.TalkBean;
import com.syrono.util.DatasFactory;
import com.syrono.util.LogicProxy;
import com.syrono.util.MBaseActivity;
import com.syrono.util.StaticString;
import com.syrono.util.TipsFactory;
import com.syrono.util.WSError;
import com.syrono.view.PullListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友提问
 */
public class FriendQuestionActivity extends MBaseActivity implements
		View.OnClickListener, PullListView.OnRefreshListener, PullListView.OnScrollEndListener {
	private LinearLayout title_back;
	private TextView title_tips;
	private PullListView lv;

	private LogicProxy lc;
	private WSError mWSError;
	private TipsFactory tipsFactory;
	private List<TalkBean> totalList;
	private OnlineTalkAdapter adapter;
	private DatasFactory datasFactory;
	private int QUESTION_TYPE = 3;// 问题类型
	private int page = 0; // 取数据的页数
	private int num = 10;// 每次取的条数
	private boolean postFlag = false;
	private int sort = 1;
	private boolean noMoreData = false;// 没有更多数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_question);
		initUtils();
		initViews();
		tipsFactory.showLoadingDialog(this);
		// This is the first load; onResume reloads only when postFlag is set.
		refreshData();
	}

	private void refreshData() {
		new Thread(new MyThread()).start();
	}

	private void initUtils() {
		lc = new LogicProxy();
		tipsFactory = TipsFactory.getInstance();
		datasFactory = DatasFactory.getInstance();
	}

	private void initViews() {
		totalList = new ArrayList<>();
		title_back = (LinearLayout) findViewById(R.id.title_back);
		title_tips = (TextView) findViewById(R.id.title_tips);
		lv = (PullListView) findViewById(R.id.lv);
		lv.setOnRefreshListener(this);
		lv.setOnScrollEndListener(this);
		title_tips.setText("网友提问");
		title_back.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (StaticString.isNetworkConnected(this)) {
			if (postFlag) {
				page = 0;
				tipsFactory.showLoadingDialog(this);
				refreshData();
			}
		} else {
			mWSError = new WSError("网络异常", 0);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		reFresh();
	}

	/**
	 * Removes the end footer first, so pages can load again after a refresh.
	 */
	private void reFresh() {
		if (noMoreData) {
			lv.removeEndFoot();
			noMoreData = false;
		}
		page = 0;
		refreshData();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setData(msg);
				break;
			default:
				break;
			}
		};
	};

	private void setData(Message msg) {
		tipsFactory.dismissLoadingDialog();
		lv.onRefreshComplete();
		lv.onUpRefreshComplete();
		// page 0 means a fresh load, so older rows are dropped before the new ones are added.
		if (page == 0) {
			totalList.clear();
		}
		List<TalkBean> temp = (List<TalkBean>) msg.obj;
		for (TalkBean question : temp) {
			totalList.add(question);
		}
		if (adapter == null) {
			adapter = new OnlineTalkAdapter(FriendQuestionActivity.this,
					totalList, "lawyer_answer");
			lv.setAdapter(adapter);
		} else {
			adapter.updataAdapter(totalList);
		}
		// The worker set noMoreData before posting, so it describes this page.
		if (noMoreData) {
			lv.addEndFoot();
		} else {
			lv.footerLoadfinished();
			lv.addFoot();
		}
	}

	class MyThread implements Runnable {
		@Override
		public void run() {
			// 网友提问
			List<TalkBean> temp = datasFactory.askQuestionList(QUESTION_TYPE,
					page, num, sort);

			// For example, 7 items with num 10 end paging; exactly 10 keep it open, so a later
			// empty page ends it.
			if (temp.size() < num) {
				noMoreData = true;
			} else {
				noMoreData = false;
			}

			Message msg = new Message();
			msg.what = 0;
			msg.obj = temp;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onScrollEnd() {
		if (!noMoreData) {
			// Loads the next page at once when the list reports it is already loading at the
			// bottom; the footer listener below is set in either case, so a tap also requests the
			// next page.
			if (lv.isBottomLoading) {
				page++;
				refreshData();
			}
			lv.footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lv.footerIsLoading();
					page++;
					refreshData();
				}
			});
		}
	}
}
