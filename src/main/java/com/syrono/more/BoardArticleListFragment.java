/*
 * Shows a board's article list in a pull-to-refresh list. Each page of 50 is loaded on a new
 * background thread and handed back to the UI thread through a Handler. startPos is the 1-based
 * offset of the requested page: a pull refresh resets it to 1 and replaces the data, while
 * scrolling to the end or tapping the footer advances it by 50 and appends. A short page sets
 * noMoreData, which switches the footer to its end state and stops paging until the next refresh.
 */
package com.syrono.more;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmeria.syrono.R;
import com.syrono.adapter.BoardArticleListAdapter;
import com.syrono.bean.ArticleBean;
import com.syrono.util.DatasFactory;
import com.syrono.util.TipsFactory;
import com.syrono.view.PullListView;

import java.util.ArrayList;
import java.util.List;

public class BoardArticleListFragment extends Fragment implements
		PullListView.OnScrollEndListener, PullListView.OnRefreshListener {
	private static final int PAGE_SIZE = 50;
	/**
	 * The first page starts at 1, then each appended page moves it on by PAGE_SIZE: 1, 51, 101,
	 * and so on.
	 */
	private int startPos = 1;
	/**
	 * Set only by the worker thread when a page comes back short, and cleared only in onRefresh.
	 */
	private boolean noMoreData = false;
	private List<ArticleBean> datas;
	private DatasFactory datasFactory;
	private PullListView list;
	private BoardArticleListAdapter adapter;
	private TipsFactory tipsFactory;
	private Bundle bundle;
	private Thread getBoardArticleListThread = null;

	private Context context;

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity's extras; boardID is read from them each time a page loads.
		bundle = getActivity().getIntent().getExtras();
		datasFactory = DatasFactory.getInstance();
		tipsFactory = TipsFactory.getInstance();
		datas = new ArrayList<ArticleBean>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				R.layout.zmit_fragment_board_article_list, null);
		list = (PullListView) v.findViewById(R.id.lv_list);
		list.setOnRefreshListener(this);
		list.setOnScrollEndListener(this);
		list.setDividerHeight(0);
		startPos = 1;
		tipsFactory.showLoadingDialog(getActivity());
		refreshDatas(startPos);
		return v;
	}

	@Override
	public void onResume() {
		// The cast requires BoardArticleListIndexActivity as host. Its postFlag is set when
		// posting returns result code 1, and then this reloads from the first page.
		if (((BoardArticleListIndexActivity)context).postFlag) {
			startPos = 1;
			refreshDatas(startPos);
		}
		super.onResume();
	}

	private void refreshDatas(int startPos) {
		// Each call starts its own thread. The runnable keeps its own copy of startPos for the
		// request.
		getBoardArticleListThread = new Thread(
				new GetBoardArticleListRunnale(startPos));
		getBoardArticleListThread.start();
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadArticleList(msg);
				break;

			default:
				break;
			}
		}

	};

	private void loadArticleList(Message msg) {

		tipsFactory.dismissLoadingDialog();
		list.onRefreshComplete();
		list.onUpRefreshComplete();
		// This reads the field at handling time, not the offset the page was requested with.
		// Offset 1 replaces the list; any other offset appends.
		if (startPos == 1) {
			datas.clear();
		}
		// msg.obj is the list returned by loadBoardArticleList in the runnable below.
		List<ArticleBean> temp = (List<ArticleBean>) msg.obj;
		for (ArticleBean articleBean : temp) {
			datas.add(articleBean);
		}
		// The first load creates and attaches the adapter; later loads pass the grown list to the
		// same adapter.
		if (adapter == null) {
			adapter = new BoardArticleListAdapter(getActivity(), datas);
			list.setAdapter(adapter);
		} else {
			adapter.refreshDatas(datas);
		}
		// The worker writes noMoreData before sendMessage, so here it already reflects the page
		// just received.
		if (noMoreData) {
			list.addEndFoot();
		} else {
			list.footerLoadfinished();
			list.addFoot();
		}

	}

	class GetBoardArticleListRunnale implements Runnable {
		int startPos;

		public GetBoardArticleListRunnale(int startPos) {
			this.startPos = startPos;
		}

		@Override
		public void run() {
			List<ArticleBean> temp = datasFactory.loadBoardArticleList(
					bundle.getInt("boardID"), startPos, PAGE_SIZE);
			// For example, 50 are requested and 23 come back: 23 < 50, so the end footer is shown
			// and scroll loads stop.
			if (temp.size() < PAGE_SIZE) {
				noMoreData = true;
			}
			Message msg = new Message();
			msg.what = 0;
			msg.obj = temp;
			handler.sendMessage(msg);

		}

	}

	@Override
	public void onRefresh() {
		// Removes the end footer and clears the flag so the reloaded first page can allow paging
		// again.
		if (noMoreData) {
			list.removeEndFoot();
			noMoreData = false;

		}
		startPos = 1;
		refreshDatas(startPos);
	}

	@Override
	public void onScrollEnd() {
		if (!noMoreData) {
			// Loads the next page at once only while the list reports bottom loading, for example
			// moving startPos from 1 to 51. Otherwise the footer click set below triggers the same
			// step.
			if (list.isBottomLoading == true) {
				startPos += PAGE_SIZE;
				refreshDatas(startPos);
			}
			list.footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					list.footerIsLoading();
					startPos += PAGE_SIZE;
					refreshDatas(startPos);

				}
			});
		}
	}

}
