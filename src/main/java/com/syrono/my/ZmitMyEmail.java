/*
 * Shows the per-folder mail counts for the signed-in user and opens the list, compose or
 * folder-manager screens. getData requests the counts through LogicProxy on a worker thread,
 * writes them into arrNum and failedesc, then posts a code to mHandler. The handler on the main
 * thread then does one of three things: it redraws the rows through initData, shows an error
 * dialog whose button closes the screen, or sends the user to LoginActivity. The fetch runs on
 * every onResume, on pull-to-refresh, and when a broadcast reports a login result with fanhui 109.
 * isDownrefresh marks that the refresh view must be told the fetch has ended.
 */
package com.syrono.my;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.umeng.analytics.MobclickAgent;
import com.syrono.bean.MyFriend;
import com.syrono.laywer.ZmitSendEmail;
import com.syrono.register.LoginActivity;
import com.syrono.util.LoadingData;
import com.syrono.util.LogicProxy;
import com.syrono.util.MBaseActivity;
import com.syrono.util.StaticString;
import com.syrono.util.WSError;
import com.syrono.view.JiaYeRefreshableView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的邮箱
 * 
 */
public class ZmitMyEmail extends MBaseActivity implements JiaYeRefreshableView.JiaYeRefreshListener {

	private static final String TAG = "ZmitMyEmail";

	private AlertDialog.Builder showDialog;
	private ArrayList<MyFriend> myFriendL;
	private ArrayList<MyFriend> myFriendLSearch;
	private ArrayList<HashMap<String, String>> myFriendList;
	private JiaYeRefreshableView mRefreshableView;

	private UserAdapter myAdapter;
	private int arrayLength;
	private int item;
	private TextView titleInfo;
	private ImageView titleBack;
	private ImageView titleRight;
	private Handler mHandler;
	private String searchInfo;
	private LoadingData progressDialog;// 进度条
	private LogicProxy lc;
	/**
	 * Set only by pull-to-refresh or the login broadcast; the handler clears it after calling
	 * finishRefresh so a plain resume does not end a refresh that never started.
	 */
	private boolean isDownrefresh = false;
	/**
	 * Message shown by the error dialog; written on the worker thread before the matching message
	 * is posted.
	 */
	private String failedesc;
	// 我的邮箱
	private RelativeLayout emailRecive;
	private RelativeLayout emailPost;
	private RelativeLayout emailDelete;
	private RelativeLayout emailBox;
	private TextView reciveTV;
	private TextView postTV;
	private TextView deleteTV;
	private TextView boxTV;
	private TextView reciveNumTV;
	private TextView postNumTV;
	private TextView deleteNumTV;
	private TextView boxNumTV;

	private String userId;
	private SharedPreferences SP;
	/**
	 * Count strings by folder index, matching emailTitle and emailType; slot 0 is filled but never
	 * displayed, and at most ten reply entries are stored.
	 */
	String arrNum[] = new String[10];
	/**
	 * Index 0 new, 1 receive, 2 send, 3 deleted, 4 custom; toEmail and toEmailManager rely on
	 * these positions lining up with emailType.
	 */
	public static final String[] emailTitle = { "新邮件", "收件箱", "发件箱", "垃圾箱",
			"邮件夹", };
	public static final String[] emailType = { "new", "receive", "send",
			"deleted", "custom", };

