/*
 * Shows one folder of emails as a paged list, loading each page on a worker thread and drawing it
 * on the UI thread. getDate fetches and parses a page into mEmailArrayListMore, mPageTotal, isEnd
 * and mWSError. It then posts a numbered message to mHandler, which updates the list, the footer
 * and the page buttons. Page buttons, pull refresh and scroll end each save mPrePage and move
 * mCurrentPage before a load starts, so that a failure can restore the page. Deletion and a
 * request to log in again go through the same handler. The login result comes back through the
 * broadcast receiver, which either finishes this screen or reloads page 1.
 */
package com.syrono.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.syrono.R;
import com.syrono.adapter.EmailListAdapter;
import com.syrono.bean.EmailBean;
import com.syrono.register.LoginActivity;
import com.syrono.util.LoadingData;
import com.syrono.util.LogicProxy;
import com.syrono.util.StaticString;
import com.syrono.util.WSError;
import com.syrono.view.PageButton;
import com.syrono.view.PullListView;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮件的列表 
 */
public class EmailList extends Activity implements PullListView.OnRefreshListener,
		PullListView.OnScrollEndListener {
	private ImageView back;

	/** 邮件的适配器 */
	private EmailListAdapter emailAdapter;
	/** 加载的数据提醒框 */
	private LoadingData mProgressDialog;
	/** 更新Activity中的内容 */
	private Handler mHandler;
	/** 列表 */
	private PullListView listView;
	/** 上一页的页码 */
	private int mPrePage = 1;
	/** 当前页的页码 */
	private int mCurrentPage = 1;
	/** 总共页数 */
	private int mPageTotal = 0;
	/** 邮件的保存的数据 */
	private ArrayList<EmailBean> mEmailArrayList;
	/**
	 * Page parsed by the latest successful getDate; the handler copies it into mEmailArrayList,
	 * replacing the list for messages 0 and 3 and appending to it for message 6.
	 */
	private ArrayList<EmailBean> mEmailArrayListMore;

	/** 发送接收类型 */
	private String mEmailType;
	/** 文件的类型 */
	private String mPath;
	/** 逻辑层 */
	private LogicProxy lc = new LogicProxy();
	/** 异常处理类 */
	private WSError mWSError = null;
	/** 页码 */
	private TextView preView = null, showPage = null, nextView = null,
			firstPage = null, lastPage = null, emailBoxNull;
	/** 页码按钮的控制 */
	private PageButton pageButton = new PageButton();
	/** 要删除的邮件 */
	private EmailBean emailToDelete;
	/** 邮件的数据类 */
	private EmailBean emailInfo;
	/**
	 * Request codes for requestEmailList: the second is used only when mEmailType is "new", the
	 * first for every other type.
	 */
	private final String REQ_TYPE_EMAIL_LIST = "0902";
	private final String REQ_TYPE_UNREAD_EMAIL_LIST = "0920";// new and
																// unread

	/** 对话框 */
	private AlertDialog.Builder showDialog;
	/** 刷新 */
	private boolean isDownRefreshing = false;
	/** 加载 */
	private boolean isLoadMore = false;
	/** 是否到最后 */
	private boolean isEnd;
	/** 是否登录 */
	private boolean isloginagain = false;
	/**
	 * Becomes true once message 0 has shown a page; goLogin passes false to myStartActivity if it
	 * is set and true if not.
	 */
	private boolean isok = false;
	/** 错误的信息 */
	private String failDesc;
	/**
	 * Registered in onCreate and unregistered in onDestroy; it receives the outcome of the login
	 * that message 11 starts.
	 */
	private MyBroadcastReciver myBroadcastReciver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zmit_listarticlemore);
		// Registered before the first load starts, so a login begun by an early message 11 can
		// still report back here.
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.abel.action.broadcast");
		myBroadcastReciver = new MyBroadcastReciver();
		registerReceiver(myBroadcastReciver, filter);
		listView = (PullListView) findViewById(R.id.zmit_list);
		listView.setFadingEdgeLength(0);
		listView.setOnRefreshListener(this);
		listView.setOnScrollEndListener(this);
		creatDialog();
		initView();
		// Created before the handler and the first thread, because messages 0, 1 and 2 read it.
		mEmailArrayList = new ArrayList<EmailBean>();
		// Created in onCreate, so every message is handled on the main thread. Nothing is done
		// once the activity is finishing. After every case the loading dialog is closed and the
		// page buttons are updated.
		mHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				if (!isFinishing()) {
					switch (msg.what) {
					case 0:
						// Shows the page as current/total, e.g. "3/7".
						showPage.setText(mCurrentPage + "/" + mPageTotal);
						mEmailArrayList.clear();
						mEmailArrayList.addAll(mEmailArrayListMore);
						// Builds a new adapter on each page-button load. Messages 4, 5 and 7 carry
						// an Integer index into mEmailArrayList in obj.
						emailAdapter = new EmailListAdapter(EmailList.this,
								mEmailArrayList, mCurrentPage, mHandler);
						if (isEnd) {
							listView.addEndFoot();									
							isEnd=true;
						}
						listView.setAdapter(emailAdapter);
						isok = true;
						Toast.makeText(EmailList.this,
								R.string.zmit_long_click_text,
								Toast.LENGTH_LONG).show();
						break;
					case 1:
						// Rolls back the page the failed load had moved to; e.g. Next on page 2
						// set mPrePage 2 and mCurrentPage 3, and this returns to 2.
						mCurrentPage = mPrePage;
						Toast.makeText(EmailList.this,
								mWSError.getTip(EmailList.this),
								Toast.LENGTH_LONG).show();
						mWSError = null;
						if(isEnd){
							listView.removeFoot();
							listView.addEndFoot();
						}else {
							listView.removeEndFoot();
							listView.addFoot();
						}
						// The adapter is still null only if no load has succeeded yet; an empty
						// one is set so that later messages 3, 6 and 9 can call setData on it.
						if (emailAdapter==null) {
							emailAdapter = new EmailListAdapter(EmailList.this,mEmailArrayList, mCurrentPage, mHandler);	
							listView.setAdapter(emailAdapter);
							listView.addEndFoot();
						}
						if (isDownRefreshing) {
							listView.onRefreshComplete();
						}
						// Clears both flags so that onRefresh and onScrollEnd accept a new
						// request.
						isDownRefreshing = false;
						isLoadMore = false;
						break;
					case 2:
						Toast.makeText(EmailList.this, R.string.no_data,
								Toast.LENGTH_LONG).show();
						// As in message 1, an empty first load sets an empty adapter for later
						// messages 3, 6 and 9 to update.
						if (emailAdapter==null) {
							emailAdapter = new EmailListAdapter(EmailList.this,mEmailArrayList, mCurrentPage, mHandler);
							listView.setAdapter(emailAdapter);
						}
						break;
					case 3:
						//从X页到第一页顶部刷新
						if (isEnd) {
							listView.removeFoot();
							listView.addEndFoot();
						}else {
							listView.removeEndFoot();
							listView.addFoot();
						}
						// Reuses the adapter that an earlier message 0, 1 or 2 created.
						mEmailArrayList.clear();
						mEmailArrayList.addAll(mEmailArrayListMore);
						emailAdapter.setData(mEmailArrayList);
						emailAdapter.notifyDataSetChanged();
						listView.onRefreshComplete();
						isDownRefreshing = false;
						break;
					case 4:
						// Keeps the chosen email in emailToDelete, because deleteEmail reads it
						// only after the dialog is confirmed.
						int position = (Integer) msg.obj;
						emailToDelete = mEmailArrayList.get(position);
						deleteEmailDialog();
						break;
					case 5:
						int emailNum = (Integer) msg.obj;
						// Remembered in emailInfo so that onStart can remove it if it was deleted
						// from the opened view.
						emailInfo = mEmailArrayList.get(emailNum);
						toEmail(emailInfo);
						break;
					case 6:
						// On the last page, the end footer replaces the loading footer, so
						// onScrollEnd stops asking for more.
						if (isEnd) {
							listView.addEndFoot();
							listView.removeFoot();									
							isEnd=true;
						}
						// Appends after the rows already shown, so the list grows by one page each
						// time; mCurrentPage is now the last page fetched.
						mEmailArrayList.addAll(mEmailArrayListMore);
						emailAdapter.setData(mEmailArrayList);
						emailAdapter.notifyDataSetChanged();
						listView.onUpRefreshComplete();
						isLoadMore = false;
						break;
					case 7:
						int emailuserinfo = (Integer) msg.obj;
						emailInfo = mEmailArrayList.get(emailuserinfo);
						toUserInfo();
						break;
					// 删除邮件失败
					case 8:
						StaticString.closeLoading(mProgressDialog);
						// Reuses the builder from creatDialog with the failDesc that the delete
						// thread set before posting 8.
						showDialog.setMessage(failDesc);
						showDialog.show();
						break;
					// 删除邮件成功
					case 9:
						Log.e("", "deleteemail  " + mEmailArrayList.size());
						// ArrayList.remove(Object) drops the first element equal to emailToDelete,
						// leaving the others in order.
						mEmailArrayList.remove(emailToDelete);
						Log.e("", "deleteemail  " + mEmailArrayList.size());
						emailAdapter.setData(mEmailArrayList);						
						emailAdapter.notifyDataSetChanged();
						StaticString.closeLoading(mProgressDialog);
						break;
					case 11:
						// As in message 1, the page and the loading flags are restored so that the
						// reload after the new login runs.
						mCurrentPage = mPrePage;
						isDownRefreshing = false;
						isLoadMore = false;
						StaticString.closeLoading(mProgressDialog);
						listView.onRefreshComplete();
						goLogin();
						break;

					default:
						break;


					}
					StaticString.closeLoading(mProgressDialog);
					// Receives the current page and the last known total, so the buttons match the
					// state after this message.
					pageButton.Button_select(mCurrentPage, mPageTotal, preView,
							nextView, firstPage, lastPage);
					
				}
			}
		};
		new EmailThread().start();
	}

	protected void goLogin() {
		Intent i = new Intent();
		i.setClass(EmailList.this, LoginActivity.class);
		// 110 is the value of "fanhui" that MyBroadcastReciver checks to know this login was
		// started here.
		i.putExtra("fanhui", 110);
		isloginagain = true;		
		if (isok) {
			StaticString.myStartActivity(i, EmailList.this, false);
		}else {
			StaticString.myStartActivity(i, EmailList.this, true);			
		}
	}

	protected void toUserInfo() {
	}

	/**
	 * Loads a page for the first screen and for page buttons; since neither isDownRefreshing nor
	 * isLoadMore is set, success posts message 0.
	 */
	private class EmailThread extends Thread {
		private JSONObject result;

		@Override
		public void run() {
			getDate(result);
		}
	}
	/**
	 * Builds one dialog with an OK button that only dismisses it; message 8 sets a new text on it
	 * each time.
	 */
	private void creatDialog() {
		showDialog = new AlertDialog.Builder(EmailList.this);
		showDialog.setIcon(R.drawable.title);
		showDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		showDialog.create();
	}

	/**
	 * Runs on a worker thread and reads mEmailType, mCurrentPage and mPath. Its results go only
	 * into fields and a handler message, never into views, and the parameter is not read.
	 */
	public void getDate(JSONObject result) {
		try {
			JSONObject object = lc.requestEmailList("new".equals(mEmailType) ? REQ_TYPE_UNREAD_EMAIL_LIST : REQ_TYPE_EMAIL_LIST, mEmailType, mCurrentPage, mPath);
			// A result of "100" goes to message 11, the login path, before the data is checked,
			// and skips the page update entirely.
			if ("100".equals(object.optString("result"))) {
				failDesc = object.optString("exception_desc");
				mHandler.sendEmptyMessage(11);
				return;
			}
			// Reading "data" here means a response without that array goes to the JSONException
			// branch and so to message 1.
			Log.e("", "email youjian " + object.getJSONArray("data"));
			// Any result other than 1 becomes a WSError, and below that becomes message 1.
			if (object.optInt("result") != 1) {
				throw new WSError("data wrong", 1);
			}
			JSONArray jsonArray = object.getJSONArray("data");
			mEmailArrayListMore = new ArrayList<EmailBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				EmailBean emailBean = new EmailBean();
				emailBean.setTitle(jsonObject.optString("title"));
				emailBean.setNum(jsonObject.optInt("num"));
				emailBean.setSender(jsonObject.optString("owner"));
				emailBean.setSendTime(jsonObject.optString("time"));
				emailBean.setIconURL(jsonObject.optString("headIMG"));
				emailBean.setFilename(jsonObject.optString("value"));
				emailBean.setPath(jsonObject.optString("path"));
				mEmailArrayListMore.add(emailBean);
			}
			JSONObject pageObject = object.getJSONObject("pageinfo");
			int totalrecord = pageObject.optInt("totalrecord");
			int pagesize = pageObject.optInt("pagesize");
			Log.e("--------------->", pagesize + "");
			if ("new".equals(mEmailType)) {
				mPageTotal = totalrecord;
			} else {
				// Rounds up: totalrecord 45 with pagesize 10 gives 4 + 1 = 5 pages, while 40 gives
				// 4. A pagesize of 0 raises ArithmeticException, which neither catch handles.
				mPageTotal = totalrecord % pagesize == 0 ? totalrecord
						/ pagesize : totalrecord / pagesize + 1;
			}
			// The last page is reached when the current page equals the total, e.g. page 5 of 5;
			// this stops onScrollEnd.
			if (mPageTotal == mCurrentPage)
				isEnd = true;
			else {
				isEnd = false;
			}
		} catch (WSError wsError) {
			mWSError = wsError;
		} catch(JSONException e){
			mWSError = new WSError(e.getMessage(), 1);
		}
		// The source of the load decides the message. An empty total gives message 2. A pull
		// refresh sends 3, which replaces the list, and a scroll load sends 6, which appends to it.
		// A page-button load sends 0, which shows that page alone. Each does so on the UI thread.
		if (mWSError == null) {
			if (mPageTotal == 0) {
				mHandler.sendEmptyMessage(2);
			} else {
				if (isDownRefreshing) {
					mHandler.sendEmptyMessage(3);
				} else {
					if (isLoadMore) {
						mHandler.sendEmptyMessage(6);
					} else
						mHandler.sendEmptyMessage(0);
				}
			}
		} else {
			mHandler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 加载的内容
	 */
	public void initView() {
		// Reads the folder's type, path and title from the launching Intent and shows the loading
		// dialog that the first load's message later closes.
		back = (ImageView) this.findViewById(R.id.mit_id_title_change_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EmailList.this.finish();
			}
		});
		preView = (TextView) findViewById(R.id.tPrePage);
		showPage = (TextView) findViewById(R.id.tShowPage);
		nextView = (TextView) findViewById(R.id.tNextPage);
		firstPage = (TextView) findViewById(R.id.tFirstPage);		
		lastPage = (TextView) findViewById(R.id.tlastPage);
		emailBoxNull = (TextView) findViewById(R.id.refreshemail);		

		ImageView back = (ImageView) findViewById(R.id.mit_id_title_change_back);

		// mEmailType picks the request code, the page-count rule in getDate and the type in
		// getType.
		mEmailType = getIntent().getStringExtra("type");
		mPath = getIntent().getStringExtra("path");

		TextView title = (TextView) findViewById(R.id.mit_id_title_change_info);
		TextView submit = (TextView) findViewById(R.id.mit_id_title_change_right);
		submit.setVisibility(View.INVISIBLE);
		title.setText(this.getIntent().getStringExtra("title"));
		mProgressDialog = new LoadingData(this);
		mProgressDialog.show();
	}

	public void myClick(View target) throws JSONException, ParseException,
			IOException {
		toButton(target);
	}

	/**
	 * 控制页码的显示
	 */
	private void toButton(View target) {
		switch (target.getId()) {
		case R.id.btnBack:
			EmailList.this.finish();
			break;
		case R.id.tPrePage:
			mProgressDialog.show();
			// The page before the move is saved so that message 1 or 11 can restore it.
			mPrePage = mCurrentPage;
			// On page 1, Previous still reloads page 1.
			if (mCurrentPage > 1)
				mCurrentPage--;
			new EmailThread().start();
			break;
		case R.id.tNextPage:
			mProgressDialog.show();
			mPrePage = mCurrentPage;
			mCurrentPage++;
			new EmailThread().start();
			break;
		case R.id.tFirstPage:
			mProgressDialog.show();
			mPrePage = mCurrentPage;
			mCurrentPage = 1;
			new EmailThread().start();
			break;
		case R.id.tlastPage:
			mProgressDialog.show();
			mPrePage = mCurrentPage;
			// Jumps to the total from the last successful load.
			mCurrentPage = mPageTotal;
			new EmailThread().start();
			break;
		}
	}

	/**
	 * Opens one email, passing the bean, its number and a type. The type is mPath when the Intent
	 * gave one, otherwise the code from getType.
	 */
	private void toEmail(EmailBean b) {

		Intent intent = new Intent(this, Email.class);
		intent.putExtra("email", b);
		intent.putExtra("num", b.getNum());
		if (mPath == null) {
			intent.putExtra("type", getType());
		} else {
			intent.putExtra("type", mPath);
		}
		StaticString.myStartActivity(intent, this, false);

	}

	/**
	 * Maps the list type to a short code; "receive" and "new" both give "r", and any other value
	 * gives null.
	 */
	private String getType() {
		String type = null;
		if ("receive".equals(mEmailType) || "new".equals(mEmailType)) {
			type = "r";
		} else if ("send".equals(mEmailType)) {
			type = "s";
		} else if ("deleted".equals(mEmailType)) {
			type = "d";
		} else if ("custom".equals(mEmailType)) {
			type = "2";
		}
		return type;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {        
		// Back finishes the activity, and the key is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		EmailList.this.finish();
	}

	private void deleteEmail() {
		mProgressDialog.show();
		// No page changes here, so a message 11 that restores mPrePage keeps the page shown.
		mPrePage = mCurrentPage;

		// "100" leads to login (11), "1" to removal from the list (9), anything else to the error
		// dialog (8) with exception_desc. A WSError also gives 8, with its message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject result;
				try {
					result = lc.deleteEmail(emailToDelete.getPath(), emailToDelete.getFilename());
					Log.e("", "nicheng aa " + result.toString());
					String resultcode = result.optString("result");
					if ("100".equals(resultcode)) {
						failDesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(11);
					} else if ("1".equals(resultcode)) {
						mHandler.sendEmptyMessage(9);
					} else {
						failDesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(8);
					}
				} catch (WSError e) {
					e.printStackTrace();
					failDesc = e.getMessage();
					mHandler.sendEmptyMessage(8);
				}
			}
		}).start();
	}

	/**
	 * Only the OK button calls deleteEmail; Cancel just closes the dialog.
	 */
	private void deleteEmailDialog() {
		new AlertDialog.Builder(this).setIcon(R.drawable.title)
				.setTitle("确定要删除这封邮件吗？")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deleteEmail();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	@Override
	public void onScrollEnd() {
		// Loads the next page only when no load is running and the last page has not been reached;
		// on failure message 1 rolls mCurrentPage back.
		if (!isDownRefreshing && !isEnd && !isLoadMore) {
			isLoadMore = true;
			listView.addFoot();
			mPrePage = mCurrentPage;
			mCurrentPage++;
			new Thread(new Runnable() {
				JSONObject result;

				@Override
				public void run() {
					getDate(result);
				}
			}).start();
		}
	}

	@Override
	public void onRefresh() {
		// Reloads from page 1 and posts message 3, which replaces the list. The guard ignores a
		// pull while another load runs, including a call from the receiver after login.
		if (!isLoadMore && !isDownRefreshing) {
			mPrePage = mCurrentPage;
			mCurrentPage = 1;
			isDownRefreshing = true;
			new Thread(new Runnable() {
				JSONObject result;

				@Override
				public void run() {
					getDate(result);
				}
			}).start();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The flag lives in StaticString and is cleared here. When it is set, emailInfo, the email
		// last opened through message 5, is dropped from the list.
		if (StaticString.emailIsDelete) {
			mEmailArrayList.remove(emailInfo);
			emailAdapter.setData(mEmailArrayList);
			emailAdapter.notifyDataSetChanged();
			StaticString.emailIsDelete = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(myBroadcastReciver);
	}

	/**
	 * Handles only the broadcast from a login started with fanhui 110. An "aaaa" extra of 0 closes
	 * this screen, and any other value reloads page 1.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("cn.abel.action.broadcast")) {
				int fanhui = intent.getIntExtra("fanhui", 0);
				int loginResult = intent.getIntExtra("aaaa", 0);
				if (fanhui == 110) {
					if (loginResult == 0) {
						Log.e("", "resultcode fanhui" + fanhui);
						finish();
					} else {
						onRefresh();
					}
				}
				Log.e("", "resultcode " + fanhui);
			}
		}

	}

}
