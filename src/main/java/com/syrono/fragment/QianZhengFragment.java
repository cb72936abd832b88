/*
 * Shows a paged list of articles of type "14" fetched through LogicProxy, and opens a tapped one
 * in NewsContentActivity with the "visa" flag. Each fetch runs loadData on a new worker thread
 * through MyThread. loadData parses the JSON reply into ArticleBean rows and posts them to
 * handler, which updates totalList, the adapter and the list footers on the handler's thread.
 * onResume starts over from offset 0, a pull-down refresh replaces the rows, and reaching the list
 * end loads the next page of 10. The flags isDownRefreshing, isLoadMore and isEnd keep these loads
 * from overlapping and stop paging after a short page.
 */
package com.syrono.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.talmeria.syrono.R;
import com.syrono.adapter.CollectAdapter;
import com.syrono.bean.ArticleBean;
import com.syrono.more.NewsContentActivity;
import com.syrono.util.LogicProxy;
import com.syrono.util.WSError;
import com.syrono.view.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签证
 */
public class QianZhengFragment extends Fragment implements PullListView.OnRefreshListener,
		PullListView.OnScrollEndListener {
	/**
	 * Rows requested per fetch; a reply with fewer rows than this marks the last page.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Category code sent with every request for this list.
	 */
	private static final String TYPE = "14";

	private PullListView listView;
	private CollectAdapter adapter;
	private LogicProxy lc = new LogicProxy();
	/**
	 * Rows shown so far; replaced by a fresh list on each onResume, so it is null until the first
	 * resume.
	 */
	private List<ArticleBean> totalList = null;
	private int startPos = 0;
	private int currentPage = 1;
	/**
	 * Page number before the last load-more step, kept so a failed load can roll currentPage back;
	 * it is -1 until the first scroll-end load.
	 */
	private int preCurrentPage = -1;
	/**
	 * Set while a pull-down refresh is in flight; loadData reads it with isLoadMore to pick the
	 * message code, and both flags block new loads until the handler clears them.
	 */
	private boolean isDownRefreshing = false;
	private boolean isLoadMore = false;
	/**
	 * True once a reply is empty or shorter than PAGE_SIZE; onScrollEnd then stops requesting
	 * pages.
	 */
	private boolean isEnd = false;
	/**
	 * Error from the last fetch, written on the worker thread and reset to null by the handler's
	 * error branch.
	 */
	private WSError mWSError;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_zhuanlan, null);
		listView = (PullListView) view.findViewById(R.id.lv_collect);
		listView.setFadingEdgeLength(0);
		listView.setOnRefreshListener(this);
		listView.setOnScrollEndListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The clicked position runs one ahead of the list index, so position 1 opens
				// totalList.get(0).
				ArticleBean articleBean = totalList.get(position - 1);
				Intent intent = new Intent();
				intent.setClass(getActivity(), NewsContentActivity.class);
				intent.putExtra("boardId", articleBean.getBoardId());
				intent.putExtra("groupId", articleBean.getGroupId());
				intent.putExtra("articleId", articleBean.getArticleId());
				intent.putExtra("syrono", true);
				intent.putExtra("flag", "visa");
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		// Every resume drops the old rows and state and fetches offset 0 again; with both flags
		// cleared, loadData reports the reply as code 1, a first load.
		totalList = new ArrayList<>();
		isDownRefreshing = false;
		isLoadMore = false;
		isEnd = false;
		startPos = 0;
		currentPage = 1;
		new Thread(new MyThread(startPos, PAGE_SIZE, TYPE)).start();
		super.onResume();
	}

	/**
	 * Runs on a worker thread: fetches one page, turns each JSON entry into an ArticleBean, sets
	 * isEnd, and posts the rows to handler as code 3 during a refresh, 2 during load-more or 1
	 * otherwise; a JSON or WSError failure posts code 0 instead.
	 */
	private void loadData(int startPos, int pageSize, String type) {
		List<ArticleBean> mList = new ArrayList<>();
		try {
			JSONObject result = lc.requestZhuanlanCollect(startPos, pageSize, type);
			Log.i("result", "--->result:" +result.toString());
			String data = result.getString("data");
			if (!data.equals("")) {
				JSONArray array = new JSONArray(data);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					ArticleBean articleBean = new ArticleBean();
					articleBean.setBoardId(object.optString("boardId"));
					articleBean.setGroupId(object.optString("groupid"));
					articleBean.setArticleId(object.optString("articleId"));
					articleBean.setTitle(object.optString("title"));
					articleBean.setBoardName(object.optString("boardName"));
					articleBean.setBoardNameEn(object.optString("boardEnName"));
					articleBean.setPostTime(object.optString("posttime"));
					articleBean.setWriter(object.optString("author"));
					articleBean.setReadingNum(object.optString("read_num"));
					articleBean.setNewType(object.optString("newType"));
					mList.add(articleBean);
				}
				// For example, a reply of 7 rows sets isEnd, while a full 10 leaves paging open.
				if (mList.size() < PAGE_SIZE) {
					isEnd = true;
				} else {
					isEnd = false;
				}
			} else {
				// An empty data string means no more rows; code 0 resets the footer and flags.
				isEnd = true;
				handler.sendEmptyMessage(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 1);
		} catch (WSError wse) {
			wse.printStackTrace();
			mWSError = wse;
		}
		if (mWSError == null) {
			Message msg = new Message();
			// The code follows whichever flag the caller set before starting the thread.
			if (isDownRefreshing) {
				msg.what = 3;
			} else if (isLoadMore) {
				msg.what = 2;
			} else {
				msg.what = 1;
			}
			msg.obj = mList;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Carries one request's offset, size and type into a worker thread, so each load uses the
	 * values fixed when it was started.
	 */
	private class MyThread implements Runnable {
		private int startPos = 0;
		private int pageSize = 0;
		private String type = "";

		public MyThread(int startPos, int pageSize, String type) {
			this.startPos = startPos;
			this.pageSize = pageSize;
			this.type = type;
		}

		@Override
		public void run() {
			loadData(startPos, pageSize, type);
		}
	}

	/**
	 * Created with the fragment, so handleMessage runs on that thread's looper rather than the
	 * worker's; code 0 handles failure or no data, codes 1 and 2 append rows, and code 3 replaces
	 * them.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					listView.removeFoot();
					// The end footer is added 300 ms after the loading footer is removed.
					Handler delayHandler = new Handler();
					delayHandler.postDelayed(new Thread(new Runnable() {
						@Override
						public void run() {
							listView.addEndFoot();
						}
					}), 300);
					listView.onRefreshComplete();
					listView.onUpRefreshComplete();
					isDownRefreshing = false;
					// A failed load-more gives its page back, so the next scroll asks for it again.
					if (isLoadMore) {
						currentPage = preCurrentPage;
					}
					isLoadMore = false;
					mWSError = null;
					break;
				case 1:
					// Codes 1 to 3 are sent only by loadData with its List<ArticleBean>, so this
					// cast holds.
					totalList.addAll((List<ArticleBean>) msg.obj);
					if (isEnd) {
						listView.removeFoot();
						listView.addEndFoot();
					} else {
						listView.removeEndFoot();
						listView.addFoot();
					}
					// The first load builds the adapter on totalList; later resumes hand it the
					// new list instead.
					if (adapter == null) {
						adapter = new CollectAdapter(getActivity(), totalList);
						listView.setAdapter(adapter);
					} else {
						adapter.updataAdapter(totalList);
					}
					listView.footerLoadfinished();
					listView.addFoot();
					break;
				case 2:
					totalList.addAll((List<ArticleBean>) msg.obj);
					if (isEnd) {
						listView.removeFoot();
						listView.addEndFoot();
					} else {
						listView.removeEndFoot();
						listView.addFoot();
					}
					adapter.updataAdapter(totalList);
					listView.onUpRefreshComplete();
					listView.footerLoadfinished();
					listView.addFoot();
					isLoadMore = false;
					break;
				case 3:
					// A refresh starts from offset 0, so the old rows are cleared before the first
					// page is added.
					totalList.clear();
					totalList.addAll((List<ArticleBean>) msg.obj);
					if (isEnd) {
						listView.removeFoot();
						listView.addEndFoot();
					} else {
						listView.removeEndFoot();
						listView.addFoot();
					}
					if (adapter != null) {
						adapter.updataAdapter(totalList);
					}
					listView.onRefreshComplete();
					isDownRefreshing = false;
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onRefresh() {
		reFresh();
	}

	private void reFresh() {
		// A refresh is ignored while another load is in flight.
		if (!isLoadMore && !isDownRefreshing) {
			isDownRefreshing = true;
			startPos = 0;
			currentPage = 1;
			new Thread(new MyThread(startPos, PAGE_SIZE, TYPE)).start();
		}
	}

	@Override
	public void onScrollEnd() {
		if (!isDownRefreshing && !isEnd && !isLoadMore) {
			isLoadMore = true;
			preCurrentPage = currentPage;
			currentPage++;
			// The offset is the number of pages already loaded times 10: leaving page 1 gives 10,
			// and leaving page 2 gives 20.
			startPos = preCurrentPage * 10;
			// The request starts at once only when the list reports bottom loading; otherwise the
			// footer click below starts it, reading startPos at the moment of the tap.
			if (listView.isBottomLoading) {
				new Thread(new MyThread(startPos, PAGE_SIZE, TYPE)).start();
			}
			listView.footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.footerIsLoading();
					new Thread(new MyThread(startPos, PAGE_SIZE, TYPE)).start();
				}
			});
		}
	}

}
