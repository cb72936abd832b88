/*
 * Lists recommended apps fetched from the server, with pull-to-refresh. Each fetch runs on a new
 * background thread that calls LogicProxy with the request type, a start position and a page size
 * of 15. That thread parses the JSON into RecommendedApp objects and posts them to the handler,
 * which merges them into data and the adapter on the UI thread. startPos is 0 in every assignment
 * here, so each load replaces the list. The loading dialog shown in onCreate is dismissed by the
 * handler on both success and failure.
 */
package com.syrono.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.talmeria.syrono.R;
import com.syrono.adapter.ZmitSettingRecommendAppAdapter;
import com.syrono.bean.RecommendedApp;
import com.syrono.util.LogicProxy;
import com.syrono.util.MBaseActivity;
import com.syrono.util.StaticString;
import com.syrono.util.TipsFactory;
import com.syrono.util.WSError;
import com.syrono.view.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmitSettingRecommendApp extends MBaseActivity implements
		PullListView.OnRefreshListener {
	private static final String REQTYPE_RECOMMEND_APP = "0807";
	private static final int LOAD_APP_DATA_SUCCESS = 1;
	/**
	 * Equals 2; the two codes only need to differ for the handler's switch.
	 */
	private static final int LOAD_APP_DATA_FAIL = LOAD_APP_DATA_SUCCESS << 1;
	
	private ImageView back;
	private PullListView list;
	private ZmitSettingRecommendAppAdapter adapter;
	private List<RecommendedApp> data;
	private LogicProxy lc;
	private boolean noMoreData = false;
	private Thread getDataThread;
	/**
	 * Starts false, so only the first onResume takes the extra fetch below.
	 */
	private boolean loadAgain;
	private int startPos = 0;
	private TipsFactory tipsFactory;
	/**
	 * Written by the worker thread and holds the "result" field of the latest response.
	 */
	private String resultCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_setting_recommend_app);
		setNeedBackGesture(true);
		lc = new LogicProxy();
		data = new ArrayList<RecommendedApp>();
		tipsFactory = TipsFactory.getInstance();
		tipsFactory.showLoadingDialog(this);
		initView();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first resume this starts a fetch and the call below starts a second one; on later
		// resumes only the call below fetches.
		if (loadAgain == false) {
			refreshData(startPos);
		}
		loadAgain = true;
		list.loading();
		refreshData(startPos);
	}
	
	private void refreshData(int startPos) {
		// Each call creates a new thread, and getDataThread keeps only the latest one; earlier
		// threads are not stopped here.
		getDataThread = new Thread(new getAppDataRunnable(String.valueOf(startPos)));
	  	getDataThread.start();
	}

	private void initView() {

		list = (PullListView) this
				.findViewById(R.id.setting_recommend_app_listview);
		list.setOnRefreshListener(this);
		list.setDividerHeight(1);
		initBack();
	}
	
	private void initBack() {
		back = (ImageView) findViewById(R.id.app_head_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				finish();
			}
		});
	}

	/**
	 * Created during construction on the UI thread, so messages from the worker thread are handled
	 * there, where views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_APP_DATA_SUCCESS:
				loadData(msg);
				break;
			// A failure still goes through loadData with an empty list, so the refresh indicators
			// are reset and, with startPos 0, the shown list is emptied.
			case LOAD_APP_DATA_FAIL:
				tipsFactory.dismissLoadingDialog();
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.zmit_data_error), Toast.LENGTH_SHORT).show();
				loadData(msg);
				break;
			}
		}
	};

	private void loadData(Message msg) {
		
		// Both pull directions are ended here, whichever one started the load.
		list.onRefreshComplete();
		list.onUpRefreshComplete();
		if (startPos == 0) {
			data.clear();
		}
		// Every send path in the worker puts a List<RecommendedApp> in obj, the failure paths
		// included.
		List<RecommendedApp> reData = (List<RecommendedApp>) msg.obj;
		for (int i = 0; i < reData.size(); i++) {
			// Entries whose title equals this fixed string are left out of the shown list.
			if(!reData.get(i).getTitle().equals("未名移民")){
				data.add(reData.get(i));
			}
		}

		// The adapter is built on the first load only; later loads pass it the same data list
		// through refresh.
		if (adapter == null) {
			adapter = new ZmitSettingRecommendAppAdapter(this, data);
			list.setAdapter(adapter);

		} else {
			adapter.refresh(data);
		}
		tipsFactory.dismissLoadingDialog();

	}
	
	@Override
	public void onRefresh() {
		startPos=0;
		refreshData(startPos);
	}


	class getAppDataRunnable implements Runnable {
		String startPos;
		
		public getAppDataRunnable(String startPos) {
			this.startPos = startPos;
		}
		
		@Override
		public void run() {
			try {
				List<RecommendedApp> recommendedApps = new ArrayList<RecommendedApp>();
				// Asks for 15 items from startPos, using the runnable's own string copy rather
				// than the activity field.
				JSONObject result = lc.requestRecommendedApp(REQTYPE_RECOMMEND_APP, startPos,"15");
				Log.e("getAppDataRunnable","--->getApp result"+result.toString());
				resultCode = result.getString("result");
				// "1" marks success; any other value goes to the failure branch.
				if (resultCode.equals("1")) {
					JSONArray jsonArray = new JSONArray(result.getString("data"));
					for (int i = 0; i < jsonArray.length(); i++) {
						RecommendedApp app = new RecommendedApp();
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						// An empty object stops parsing: later elements are skipped, but the items
						// read so far are still delivered.
						if (jsonObject.length() > 0) {
							app.setPic(jsonObject.getString("pic"));
							// StaticString.TAG picks which of the two download URL fields is used.
							if(StaticString.TAG.equals("foreign")){
								app.setUrl(jsonObject.getString("url_android_com"));
							}else {
								app.setUrl(jsonObject.getString("url_android_cn"));
							}
							app.setTitle(jsonObject.getString("title"));
							app.setDescription(jsonObject.getString("description"));
							recommendedApps.add(app);
						} else {
							break;
						}
					}
					// Sent even when no items were parsed, so an empty success result also clears
					// the list.
					Message msg = new Message();
					msg.what = LOAD_APP_DATA_SUCCESS;
					msg.obj = recommendedApps;
					handler.sendMessage(msg);
				} else {
					Log.e("getAppDataRunnable","error!");
					List<RecommendedApp> dataList = new ArrayList<RecommendedApp>();
					if (dataList.size() == 0) {
						noMoreData = true;
					}
					Message msg = new Message();
					msg.what = LOAD_APP_DATA_FAIL;
					msg.obj = dataList;
					handler.sendMessage(msg);
				}
			} catch (WSError e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(LOAD_APP_DATA_FAIL, new ArrayList<RecommendedApp>()));
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(LOAD_APP_DATA_FAIL, new ArrayList<RecommendedApp>()));
			}
			
		}
		
	}

}
