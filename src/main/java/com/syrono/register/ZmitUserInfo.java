/*
 * Shows a user profile. onResume starts a background thread that fetches the user's record through
 * LogicProxy, stores the parsed values in activity fields and posts a numeric code to mHandler,
 * which fills the views or shows an error on the UI thread. The friend and blacklist actions in
 * the popup menu run their own threads, flip isFriend or isBlack on success, and report through
 * codes 6, 8 or 9 on the same handler. A pull-down refresh reuses getData with isDownrefresh set,
 * so its results arrive as codes 4 or 5 and the refresh header is closed. failDesc, mWSError and
 * lc are shared between the worker threads and the handler.
 */
package com.syrono.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.syrono.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrono.laywer.ZmitSendEmail;
import com.syrono.util.LoadingData;
import com.syrono.util.LogicProxy;
import com.syrono.util.MBaseActivity;
import com.syrono.util.StaticString;
import com.syrono.util.TipsFactory;
import com.syrono.util.WSError;
import com.syrono.view.CircleImageView2;
import com.syrono.view.JiaYeRefreshableView;
import com.syrono.view.PopWindowTest1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人基本资料
 */
public class ZmitUserInfo extends MBaseActivity implements
		JiaYeRefreshableView.JiaYeRefreshListener {

	// 标题栏按钮
	private TextView titleInfo;
	private ImageView titleBack;
	private ImageView titleRight;
	private TipsFactory tipsFactory;

	// 下拉控件
	private JiaYeRefreshableView mRefreshableView;

	// PopWindow
	private PopWindowTest1 menuWindow;
	/**
	 * Overlay made visible while the manage popup is open; every popup item that closes the popup
	 * also hides it again.
	 */
	private LinearLayout frameLayout;
	/**
	 * Both flags start from the profile's isfriend and isblack values and are updated by the
	 * action threads. They are passed to PopWindowTest1 and decide whether a tap deletes or adds.
	 */
	private boolean isFriend;
	private boolean isBlack;

	// 自身username
	private String myname;

	// 对方username
	private String username;
	private String nickname;

	private String num_userid;
	/**
	 * Numeric id taken from the profile response; deleteFriend and deletFromBlack send it, while
	 * addFriend and sendToBalck send username instead.
	 */
	private String numeral_userId;

	// 对方头像
	private String usericon;
	/**
	 * Also copied into StaticString.head_image_url and StaticString.user_image_url when the
	 * profile loads.
	 */
	private String headimaurl;
	private String shenfen;
	private String money;
	private String usemoney;
	/**
	 * loginnum and the first part of experiencenum come from optInt, so a missing key shows as
	 * "0".
	 */
	private String loginnum;
	private String postarticlenum;
	private String experiencenum;
	private String instructiontext;

	// 各个数据控件
	private CircleImageView2 userIcon;
	private TextView nickNameIcon;
	private TextView luntanNickName;
	private TextView ShenFen;
	private TextView Money;
	private TextView canUseMoney;
	private TextView loginNum;
	private TextView postArticleNum;
	private TextView experienceNum;
	private TextView instruction;

	private TextView userinfoBlack;
	private TextView userinfoFriend;

	private AlertDialog.Builder showDialog;
	private LoadingData progressDialog;

	// SharedPreferences
	private SharedPreferences SP;

	/* picture */
	private ImageLoader imageLoader;// 有关照片的加载
	private DisplayImageOptions options;
	private Handler mHandler;
	private String tag = "ZmitUserInfo";
	/**
	 * Set by onRefresh so that getData's outcome maps to codes 4 or 5 instead of 0 or 1; handler
	 * cases 4 and 5 clear it again.
	 */
	private boolean isDownrefresh = false;
	private LogicProxy lc = null;
	/**
	 * Non-null after getData catches an error, which selects the failure code; case 1 resets it to
	 * null.
	 */
	private WSError mWSError = null;
	/**
	 * Text handed from worker threads to the handler for dialogs and toasts; on code 9 it holds a
	 * success message, not an error.
	 */
	private String failDesc = "fail";
	/**
	 * First object of the response's data array; the profile fields are read from it.
	 */
	private JSONObject inf = null;
	/**
	 * Lines of the zaixzt value, split on newline characters.
	 */
	private String[] ztArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_layout_user_info);
		setNeedBackGesture(true);

		// Binds every view and listener; it must run before titleInfo and nickNameIcon are used
		// below.
		getView();

		imageLoader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageOnLoading(R.drawable.user_iamge)
				.showImageOnFail(R.drawable.user_iamge).build();

		// The handler has to exist before any worker thread posts to it; getData first runs from
		// onResume, which comes after onCreate.
		creatHandler();
		creatDialog();

		// Own login state comes from the private "login" preferences; a null username means the
		// viewer is not logged in.
		SP = getSharedPreferences("login", MODE_PRIVATE);
		myname = SP.getString("username", null);
		StaticString.isLogin = SP.getBoolean("isLogin", false);

		Intent intent = getIntent();
		// The launching intent must carry extras; userName is the profile to load, and userIconUrl
		// is later forwarded to the edit screen.
		Bundle bundle = intent.getExtras();
		username = bundle.getString("userName");
		usericon = bundle.getString("userIconUrl");
		num_userid = bundle.getString("num_userid");

		titleInfo.setText(R.string.zmit_userinfo_title);

		// Logged in, the right button edits one's own profile or opens the manage popup for others.
		if (StaticString.isLogin != true) {
			titleRight.setVisibility(View.INVISIBLE);
		} else {
			titleRight.setVisibility(View.VISIBLE);
		}

		// Viewing one's own profile swaps the right button to the edit icon; the click listener
		// repeats this comparison.
		if (myname != null && username != null && myname.equals(username)) {
			titleRight.setImageResource(R.drawable.zmit_email_write);
		}

		// Shows the username at once, before the network load fills the other fields.
		nickNameIcon.setText(username);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the profile is fetched again whenever the activity returns to
		// the foreground, for example after ZmitUserInfoChange closes.
		getData();
	}

	private void creatDialog() {

		// One builder is reused by codes 1, 8, 9 and 10, each calling setMessage before show.
		showDialog = new AlertDialog.Builder(this);
		showDialog.setIcon(R.drawable.title);
		showDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {// 点击确定
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		showDialog.create();

		// The loading dialog opened here is dismissed by the first message. progressDialog is a
		// separate dialog used by the action messages.
		progressDialog = new LoadingData(this);
		tipsFactory = TipsFactory.getInstance();
		tipsFactory.showLoadingDialog(this);
	}

	private void getData() {
		// The network call runs off the UI thread; its results reach the views only through
		// mHandler.
		new Thread(new Runnable() {
			public void run() {
				lc = new LogicProxy();
				try {
					JSONObject result = lc.requestUserInfo(0, username);
					String resultcode = result.optString("result");
					// "100" goes to code 6 (message plus login screen), "7" to code 7
					// (user-not-found dialog that closes the activity), "1" is parsed, and
					// anything else goes to code 10. The early returns skip the success and
					// failure dispatch at the end.
					if ("100".equals(resultcode)) {
						failDesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(6);
						return;
					} else if ("7".equals(resultcode)) {
						failDesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(7);
						return;
					} else if ("1".equals(resultcode)) {
						String dataString = result.optString("data");
						// data is a JSON array in string form and only its first element is used;
						// an empty array throws JSONException, which is caught below.
						JSONArray jsonarr = new JSONArray(dataString);
						inf = jsonarr.getJSONObject(0);
						// getString throws if zaixzt is absent, so the whole load then takes the
						// JSON error path.
						ztArray = inf.getString("zaixzt").split("\n");

						if (inf.optString("nickname") == null) {
							nickname = username;
						} else {
							nickname = inf.optString("nickname");
						}
						headimaurl = inf.optString("headimgURL");
						StaticString.head_image_url = headimaurl;
						StaticString.user_image_url = headimaurl;
						shenfen = inf.optString("shenf");
						money = inf.optString("weib");
						usemoney = inf.optString("keyongwb");
						// Example: numlogins 12 gives "12".
						loginnum = inf.optInt("numlogins") + "";
						postarticlenum = inf.optString("numposts");
						// Example: jingyz 150 and jingyjb "Lv3" give "150(Lv3)".
						experiencenum = inf.optInt("jingyz") + "("
								+ inf.optString("jingyjb") + ")";
						instructiontext = inf.optString("shuomd");
						numeral_userId = inf.optString("numeral_user_id");

						// Only the string "1" counts as true; any other value, including a missing
						// key, gives false.
						if ("1".equals(inf.optString("isfriend"))) {
							isFriend = true;
						} else {
							isFriend = false;
						}
						if ("1".equals(inf.optString("isblack"))) {
							isBlack = true;
						} else {
							isBlack = false;
						}
					} else {
						failDesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(10);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A JSON error is wrapped in a WSError so both kinds of failure share the same
					// path and message.
					mWSError = new WSError(e.getMessage(), 1);
					failDesc = mWSError.getMessage();
				} catch (WSError e) {
					e.printStackTrace();
					mWSError = e;
					failDesc = mWSError.getMessage();
				}

				// Example: a refresh that parsed cleanly sends 4, while a first load that threw
				// sends 1.
				if (mWSError == null) {
					if (isDownrefresh) {
						mHandler.sendEmptyMessage(4);
					} else {
						mHandler.sendEmptyMessage(0);
					}
				} else {
					if (isDownrefresh) {
						mHandler.sendEmptyMessage(5);
					} else {
						mHandler.sendEmptyMessage(1);
					}
				}
			}
		}).start();
	}

	private void creatHandler() {
		// dispatchMessage is overridden instead of handleMessage; the switch runs after the normal
		// dispatch.
		mHandler = new Handler() {
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				// Once the activity is finishing, no dialogs or toasts are shown for late results.
				if (!isFinishing()) {
					// Every code closes the loading dialog that creatDialog opened.
					tipsFactory.dismissLoadingDialog();
					switch (msg.what) {
					case 0:
						setTextData();
						break;
					case 1:
						Toast.makeText(ZmitUserInfo.this, R.string.net_bad,
								Toast.LENGTH_LONG).show();
						// Code 1 follows a failed first load: toast, close the action dialog, then
						// show the error text.
						StaticString.closeLoading(progressDialog);
						showDialog.setMessage(failDesc);
						showDialog.show();
						mWSError = null;
						break;
					case 2:
						Toast.makeText(ZmitUserInfo.this, "图片下载失败",
								Toast.LENGTH_LONG).show();
						break;

					case 4:
						setTextData();
						mRefreshableView.finishRefresh();
						isDownrefresh = false;
						break;

					case 5:
						mRefreshableView.finishRefresh();
						isDownrefresh = false;
						Toast.makeText(ZmitUserInfo.this, failDesc,
								Toast.LENGTH_SHORT).show();
						break;

					// Code 6 follows result "100" from any request: the server's message is shown
					// and LoginActivity is started.
					case 6:
						StaticString.closeLoading(progressDialog);
						new AlertDialog.Builder(ZmitUserInfo.this)
								.setIcon(R.drawable.title)
								.setTitle("个人信息")
								.setMessage(failDesc)
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create().show();
						Intent i = new Intent();
						i.setClass(ZmitUserInfo.this, LoginActivity.class);
						i.putExtra("postcontent", 12345);
						StaticString.myStartActivity(i, ZmitUserInfo.this, true);
						break;

					case 7:
						StaticString.closeLoading(progressDialog);
						// The only button here finishes the activity, since there is no profile to
						// show.
						new AlertDialog.Builder(ZmitUserInfo.this)
								.setIcon(R.drawable.title)
								.setTitle("该用户不存在")
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												ZmitUserInfo.this.finish();
											}
										}).create().show();
						break;

					case 8:
						StaticString.closeLoading(progressDialog);
						showDialog.setMessage(failDesc);
						showDialog.show();
						mWSError = null;
						break;

					// Code 9 follows a successful friend or blacklist action; failDesc then holds
					// the success text.
					case 9:
						showDialog.setMessage(failDesc);
						showDialog.show();
						StaticString.closeLoading(progressDialog);
						break;

					case 10:
						StaticString.closeLoading(progressDialog);
						showDialog.setMessage(failDesc);
						showDialog.show();
						break;
					}
				}
			};
		};
	}

	protected void setTextData() {
		// Shows the user_iamge placeholder while loading and when the download fails.
		imageLoader.displayImage(headimaurl, userIcon, options);
		luntanNickName.setText(nickname);
		// Publishes the loaded nickname globally through StaticString.
		StaticString.nickname = nickname;
		ShenFen.setText(shenfen);
		Money.setText(money);
		canUseMoney.setText(usemoney);
		loginNum.setText(loginnum);
		postArticleNum.setText(postarticlenum);
		experienceNum.setText(experiencenum);
		instruction.setText(instructiontext);
	}

	private void getView() {
		mRefreshableView = (JiaYeRefreshableView) findViewById(R.id.refresh_root);
		// Pull-down gestures call back into onRefresh.
		mRefreshableView.setRefreshListener(this);

		titleInfo = (TextView) findViewById(R.id.mit_id_title_info);
		titleRight = (ImageView) findViewById(R.id.mit_id_title_right);
		userIcon = (CircleImageView2) findViewById(R.id.mit_id_user_info_ima_phone);

		frameLayout = (LinearLayout) findViewById(R.id.mit_id_info_above);

		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myname != null && myname.equals(username)) {
					Intent userinfo = new Intent();
					userinfo.setClass(ZmitUserInfo.this,
							ZmitUserInfoChange.class);
					// Passes usericon from the launching intent, not the headimaurl loaded from
					// the server.
					userinfo.putExtra("nickName", nickname);
					userinfo.putExtra("userIcon", usericon);
					StaticString.myStartActivity(userinfo, ZmitUserInfo.this, false);
				} else {
					frameLayout.setVisibility(View.VISIBLE);
					// A new popup is built on each click, so it reflects isFriend and isBlack as
					// they stand at that moment.
					menuWindow = new PopWindowTest1(ZmitUserInfo.this,
							itemsOnClick, frameLayout, isFriend, isBlack);
					menuWindow
							.showAtLocation(
									(View) ZmitUserInfo.this
											.findViewById(R.id.mit_id_framelayout),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});

		titleBack = (ImageView) findViewById(R.id.mit_id_title_back);
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		nickNameIcon = (TextView) findViewById(R.id.mit_id_userinfo_nick_username);
		luntanNickName = (TextView) findViewById(R.id.mit_id_userinfo_luntan_nickname);
		ShenFen = (TextView) findViewById(R.id.mit_id_userinfo_shenfen);
		Money = (TextView) findViewById(R.id.mit_id_userinfo_moneynum);
		canUseMoney = (TextView) findViewById(R.id.mit_id_userinfo_use_moneynum);
		loginNum = (TextView) findViewById(R.id.mit_id_userinfo_login_num);
		postArticleNum = (TextView) findViewById(R.id.mit_id_userinfo_post_article_num);
		experienceNum = (TextView) findViewById(R.id.mit_id_userinfo_experience_num);
		instruction = (TextView) findViewById(R.id.mit_id_userinfo_instruction_info);
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Tapping the overlay itself closes the popup without any action.
			case R.id.mit_id_info_above:
				frameLayout.setVisibility(View.GONE);
				menuWindow.dismiss();
				break;

			case R.id.mit_id_delete_friend:
				frameLayout.setVisibility(View.GONE);
				menuWindow.dismiss();
				// progressDialog is shown before the thread starts and is closed by handler codes
				// 6, 8 or 9.
				progressDialog.show();
				if (isFriend) {
					deleteFriend();
				} else {
					addFriend();
				}
				break;

			// Opening the message screen needs no progress dialog because no request is made here.
			case R.id.mit_id_send_email:
				sendEmail();
				frameLayout.setVisibility(View.GONE);
				menuWindow.dismiss();
				break;

			case R.id.mit_id_send_blackname:
				frameLayout.setVisibility(View.GONE);
				menuWindow.dismiss();
				progressDialog.show();
				if (isBlack) {
					deletFromBlack();
				} else {
					sendToBalck();
				}
				break;

			case R.id.mit_id_manager_cancel:
				menuWindow.dismiss();
				frameLayout.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};

	private void deletFromBlack() {
		new Thread(new Runnable() {
			public void run() {
				lc = new LogicProxy();
				try {
					// numeral_userId is only set after getData succeeds, so this request depends
					// on a completed profile load.
					JSONObject result = lc.deleteFromBlack(myname, numeral_userId);
					Log.e(tag, "从黑名单中删除好友：" + result.toString());
					String resultcode = result.optString("result");
					if("100".equals(resultcode)){
						failDesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(6);
					}else if("1".equals(resultcode)){
						failDesc = "移除黑名单成功";
						isBlack = false;
						mHandler.sendEmptyMessage(9);
					}else{
						failDesc = result.optString("exception_desc");
						// On a non-success result the flag goes back to true, the state before the
						// removal attempt.
						isBlack = true;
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

	private void addFriend() {
		new Thread(new Runnable() {
			public void run() {
				lc = new LogicProxy();
				try {
					// Adding sends username, while deleting sends numeral_userId.
					JSONObject result = lc.addFriend(myname, username);
					String resultcode = result.optString("result");
					if("100".equals(resultcode)){
						failDesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(6);
					}else if("1".equals(resultcode)){
						failDesc = "添加好友成功";
						isFriend = true;
						mHandler.sendEmptyMessage(9);
					}else{
						failDesc = result.optString("exception_desc");
						Log.e(tag, "nichengaaaaa " + failDesc.toString());
						// A failed add leaves the user marked as not a friend.
						isFriend = false;
						mHandler.sendEmptyMessage(8);
					}
				} catch (WSError e) {
					e.printStackTrace();
					failDesc = e.getMessage();
					Log.e(tag, "nichengaaaaa " + failDesc.toString());
					mHandler.sendEmptyMessage(8);
				}
			}
		}).start();
	}

	/**
	 * 拉入黑名单
	 */
	protected void sendToBalck() {
		new Thread(new Runnable() {
			public void run() {
				lc = new LogicProxy();
				try {
					// Blacklisting sends username; removal in deletFromBlack sends numeral_userId.
					JSONObject result = lc.sendBlackList(myname, username);
					Log.e(tag, "加入黑名单:" + result.toString());
					String resultcode = result.optString("result");
					if("100".equals(resultcode)){
						failDesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(6);
					}else if("1".equals(resultcode)){
						failDesc = "拉入黑名单成功";
						isBlack = true;
						mHandler.sendEmptyMessage(9);
					}else{
						failDesc = result.optString("exception_desc");
						// A failed blacklist attempt keeps the user marked as not blacklisted.
						isBlack = false;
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
	 * 站内信
	 */
	protected void sendEmail() {
		Intent intent = new Intent();
		intent.setClass(ZmitUserInfo.this, ZmitSendEmail.class);
		// The message screen is opened in "userinfo" mode with the viewed username as friendID.
		intent.putExtra("type", "userinfo");
		intent.putExtra("friendID", username);
		StaticString.myStartActivity(intent, this, false);
	}

	/**
	 * 删除好友
	 */
	protected void deleteFriend() {
		new Thread(new Runnable() {
			public void run() {
				lc = new LogicProxy();
				try {
					// Same result-code mapping as the other actions: "100" goes to code 6, "1" to
					// code 9, and anything else to code 8.
					JSONObject result = lc.deleteFriend(myname, numeral_userId);
					Log.e("", "nicheng aa " + result.toString());
					
					String resultcode = result.optString("result");
					if("100".equals(resultcode)){
						failDesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(6);
					}else if("1".equals(resultcode)){
						failDesc = "删除好友成功";
						isFriend = false;
						mHandler.sendEmptyMessage(9);
					}else{
						failDesc = result.optString("exception_desc");
						// A failed delete keeps the user marked as a friend.
						isFriend = true;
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		this.finish();
	}

	@Override
	public void onRefresh(JiaYeRefreshableView view) {
		// The flag must be set before getData starts so that its thread picks codes 4 and 5.
		isDownrefresh = true;
		getData();
	}

}