	// 广播
	private MyBroadcastReciver myBroadcastReciver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_layout_my_email_box);
		
		this.setNeedBackGesture(true);
		lc = new LogicProxy();
		getView();
		
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.abel.action.broadcast");
		myBroadcastReciver = new MyBroadcastReciver();
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(myBroadcastReciver, intentFilter);

		// 标题
		titleInfo.setText(getResources().getString(R.string.zmit_home_my_email));
		creatHandler();
		creatDialog();
		// 初始化数据
		initData();
	}

	// 获取信息
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 获取各邮箱的邮件数
					JSONObject userLoginObj = lc.requestJiayeComm("0901", 0, 10, 1);
					Log.i("email","--->email:"+userLoginObj.toString());
					if ("100".equals(userLoginObj.optString("result"))) {
						failedesc="未登录或长时间未操作，请重新登陆";
						mHandler.sendEmptyMessage(7);
					} else {

						final String data = userLoginObj.getString("data");
						
						System.out.println(data);
						// A literal "null" data string is treated as an empty array, so no counts
						// are read.
						String datanew = "null".equals(data) ? "[]": data;
						JSONArray arr = new JSONArray(datanew);
						arrayLength = arr.length();
						for (int i = 0; i < arr.length() && i < arrNum.length; i++) {
							JSONObject obj = (JSONObject) arr.get(i);
							String mailNum;
							// Entry 4 is not read for its mailnum; it shows how many entries lie
							// beyond the first four, e.g. 7 entries gives "3".
							if(i==4){
								mailNum = arrayLength-4+"";
							}else{
								mailNum = obj.optString("mailnum");
							}
								arrNum[i] = mailNum;
						}
						// With exactly four entries the loop never reaches slot 4, so it is
						// blanked here; with fewer than four, slot 4 keeps its previous value.
						if (arr.length() == 4) {
							arrNum[4] = "";
						}
						if (arrNum == null) {
							failedesc = getResources().getString(R.string.no_data);
							mHandler.sendEmptyMessage(1);
						} else {
							mHandler.sendEmptyMessage(0);
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
					failedesc = e.getMessage();
					mHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					failedesc = e.getMessage();
					mHandler.sendEmptyMessage(1);
				} catch (WSError e) {
					e.printStackTrace();
					failedesc = e.getMessage();
					mHandler.sendEmptyMessage(1);
				}

			}
		}).start();

	}

	private void creatDialog() {
		showDialog = new AlertDialog.Builder(this);
		showDialog.setIcon(R.drawable.title);
		showDialog.setTitle(R.string.zmit_home_my_friend);
		// Confirming the error dialog also closes this screen.
		showDialog.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						finish();
					}
				});
		showDialog.create();

		// Shown until initData or an error message closes it.
		progressDialog = new LoadingData(this);
		progressDialog.show();
	}

	private void creatHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Code 0 means counts loaded, 1 a failure with failedesc, and 7 that login is
				// needed.
				switch (msg.what) {
				case 0:
					if (isDownrefresh) {
						mRefreshableView.finishRefresh();
						isDownrefresh = false;
					}
					initData();
					break;
				case 1:
					if (isDownrefresh) {
						mRefreshableView.finishRefresh();
						isDownrefresh = false;
					}
					Log.e("", "tupian chushihua  notify");
					StaticString.closeLoading(progressDialog);
					showDialog.setMessage(failedesc);
					showDialog.show();
					break;
				case 2:
					showDialog.setMessage(failedesc);
					showDialog.show();
					break;
				case 7:
					go();
					break;
				}
			}
		};
	}

	protected void go() {
		Intent i = new Intent();
		i.setClass(this, LoginActivity.class);
		// 109 is the value MyBroadcastReciver looks for, so the login screen's broadcast can tell
		// this screen to refresh or close.
		i.putExtra("fanhui", 109);
		StaticString.myStartActivity(i, this, false);

	}

	protected void initData() {
		// Every redraw closes the loading indicator, including the first call from onCreate.
		StaticString.closeLoading(progressDialog);
		reciveTV.setText(emailTitle[1]);
		postTV.setText(emailTitle[2]);
		deleteTV.setText(emailTitle[3]);
		boxTV.setText(emailTitle[4]);
		// A zero count shows as blank instead of "0"; the custom-folder count below is shown
		// unchanged.
		if("0".equals(arrNum[1]))
			reciveNumTV.setText("");
		else
			reciveNumTV.setText(arrNum[1]);
		if("0".equals(arrNum[2]))
			postNumTV.setText("");
		else
			postNumTV.setText(arrNum[2]);

		if("0".equals(arrNum[3]))
			deleteNumTV.setText("");
		else
			deleteNumTV.setText(arrNum[3]);
		boxNumTV.setText(arrNum[4]);
	}

	private void getView() {
		titleBack = (ImageView) findViewById(R.id.mit_id_title_back);
		titleInfo = (TextView) findViewById(R.id.mit_id_title_info);
		titleRight = (ImageView) findViewById(R.id.mit_id_title_right);
		titleRight.setImageResource(R.drawable.zmit_email_write);
		mRefreshableView = (JiaYeRefreshableView) findViewById(R.id.refresh_root);
		mRefreshableView.setRefreshListener(this);

		// 邮箱
		emailRecive = (RelativeLayout) findViewById(R.id.mit_my_email_recive);
		emailPost = (RelativeLayout) findViewById(R.id.mit_my_email_post);
		emailDelete = (RelativeLayout) findViewById(R.id.mit_my_email_delete);
		emailBox = (RelativeLayout) findViewById(R.id.mit_my_email_box);

		reciveTV = (TextView) findViewById(R.id.mit_id_email_recive1_left);
		postTV = (TextView) findViewById(R.id.mit_id_email_recive2_left);
		deleteTV = (TextView) findViewById(R.id.mit_id_email_recive3_left);
		boxTV = (TextView) findViewById(R.id.mit_id_email_recive4_left);

		reciveNumTV = (TextView) findViewById(R.id.mit_id_email_recive1_right);
		postNumTV = (TextView) findViewById(R.id.mit_id_email_recive2_right);
		deleteNumTV = (TextView) findViewById(R.id.mit_id_email_recive3_right);
		boxNumTV = (TextView) findViewById(R.id.mit_id_email_recive4_right);

		setListener();
		SP = this.getSharedPreferences("login", MODE_PRIVATE);
		// Read but not used by any of the methods here.
		userId = SP.getString("username", null);
	}

	protected void sendEmail() {
		Intent i = new Intent();
		i.setClass(this, ZmitSendEmail.class);
		i.putExtra("sendemail", "sendEmail");
		StaticString.myStartActivity(i, this, false);
		Log.e("ZmitMyEmail", "跳转到收件箱");
	}

	private void setListener() {
		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}

		});

		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendEmail();
			}

		});

		emailRecive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toEmail(1);
			}

		});

		emailRecive.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// Returns false so the touch still reaches the click listener.
				return false;
			}

		});

		emailPost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toEmail(2);
			}

		});

		// Lets the parent keep intercepting touches, so the pull-to-refresh gesture still works
		// when it starts on a row.
		emailPost.getParent().requestDisallowInterceptTouchEvent(false);

		emailDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toEmail(3);
			}

		});

		emailDelete.getParent().requestDisallowInterceptTouchEvent(false);

		emailBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toEmailManager();
			}
		});
		emailBox.getParent().requestDisallowInterceptTouchEvent(false);
	}

	protected void toEmailManager() {
		Intent intent = new Intent(this, EmailBox.class);
		intent.putExtra("title", emailTitle[4]);
		intent.putExtra("type", emailType[4]);
		StaticString.myStartActivity(intent, this, false);
	}

	/**
	 * i must be 1 to 3 here; index 4 goes through toEmailManager to a different screen.
	 */
	protected void toEmail(int i) {
		Intent intent = new Intent(this, EmailList.class);
		intent.putExtra("title", emailTitle[i]);
		intent.putExtra("type", emailType[i]);
		StaticString.myStartActivity(intent, this, false);
	}

	protected void toUserInfo() {
	}

	protected void toSearch() {

	}

	protected void goBack() {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Counts are fetched again every time the screen comes back into view, e.g. after reading
		// or deleting mail.
		getData();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRefresh(JiaYeRefreshableView view) {
		// Marks the fetch as user-started so the handler ends the refresh animation when it
		// finishes.
		isDownrefresh = true;
		getData();
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.abel.action.broadcast")) {
				int fanhui = intent.getIntExtra("fanhui", 0);
				int loginResult = intent.getIntExtra("aaaa", 0);
				if (fanhui == 109) {
					// An "aaaa" extra of 0, or no such extra, closes the screen; any other value
					// refetches the counts as a refresh.
					if (loginResult == 0) {
						Log.e("", "resultcode fanhui" + fanhui);
						finish();
					} else {
						isDownrefresh = true;
						getData();
					}
				}
				Log.e("", "resultcode " + fanhui);

			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myBroadcastReciver);
	}
}
