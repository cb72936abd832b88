/*
 * Lists the user's collected lawyers in a pull-to-refresh list, PAGE_SIZE rows at a time.
 * onResume, a pull-down (onRefresh) or reaching the bottom (onScrollEnd) starts a MyThread. It
 * runs loadData off the UI thread, which calls LogicProxy, builds User objects and posts a message
 * to handler. The message code tells handler how to merge the page: 0 for an error or empty data,
 * 1 for a first load, 2 for an appended page, 3 for a refresh that replaces the list. The flags
 * isDownRefreshing, isLoadMore and isEnd are shared by both threads and stop a refresh and a
 * load-more from starting together.
 */
package com.syrono.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmeria.syrono.R;
import com.syrono.adapter.Collect_LawyerInfoAdapter;
import com.syrono.chat.entity.User;
import com.syrono.util.LogicProxy;
import com.syrono.util.WSError;
import com.syrono.view.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LawyerInfoFragment extends Fragment implements PullListView.OnRefreshListener, PullListView.OnScrollEndListener{

	private Collect_LawyerInfoAdapter adapter;
	private LogicProxy lc = new LogicProxy();
	private WSError mWSError;
	private static final int PAGE_SIZE =10;
	private static final String TYPE = "15";
	/**
	 * Replaced by a new empty list on every onResume and filled only inside handler, so it holds
	 * the rows loaded since the last resume or refresh.
	 */
	private List<User> totalList = null;
	private PullListView listView;
	/**
	 * startPos is the offset of the next request, currentPage the number of pages asked for so
	 * far, and preCurrentPage the page before a load-more, kept so that a failure can roll back.
	 */
	private int startPos = 0;
	private int preCurrentPage = -1;
	private int currentPage = 1;
	private boolean isDownRefreshing = false; // 是否在下拉刷新
	private boolean isLoadMore = false;// 是否在加载更多
	/**
	 * Set by loadData when a page comes back short or empty; while true, onScrollEnd starts no
	 * load.
	 */
	private boolean isEnd = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_zhuanlan, null);
		listView = (PullListView)view.findViewById(R.id.lv_collect);
		listView.setFadingEdgeLength(0);
		listView.setOnRefreshListener(this);
		listView.setOnScrollEndListener(this);
		return view;
	}
	@Override
	public void onResume() {
		// Every resume starts again from page one with a fresh list; if the adapter already
		// exists, handler case 1 gives it this new list.
		totalList = new ArrayList<User>();
		isDownRefreshing = false;
		isLoadMore = false;
		isEnd=false;
		startPos=0;
		currentPage=1;
		new Thread(new MyThread(startPos, PAGE_SIZE, TYPE)).start();
		super.onResume();
	}
	
	@Override
	public void onRefresh() {
		reFresh();
	}
	private void reFresh() {
		// Ignored while another load is running, so two threads never page the same list at once.
		if(isLoadMore || isDownRefreshing){
			return;
		}else{
			isDownRefreshing = true;
			startPos=0;
			currentPage=1;
			new Thread(new MyThread(startPos, PAGE_SIZE, TYPE)).start();
		}
	}
	@Override
	public void onScrollEnd() {
		if(!isDownRefreshing && !isEnd && !isLoadMore){
			isLoadMore = true;
			// Worked example: from page 1, preCurrentPage becomes 1, currentPage 2 and startPos 1
			// * 10 = 10; the next scroll asks from offset 20.
			preCurrentPage =currentPage;
			currentPage++;
			startPos = preCurrentPage * PAGE_SIZE;
			// Loads at once only when the list reports its bottom as loading; otherwise the footer
			// click set below starts the same request.
			if(listView.isBottomLoading){
				new Thread(new MyThread(startPos, PAGE_SIZE, TYPE)).start();
			}
			// The listener reads the startPos field when tapped, so it asks for the offset
			// computed by the latest scroll.
			listView.footerView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					listView.footerIsLoading();
					new Thread(new MyThread(startPos, PAGE_SIZE, TYPE)).start();
				}
			});
		}		
	}
	/**
	 * Runs on a MyThread rather than the UI thread, so it changes views only by sending messages
	 * to handler.
	 */
	public void loadData(int startPos, int pageSize, String type) {
		List<User> list = new ArrayList<User>();
		try {
			JSONObject result = lc.requestCollectLawyerList(startPos, pageSize, type);
			Log.i("resultLawyer", "--->lawyer:" + result.toString());
			// An empty data string means there are no more lawyers; any other value must parse as
			// an array, and a parse failure becomes a WSError with code 1.
			if(!result.getString("data").equals("")){
				JSONArray array = result.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jb = array.getJSONObject(i);
					User user = new User();
					user.setLawIconUrl(jb.getString("img"));
					user.setOffice(jb.getString("office"));
					user.setLaywerId(jb.getInt("lawyer_id"));
					user.setFavId(jb.getInt("fav_lawyer_id"));
					user.setCity_cname(jb.getString("city_cname"));
					user.setLawName(jb.getString("lawyer_name"));
					user.setUser_id(jb.optString("creator"));
					list.add(user);
				}
				// A short page, for example 7 rows against a PAGE_SIZE of 10, marks the end of the
				// list.
				if(list.size()<PAGE_SIZE){
					isEnd = true;
				}else{
					isEnd = false;
				}
			}else{
				isEnd = true;
				handler.sendEmptyMessage(0);
			}
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 1);
		}
		// mWSError is cleared only in handler case 0, and the error branch below always sends that
		// case.
		if (mWSError == null) {
			Message msg = new Message();
			// The reply code follows the flag its caller set: refresh takes priority over
			// load-more, and a plain resume load gets 1.
			if (isDownRefreshing) {
				msg.what = 3;
			}else if(isLoadMore){
				msg.what = 2;
			}else{
				msg.what = 1;
			}
			msg.obj = list;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(0);
		}
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * its cases update listView on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Error or empty data: shows the end footer after 300 ms, stops both refresh
			// indicators and clears the in-flight flags and the stored error.
			case 0:
				listView.removeFoot();//先移除底部样式，再给listview添加底部样式
				Handler delayHandler = new Handler();
				Thread addEndFoot = new Thread(new Runnable() {

					@Override
					public void run() {
						listView.addEndFoot();
					}
				});
				//直接给listview设置底部样式
				delayHandler.postDelayed(addEndFoot, 300);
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

				// First page after a resume: appends the rows, then builds the adapter once or
				// hands the existing one the new list.
				totalList.addAll((List<User>) msg.obj);
				if (isEnd) {
					listView.removeFoot();// 先移除底部样式，再给listview添加底部样式
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();// 先移除底部样式，再给listview添加底部样式
					listView.addFoot();
				}

				if (adapter == null) {
					adapter = new Collect_LawyerInfoAdapter(
							getActivity(), totalList);
					listView.setAdapter(adapter);
				} else {
					adapter.updataAdapter(totalList);
				}
				listView.footerLoadfinished();
				listView.addFoot();
				break;
			case 2:
				totalList.addAll((List<User>) msg.obj);
				if (isEnd) {
					listView.removeFoot();// 先移除底部样式，再给listview添加底部样式
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();// 先移除底部样式，再给listview添加底部样式
					listView.addFoot();
				}
				adapter.updataAdapter(totalList);
				listView.onUpRefreshComplete();
				listView.footerLoadfinished();
				listView.addFoot();
				isLoadMore=false;
				break;
			case 3:
				// Refresh: drops every row and replaces them with page one.
				totalList.clear();
				totalList.addAll((List<User>) msg.obj);
				if (isEnd) {
					listView.removeFoot();//先移除底部样式，再给listview添加底部样式
					listView.addEndFoot();
				}else{
					listView.removeEndFoot();// 先移除底部样式，再给listview添加底部样式
					listView.addFoot();
				}
				if (adapter != null) {
					adapter.updataAdapter(totalList);
				}
				listView.onRefreshComplete();
				isDownRefreshing =false;
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Carries one request's arguments to a background thread; because the fields are ints and a
	 * string copied at construction, later changes to the fragment's startPos do not affect a
	 * request already started.
	 */
	private class MyThread implements Runnable {
		private int startPos = 0;
		private int pageSize = 0;
		private String type;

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
}
