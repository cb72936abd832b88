/*
 * Lists the boards of one section and supports pull-to-refresh. Each refresh starts a thread that
 * fetches the section through a new LogicProxy and parses the "data" JSON array into BoardBeans.
 * The thread posts the list to the handler with what 0, or posts 1 on a JSON, parse or service
 * error. The handler creates the adapter on the first success and afterwards only passes it new
 * data. After a failure the previous list stays on screen, and the pull indicator and loading
 * dialog are dismissed in both cases.
 */
package com.syrono.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.adapter.BoardListAdapter;
import com.syrono.bean.BoardBean;
import com.syrono.util.LogicProxy;
import com.syrono.util.MBaseActivity;
import com.syrono.util.TipsFactory;
import com.syrono.util.WSError;
import com.syrono.view.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 伊敏信息-版面讨论区
 *
 */
public class BoardSectionListNew extends MBaseActivity implements PullListView.OnRefreshListener {
	private BoardListAdapter adapter;
	private List<BoardBean> datas;
	private Thread getBoardSectionListThread;
	private PullListView list;
	private LogicProxy lc;
	private TipsFactory tipsFactory;
	private Bundle bundle;
	private int boardId;

	/**
	 * Section id read from the launching intent and sent with each list request.
	 */
	public int sectionId;

	public BoardSectionListNew() {
		lc = null;
		getBoardSectionListThread = null;
		tipsFactory = null;
		bundle = null;

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_board_section_list_new);
		setNeedBackGesture(true);
		bundle = getIntent().getExtras();
		sectionId = bundle.getInt("sectionId");
		boardId = bundle.getInt("boardId");
		tipsFactory = TipsFactory.getInstance();
		list = (PullListView) findViewById(R.id.plv_list);
		list.setOnRefreshListener(this);
		((TextView) findViewById(R.id.tv_title_name)).setText(bundle.getString("nextTitle"));
		ImageView backBtn = (ImageView) findViewById(R.id.iv_back);
		backBtn.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		tipsFactory.showLoadingDialog(this);
		refreshData();
	}

	/**
	 * Called once from onCreate and again from each pull-to-refresh, and every call starts a new
	 * thread.
	 */
	public void refreshData() {
		getBoardSectionListThread = new Thread(new GetBoardSectionListRunnable());
		getBoardSectionListThread.start();
	}

	class GetBoardSectionListRunnable implements Runnable {

		public void run() {
			JSONObject result;
			try {
				
				lc = new LogicProxy();
				List<BoardBean> tempDatas = new ArrayList<BoardBean>();
				result = lc.requestGetBoardsBySection(sectionId, boardId, 0);
				Log.e("", "board_id   "+result);
				// This local value shadows the field. The id returned by the server is the one
				// stored in each bean.
				int sectionId = result.getInt("sectionId");
				// The "data" value is a string holding JSON, so it is parsed a second time into an
				// array.
				String dataString = result.getString("data");
				Log.e("", "board_id   "+dataString);
				JSONArray jsonArray = new JSONArray(dataString);
				System.out.println(jsonArray);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					BoardBean boardBean = new BoardBean();
					String ChineseName = jsonObject.getString("ChineseName");
					String EnglishName = jsonObject.getString("EnglishName");
					String boardImgUrl = jsonObject.getString("boardImgUrl");
					String fav = jsonObject.getString("fav");
					String fav_id = jsonObject.getString("fav_id");
					int boardtotalarticle = jsonObject.getInt("boardtotalarticle");
					int member = jsonObject.getInt("member");
					int groupFlag = jsonObject.getInt("groupFlag");
					// The child board count is read only for group boards (groupFlag 1); every
					// other board keeps 0.
					int childBoardNum = 0;
					if(groupFlag==1){
						childBoardNum = jsonObject.getInt("childBoardNum");
					}
					int boardID = jsonObject.getInt("boardID");
					// "boardBM" is a string holding a JSON array. Entry 0 becomes the moderator; an
					// empty array keeps the bean's placeholder. For example, ["a","b"] gives
					// moderator "a" and boardBMs [a, b].
					JSONArray boardBMList = new JSONArray(jsonObject.getString("boardBM"));
					List<String> boardBMs = new ArrayList<String>();
					for (int j = 0; j < boardBMList.length(); j++) {
						String boardBM = (String) boardBMList.get(j);
						boardBMs.add(boardBM);
					}
					boardBean.setBoardNameCh(ChineseName);
					boardBean.setBoardNameEn(EnglishName);
					if (!boardBMs.isEmpty()) {
						boardBean.setModerators(boardBMs.get(0));
					}
					boardBean.setBoardBMs(boardBMs);
					boardBean.setBoardImgUrl(boardImgUrl);
					// "member" is stored as the online count and "boardtotalarticle" as the theme
					// count.
					boardBean.setOnLineNum(member);
					boardBean.setThemeNum(boardtotalarticle);
					boardBean.setGroupFlag(groupFlag);
					boardBean.setChildBoardNum(childBoardNum);
					boardBean.setBoardID(boardID);
					boardBean.setFav_id(fav_id);
					boardBean.setSectionId(sectionId);
					// Only the exact string "0" counts as not favorited; any other value,
					// including an empty one, marks the board as a favorite.
					if (fav.equals("0")) {
						boardBean.setFav(false);
					} else {
						boardBean.setFav(true);
					}
					tempDatas.add(boardBean);
				}
				Message msg = new Message();
				msg.what = 0;
				msg.obj = tempDatas;
				handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			} catch (ParseException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			} catch (WSError e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			}
		
		}
	}

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				list.onRefreshComplete();
				tipsFactory.dismissLoadingDialog();
				// The adapter receives this list object itself, so it is not changed again on this
				// thread.
				datas = (List<BoardBean>) msg.obj;
				if (adapter == null) {
					adapter = new BoardListAdapter(BoardSectionListNew.this, datas);
					list.setAdapter(adapter);
				} else {
					adapter.refreshDatas(datas);
				}
				break;
			// The failure branch only ends the refresh UI and leaves the current list and adapter
			// unchanged.
			case 1:// 加载失败
				list.onRefreshComplete();
				tipsFactory.dismissLoadingDialog();
			default:
				break;

			}
		}
	};

	public void onRefresh() {
		refreshData();
	}

}
