/*
 * Lists the user's collected articles in a pull-to-refresh list and opens the tapped article in
 * NewsContentActivity. Loading follows one path: onResume, onRefresh or onScrollEnd sets the state
 * flags and offset, then starts a MyThread. That thread calls loadData, which fetches one page
 * through LogicProxy, maps each JSON item to an ArticleBean and posts the page to handler. On the
 * UI thread, handler then appends, replaces or reports an error by message code (1 first load, 2
 * load-more, 3 refresh, 0 error or empty). The flags isDownRefreshing and isLoadMore are read by
 * both threads and keep a second load from starting while one is running.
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

public class NewsFragment extends Fragment implements PullListView.OnRefreshListener,PullListView.OnScrollEndListener{
	
	private PullListView listView;
	private CollectAdapter adapter;
	private LogicProxy lc = new LogicProxy();
	private WSError mWSError;
	private static final int  PAGE_SIZE=10;
	private static final String TYPE = "13";
	/**
	 * Built fresh in onResume and filled by handler; the item click listener reads it, so its
	 * order must match the rows on screen.
	 */
	private List<ArticleBean> totalList = null;
	/**
	 * startPos is the offset of the next request; currentPage counts pages asked for, and
	 * preCurrentPage holds the previous count so a failed load-more can roll back.
	 */
	private int startPos = 0;
	private int currentPage=1;
	private int preCurrentPage =-1;
	private boolean isDownRefreshing = false; // 是否在下拉刷新
	private boolean isLoadMore = false;// 是否在加载更多
	/**
	 * True once a page returns fewer than PAGE_SIZE items or empty data; while set, onScrollEnd
	 * loads nothing more.
	 */
	private boolean isEnd = false;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_zhuanlan, null);
		listView = (PullListView)view.findViewById(R.id.lv_collect);
		listView.setFadingEdgeLength(0);
		listView.setOnRefreshListener(this);
		listView.setOnScrollEndListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), NewsContentActivity.class);
				// List positions run one ahead of totalList indexes, so the row at position i
				// reads bean i - 1; all four ids come from that same bean.
				intent.putExtra("boardId", totalList.get(i - 1).getBoardId());
				intent.putExtra("groupId", totalList.get(i - 1).getGroupId());
				intent.putExtra("articleId", totalList.get(i - 1).getArticleId());
				intent.putExtra("newType", totalList.get(i-1).getNewType());
				// Extras tell NewsContentActivity this article comes from the news collection; the
				// boolean and the flag string are fixed for every row of this list.
				intent.putExtra("syrono", false);
				intent.putExtra("flag", "news");
				startActivity(intent);


			}
		});
		return view;
	}
	@Override
	public void onResume() {
		// Each resume discards the old rows and reloads from offset 0, so returning from an
		// article shows the server's current list.
		totalList = new ArrayList<ArticleBean>();
		isDownRefreshing = false;
		isLoadMore = false;
		isEnd=false;
		startPos=0;
		currentPage=1;
		new Thread(new MyThread(startPos, PAGE_SIZE, TYPE)).start();
		super.onResume();
	}
	
		
	
	/**
	 * Runs on a MyThread; it must not touch views, so every result reaches the UI as a message to
	 * handler.
	 */
	private void loadData(int startPos,int  pageSize,String type) {
		List<ArticleBean> list = new ArrayList<ArticleBean>();
		try {
			JSONObject result = lc.requestZhuanlanCollect(startPos, pageSize, type);
			Log.i("result", "--->result:" + result.toString());
			// data is read as a string first: an empty string means no more articles, otherwise it
			// is parsed as a JSON array.
			String dataString = result.getString("data");
			if(!dataString.equals("")){
				JSONArray array = new JSONArray(dataString);
				for(int i = 0 ; i < array.length();i++){
					JSONObject jb = array.getJSONObject(i);
					ArticleBean bean = new ArticleBean();
					// optString returns an empty string for a missing key, so an item lacking a
					// field still yields a bean instead of failing the whole page.
					bean.setBoardId(jb.optString("boardId"));
					bean.setGroupId(jb.optString("groupid"));
					bean.setArticleId(jb.optString("articleId"));
					bean.setTitle(jb.optString("title"));
					bean.setBoardName(jb.optString("boardName"));
					bean.setBoardNameEn(jb.optString("boardEnName"));
					bean.setPostTime(jb.optString("posttime"));
					bean.setWriter(jb.optString("author"));
					bean.setReadingNum(jb.optString("read_num"));
					bean.setNewType(jb.optString("newType"));
					list.add(bean);
				}
				// A page shorter than PAGE_SIZE, for example 4 of 10, means the server has nothing
				// after it.
				if(list.size()<PAGE_SIZE){
					isEnd = true;
				}else{
					isEnd = false;
				}
			}else{
				isEnd = true;
				handler.sendEmptyMessage(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON parse failure is wrapped as a WSError with code 1, so both failure kinds take
			// the same error path below.
			mWSError = new WSError(e.getMessage(), 1);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
		// mWSError is reset only in handler case 0, and the else branch sends exactly that
		// message.
		if (mWSError == null) {
			Message msg = new Message();
			// Refresh is tested before load-more; since onRefresh and onScrollEnd refuse to start
			// while the other flag is set, at most one is true here.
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
 * Created with the no-argument constructor, so it runs on the looper of the thread that constructs
 * the fragment, where listView may be changed.
 */
private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Error or empty data: the end footer appears after a 300 ms delay, both spinners stop
			// and the in-flight flags and stored error are cleared.
			case 0:
				listView.removeFoot();
				//先移除底部样式，再给listview添加底部样式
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
				
				// First page after a resume: rows are appended and the adapter is created on the
				// first call only; later calls pass it the new list.
				totalList.addAll((List<ArticleBean>)msg.obj);
				if (isEnd) {
					listView.removeFoot();//先移除底部样式，再给listview添加底部样式
					listView.addEndFoot();
				}else{
					listView.removeEndFoot();//先移除底部样式，再给listview添加底部样式
					listView.addFoot();
				}
				
				if (adapter == null) {
					adapter = new CollectAdapter(
							getActivity(), totalList);
					listView.setAdapter(adapter);
				} else {
					adapter.updataAdapter(totalList);
				}
				listView.footerLoadfinished();
				listView.addFoot();
				break;
			case 2:
				// Load-more page: appends to the rows already shown and clears isLoadMore so the
				// next scroll can load again.
				totalList.addAll((List<ArticleBean>)msg.obj);
				if (isEnd) {
					listView.removeFoot();//先移除底部样式，再给listview添加底部样式
					listView.addEndFoot();
				}else{
					listView.removeEndFoot();//先移除底部样式，再给listview添加底部样式
					listView.addFoot();
				}
				adapter.updataAdapter(totalList);
				listView.onUpRefreshComplete();
				listView.footerLoadfinished();
				listView.addFoot();
				isLoadMore=false;
				break;
			case 3:
				// Refresh: the list is emptied and filled with page one, keeping the same list
				// object the adapter holds.
				totalList.clear();
				totalList.addAll((List<ArticleBean>)msg.obj);
				if (isEnd) {
					listView.removeFoot();//先移除底部样式，再给listview添加底部样式
					listView.addEndFoot();
				}else{
					listView.removeEndFoot();//先移除底部样式，再给listview添加底部样式
					listView.addFoot();
				}
				if (adapter != null) {
					adapter.updataAdapter(totalList);
				}
				listView.onRefreshComplete();
				isDownRefreshing = false;
				break;
			
			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		// The guard sits here, not in reFresh, so a refresh is ignored while a refresh or a
		// load-more is running.
		if(isLoadMore || isDownRefreshing){
			return;
		}else{
			reFresh();
		}
	}
	private void reFresh() {
		// Resets the offset and page count before the thread starts; MyThread copies startPos, so
		// the value 0 is fixed for this request.
		isDownRefreshing = true;
		startPos=0;
		currentPage=1;
		new Thread(new MyThread(startPos, PAGE_SIZE, TYPE)).start();
	}
	@Override
	public void onScrollEnd() {
		// Worked example: with currentPage 2, preCurrentPage becomes 2, currentPage 3 and startPos
		// 2 * 10 = 20.
		if(!isDownRefreshing && !isEnd && !isLoadMore){
			isLoadMore = true;
			preCurrentPage =currentPage;
			currentPage++;
			startPos = preCurrentPage * PAGE_SIZE;
			// Requests immediately only when the list's bottom is loading; otherwise a tap on the
			// footer starts the request.
			if(listView.isBottomLoading){
				new Thread(new MyThread(startPos, PAGE_SIZE, TYPE)).start();
			}
			// The footer listener reads startPos at tap time, so a tap asks for the offset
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
	 * Holds one request's offset, size and type so loadData gets the values from when the thread
	 * was created, not later field changes.
	 */
	class MyThread implements Runnable {
		private int startPos = 0;
		private int pageSize = 0;
		private String type ="";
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
