/*
 * Shows a paged, pull-to-refresh list of questions loaded through DatasFactory. Each load calls
 * askQuestionList on a background thread for the current page of ten items. It then posts the
 * result to a main-thread Handler, which replaces the list on page 0 and appends on later pages.
 * The page counter and noMoreData are shared between the load thread and the UI callbacks: pulling
 * down resets page to 0, while reaching the end or tapping the footer advances it. An intent flag
 * of "myquestion" changes the title and takes the question type from the "type" extra.
 */
package com.syrono.online;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.adapter.OnlineTalkAdapter;
import com.syrono.ask.AskQuestionActivity;
import com.syrono.bean.TalkBean;
import com.syrono.register.LoginActivity;
import com.syrono.util.DatasFactory;
import com.syrono.util.LogicProxy;
import com.syrono.util.MBaseActivity;
import com.syrono.util.StaticString;
import com.syrono.util.TipsFactory;
import com.syrono.util.WSError;
import com.syrono.view.PullListView;

import java.util.ArrayList;
import java.util.List;

public class OnlineTalkActivity extends MBaseActivity implements
		View.OnClickListener,PullListView.OnRefreshListener,PullListView.OnScrollEndListener{

	private PullListView listView;
	private OnlineTalkAdapter adapter;
	private List<TalkBean> list;
	
	private DatasFactory datasFactory;
	private TipsFactory tipsFactory;
	private WSError mWSError;
	private LogicProxy lc;
	
	private String flag = "";
	/**
	 * Question type passed to askQuestionList; it is 1 unless the flag is "myquestion", in which
	 * case it comes from the "type" extra, which also defaults to 1.
	 */
	private int QUESTION_TYPE = 1;
	
	private LinearLayout title_back;
	private TextView title_tips;
	
	/**
	 * Once the ask button has been tapped this stays true, so every later onResume reloads from
	 * page 0, not only the first return.
	 */
	private boolean postFlag = false;
	
	/**
	 * page is zero-based; num is both the request size and the threshold used to detect the last
	 * page.
	 */
	private int page = 0,num = 10,sort = 0;
	private boolean noMoreData = false;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setData(msg);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Runs on the main thread after each load finishes. Page 0 clears the list first, so a refresh
	 * replaces the rows while later pages append to them. The footer then follows noMoreData as
	 * set by the load thread.
	 */
	private void setData(Message msg){
		tipsFactory.dismissLoadingDialog();
		listView.onRefreshComplete();
		listView.onUpRefreshComplete();
		if(page==0){
			list.clear();
		} 
		List<TalkBean> temp = (List<TalkBean>) msg.obj;
		for (TalkBean bean : temp) {
			list.add(bean);
		}
		if(adapter==null){
			adapter = new OnlineTalkAdapter(this, list,flag);
			listView.setAdapter(adapter);
		}else{
			adapter.updataAdapter(list);
		}
		if(noMoreData){
			listView.removeFoot();
			listView.addEndFoot();
		}else{
			listView.footerLoadfinished();
			listView.addFoot();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlicetalk);
		getIntentDatas();
		initTools();
		initViews();
		tipsFactory.showLoadingDialog(OnlineTalkActivity.this);
		refreshData();
	}

	private void getIntentDatas() {
		flag = getIntent().getStringExtra("flag");
		if(flag!=null && flag.equals("myquestion")){
			QUESTION_TYPE = getIntent().getIntExtra("type", 1);
			
		}else{
			QUESTION_TYPE = 1;
		}
	}

	private void initTools() {
		lc = new LogicProxy();
		tipsFactory = TipsFactory.getInstance();
		datasFactory = DatasFactory.getInstance();
	}
	private void initViews() {
		title_tips = (TextView) findViewById(R.id.title_tips);
		title_back = (LinearLayout) findViewById(R.id.title_back);
		listView = (PullListView) findViewById(R.id.online_pull);
		listView.setOnRefreshListener(this);
		listView.setOnScrollEndListener(this);

		list = new ArrayList<TalkBean>();
		
		adapter = new OnlineTalkAdapter(this, list,flag);
		listView.setAdapter(adapter);
		
		if(flag!=null &&  flag.equals("myquestion")){
			title_tips.setText("我的提问");
		}else{
			title_tips.setText("提问");
			title_back.setVisibility(View.GONE);
		}
		title_back.setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		// Without a network only the error object is built and no reload starts.
		if(StaticString.isNetworkConnected(this)){
			if(postFlag){
				page = 0;
				tipsFactory.showLoadingDialog(OnlineTalkActivity.this);
		    	refreshData();
			}
		}else{
			mWSError=new WSError("网络异常!",0);
		}
		super.onResume();
	}
	
	 private void refreshData() {
	    	new Thread(new LoadDataThread()).start();
	}
	 class LoadDataThread implements Runnable{
		 
	        @Override
	        public void run() {
	        	List<TalkBean>temp=datasFactory.askQuestionList(QUESTION_TYPE, page, num, sort);
	        	// A short page, such as 7 of 10, marks the end. Exactly 10 keeps paging open even
	        	// if the next page comes back empty.
	        	if(temp.size()<num)
	        		noMoreData=true;
	        	else 
	        		noMoreData=false;
	        	Message msg=new Message();
	        	msg.what=0;
	        	msg.obj=temp;
	        	handler.sendMessage(msg);
	        }
	 }
	@Override
	public void onRefresh() {
		refresh();
	}
	private void refresh(){
		// Clears the end state before reloading page 0, so the end footer does not remain after a
		// refresh.
		if(noMoreData){
			listView.removeEndFoot();
			noMoreData=false;
		}
		page=0;
		 refreshData();
	}
	
	@Override
	public void onScrollEnd() {
		// When isBottomLoading is set, the next page loads at once; the footer also becomes a
		// tap-to-load control that advances page.
		if(!noMoreData){
		if(listView.isBottomLoading){
			 page+=1;
			refreshData();
		}
		listView.footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.footerIsLoading();
				page+=1;
				refreshData();
}
		});
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.submit:
			// 提问后返回时重新加载, 新问题出现在列表中
			postFlag = true;
			startActivity(new Intent(this, StaticString.isLogin ? AskQuestionActivity.class : LoginActivity.class));
			break;
		default:
			break;
		}
	}
}
