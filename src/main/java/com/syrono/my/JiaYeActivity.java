/*
 * Drives the personal-centre screen: it shows the user's name, avatar, login count, last login
 * time and the time elapsed since then, and routes each tapped entry to another screen, or to
 * LoginActivity when no one is logged in. loadData fetches profile data through LogicProxy on a
 * worker thread, copies it into StaticString and the "login" preferences, and signals homeHandler,
 * which redraws the views through changeStatus on the UI thread. Pull-to-refresh repeats that
 * fetch, and logout runs its server call the same way. Display decisions read StaticString, so
 * state set by other screens shows up on the next redraw.
 */
package com.syrono.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrono.laywer.ImLawyerActivity;
import com.syrono.laywer.LaywerJoinActivity;
import com.syrono.online.OnlineTalkActivity;
import com.syrono.register.LoginActivity;
import com.syrono.register.ZmitUserInfo;
import com.syrono.register.ZmitUserInfoChange;
import com.syrono.util.LoadingData;
import com.syrono.util.LogicProxy;
import com.syrono.util.StaticString;
import com.syrono.chat.common.SystemUtil;
import com.syrono.util.ToastUtil;
import com.syrono.util.WSError;
import com.syrono.view.CircleImageView2;
import com.syrono.view.JiaYeRefreshableView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 *
 */
public class JiaYeActivity extends Activity implements View.OnClickListener,
		JiaYeRefreshableView.JiaYeRefreshListener {
	/**
	 * Preferences file "login": its "loginTime" entry feeds both time labels, and logout resets
	 * its "isLogin", "username" and "password" entries.
	 */
	public SharedPreferences sp;
	/**
	 * A single editor, reused by loadData on its worker thread to commit the fetched login time.
	 */
	public SharedPreferences.Editor edit;
	private LoadingData loadingData;
	private TextView titleTextView;
	private Button settingButton;
	private JiaYeRefreshableView mRefreshableView;
	/**
	 * Performs the profile and logout requests, which are called only from worker threads here.
	 */
	private LogicProxy logicProxy = new LogicProxy();
	private CircleImageView2 usernameIcon;
	/**
	 * Memory and disk caching are both off, so each changeStatus call loads the avatar afresh,
	 * with user_iamge shown while it loads and when it fails.
	 */
	private DisplayImageOptions defaultDisplayImageOptions;
	private ImageLoader loader;
	// 是否下拉刷新
	private boolean isDownrefresh;
	private Button exitButton;
	private TextView loginTv, nameTv, loginNumTv, keepTimeTv, startTimeTv;
	private RelativeLayout nameRela;
	private RelativeLayout collect;// 我的收藏
	private RelativeLayout article;// 投稿
	private RelativeLayout myinfo;// 我的回复
	private RelativeLayout question;// 我的咨询
	private RelativeLayout ecently;// 最近浏览
	private RelativeLayout other;// 其它登录
	private RelativeLayout email;
	private LinearLayout ll_myinfo;// 回复
	private LinearLayout ll_question;// 咨询
	private Button imLaywer;// 我的法律服务
	private LinearLayout bottomLinear;

	/**
	 * The name sent with the profile request. onResume and loadData refresh it from
	 * StaticString.user_name, and a successful reply replaces it with the server's UTMPUSERID.
	 */
	private String username;
	/**
	 * Text handed from a worker thread to homeHandler: a failure description for messages 2, 3 and
	 * 5. It is written before the message is sent, so the handler reads the value for that
	 * request.
	 */
	private String dialogTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_jiaye);
		// The views must be bound before isLogin, because its immediate changeStatus call writes
		// to them.
		initView();
		isLogin();
	}

	/**
	 * Also creates sp and edit, which setLoginTime, setRemainTime and loadData rely on.
	 */
	private void initView() {
		loadingData = new LoadingData(this);
		sp = getSharedPreferences("login", MODE_PRIVATE);
		edit = sp.edit();
		titleTextView = (TextView) findViewById(R.id.syrono_title);
		titleTextView.setBackground(null);
		titleTextView.setText("个人中心");
		settingButton = (Button) findViewById(R.id.syrono_setting);
		settingButton.setVisibility(Button.VISIBLE);
		mRefreshableView = (JiaYeRefreshableView) findViewById(R.id.refresh_root);
		usernameIcon = (CircleImageView2) findViewById(R.id.jiaye_icon);
		loginTv = (TextView) findViewById(R.id.clickLogin);
		nameRela = (RelativeLayout) findViewById(R.id.name_rela);
		nameTv = (TextView) findViewById(R.id.newjiayename);
		loginNumTv = (TextView) findViewById(R.id.loginNum);
		keepTimeTv = (TextView) findViewById(R.id.keepTime);
		startTimeTv = (TextView) findViewById(R.id.startTime);
		imLaywer = (Button) findViewById(R.id.imLaywer);
		ll_myinfo = (LinearLayout) findViewById(R.id.ll_myinfo);
		ll_question = (LinearLayout) findViewById(R.id.ll_question);
		collect = (RelativeLayout) findViewById(R.id.collect);
		article = (RelativeLayout) findViewById(R.id.article);
		myinfo = (RelativeLayout) findViewById(R.id.myinfo);
		question = (RelativeLayout) findViewById(R.id.question);
		ecently = (RelativeLayout) findViewById(R.id.ecently);
		other = (RelativeLayout) findViewById(R.id.other);
		email = (RelativeLayout) findViewById(R.id.email);
		bottomLinear = (LinearLayout) findViewById(R.id.jiaye_bottom);
		exitButton = (Button) findViewById(R.id.exit);
		loader = ImageLoader.getInstance();
		defaultDisplayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisk(false)
				.showImageOnLoading(R.drawable.user_iamge)
				.showImageOnFail(R.drawable.user_iamge).build();
		// 设置监听器
		settingButton.setOnClickListener(this);
		// The activity is the refresh listener, so a pull calls onRefresh below.
		mRefreshableView.setRefreshListener(this);
		usernameIcon.setOnClickListener(this);
		loginTv.setOnClickListener(this);
		nameRela.setOnClickListener(this);
		collect.setOnClickListener(this);
		article.setOnClickListener(this);
		myinfo.setOnClickListener(this);
		question.setOnClickListener(this);
		ecently.setOnClickListener(this);
		other.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		email.setOnClickListener(this);
		imLaywer.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		Log.e("jiaye", "onResume");
		// The name is read again here because a login screen may have changed StaticString while
		// this activity was paused.
		username = StaticString.user_name;
		// finishRefresh is called for a refresh still marked active; the flag itself is not
		// cleared here.
		if (isDownrefresh) {
			mRefreshableView.finishRefresh();
		}
		super.onResume();
	}

	@Override
	protected void onRestart() {
		// Returning to this screen, for example from LoginActivity, reloads the profile data and
		// redraws.
		super.onRestart();
		isLogin();
	}

	private void isLogin() {

		if (StaticString.isLogin) {
			Log.e("jiaye", "thread");
		} 
			// The thread is started whether or not StaticString.isLogin is set; the check above
			// only logs. loadData starts its own thread, so this outer one ends right after.
			new Thread() {
				public void run() {
					loadData();
					super.run();
				}
			}.start();
		
		// This runs at once with the current static state. homeHandler calls it again when
		// loadData reports back with message 0, 2 or 5.
		changeStatus();
	}

	/**
	 * 刷新界面
	 */
	public void changeStatus() {
		// Must run on the UI thread, since it writes to views; it is called from isLogin in
		// onCreate and onRestart, and from homeHandler.
		if (StaticString.isLogin) {// 已登录
			loginTv.setVisibility(View.GONE);
			nameRela.setVisibility(View.VISIBLE);
			bottomLinear.setVisibility(View.VISIBLE);
			nameTv.setText(StaticString.user_name);

			// Lawyers see 我的资料 and the legal-service button in place of 我的咨询.
			if (StaticString.isJoinLawyer) {
				ll_question.setVisibility(View.GONE);// 我的咨询
				ll_myinfo.setVisibility(View.VISIBLE);
				imLaywer.setVisibility(View.VISIBLE);
			} else {
				ll_question.setVisibility(View.VISIBLE);// 我的咨询
				ll_myinfo.setVisibility(View.GONE);
				imLaywer.setVisibility(View.GONE);
			}

		} else {// 未登录
			loginTv.setVisibility(View.VISIBLE);
			nameRela.setVisibility(View.GONE);
			bottomLinear.setVisibility(View.GONE);
			ll_question.setVisibility(View.GONE);
			ll_myinfo.setVisibility(View.GONE);
			imLaywer.setVisibility(View.GONE);
		}
		// The avatar is loaded in both states; after logout the URL fields hold empty strings.
		loader.displayImage(StaticString.user_image_url, usernameIcon,
				defaultDisplayImageOptions);
		// loginNum is a string, and after logout it is "0", so the label then reads 第0次.
		loginNumTv.setText("这是您第" + StaticString.loginNum + "次登录本站");

		setLoginTime();
		setRemainTime();
	}

	// 设置上次登录时间
	private void setLoginTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// The stored value must be a decimal millisecond count, since Long.valueOf accepts nothing
		// else. With no entry the current time is used, so a first run shows now.
		long loginTimedate = Long.valueOf(sp.getString("loginTime",
				String.valueOf(System.currentTimeMillis())));
		startTimeTv.setText("上线时间：" + sdf.format(new Date(loginTimedate)));
		// After logout loginNum is "0", so the label shows the current time instead of the stored
		// one.
		if ("0".equals(StaticString.loginNum)) {
			startTimeTv.setText("上线时间：" + sdf.format(new Date(System.currentTimeMillis())));
		}
	}

	// 设置上次停留时间
	private void setRemainTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// Uses the same source and default as setLoginTime, so with no stored entry the elapsed
		// time is about zero.
		long loginTimedate = Long.valueOf(sp.getString("loginTime",
				String.valueOf(System.currentTimeMillis())));

		try {
			SimpleDateFormat sdf2 = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss");
			// Formatting and then parsing with the same pattern drops the milliseconds, so the
			// start time is rounded down to a whole second. Example: 12:00:00.750 becomes
			// 12:00:00.
			Date nowTime = sdf2
					.parse(sdf
							.format(new Date(loginTimedate)));
			// Seconds since the last login. Example: 5,430,000 ms elapsed gives 5430 s, so hours
			// are 5430/3600 = 1 and minutes are 5430%3600/60 = 1830/60 = 30, shown as 1小时30分钟.
			long remaintime = (System.currentTimeMillis() - nowTime
					.getTime()) / 1000;
			Log.e("setRemainTime", "System.currentTimeMillis()--->"
					+ String.valueOf(System.currentTimeMillis())
					+ " , nowTime.getTime()--->" + nowTime.getTime());
			String remainHour = String.valueOf(remaintime / 3600);
			String remainMinute = String.valueOf(remaintime % 3600 / 60);
			keepTimeTv.setText("停留时间：" + remainHour + "小时" + remainMinute
					+ "分钟");
			// A login time in the future gives a negative count. Java division truncates toward
			// zero, so -90 s yields hour "0" and minute "-1", and either negative part resets the
			// label to 0小时0分钟.
			if (Long.parseLong(remainMinute) < 0)
				keepTimeTv.setText("停留时间：" + 0 + "小时" + 0 + "分钟");
			if (Long.parseLong(remainHour) < 0)
				keepTimeTv.setText("停留时间：" + 0 + "小时" + 0 + "分钟");
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Entries that need an account send users who are not logged in to LoginActivity; recently
	 * viewed and settings open without any check.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// ZmitUserInfoChange is opened through StaticString.myStartActivity, with the current
		// avatar URL passed as "userIcon".
		case R.id.jiaye_icon: //登录头像监听
			if (StaticString.isLogin) {// 已登录
				Intent userinfo = new Intent();
				userinfo.setClass(JiaYeActivity.this, ZmitUserInfoChange.class);
				userinfo.putExtra("userIcon", StaticString.user_image_url);
				StaticString.myStartActivity(userinfo, this, false);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.clickLogin: //点击登录监听
			if (StaticString.isLogin) {// 已登录
				Intent intent = new Intent(this, ZmitUserInfo.class);
				intent.putExtra("userName", StaticString.user_name);
				intent.putExtra("userIconUrl", StaticString.user_image_url);
				intent.putExtra("num_userid", "x");
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.name_rela:  // 点击用户名监听
			if (StaticString.isLogin) {// 已登录
				Intent intent = new Intent(this, ZmitUserInfo.class);
				intent.putExtra("userName", StaticString.user_name);
				intent.putExtra("userIconUrl", StaticString.user_image_url);
				intent.putExtra("num_userid", "x");
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.article: //投稿监听
			if (StaticString.isLogin) {// 已登录
				Intent intent = new Intent(this, ArticleActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.collect: //收藏监听
			if (StaticString.isLogin) {// 已登录
				Intent i = new Intent(this,CollectActivity.class);
				startActivity(i);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		// Any active pull-refresh is ended and its flag cleared before the confirmation dialog
		// appears.
		case R.id.exit: //退出
			if (isDownrefresh) {
				mRefreshableView.finishRefresh();
			}
			isDownrefresh = false;
			logOut();
			break;
		case R.id.imLaywer: //我的法律服务
			toIntent();
			break;
		case R.id.myinfo: //点击回复监听
			// This entry also requires a network connection; without one the user is sent to
			// LoginActivity even when logged in.
			if (!StaticString.isLogin
					|| !StaticString.isNetworkConnected(this)) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				// 如果未申请律师,提示无权操作
				if (StaticString.isJoinLawyer) {
					Intent intent = new Intent(this,
							LaywerJoinActivity.class);
					intent.putExtra("flag", "myInfo");
					startActivity(intent);
				} else {
					ToastUtil.showShortToast(this, "您还不是我们的注册律师!");
				}
			}
			break;
		case R.id.question: //我的咨询监听
			if (StaticString.isLogin) {// 已登录
				Intent intent = new Intent(this, OnlineTalkActivity.class);
				intent.putExtra("flag", "myquestion");
				intent.putExtra("type", 2);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.email:  //邮箱监听
			if (StaticString.isLogin) {// 已登录
				toMyEmail();
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ecently: //最近浏览监听
			Intent intent = new Intent(this,RecentlyActivity.class);
			startActivity(intent);
			break;
		case R.id.other:  //其他登录监听
			if (StaticString.isLogin) {// 已登录
				Intent other = new Intent(this,OtherLoginActivity.class);
				startActivity(other);
			} else {
				Intent intent2 = new Intent(this, LoginActivity.class);
				startActivity(intent2);
			}
			break;
		case R.id.syrono_setting: //设置监听
			Intent setting = new Intent(this,SettingActivity.class);
			startActivity(setting);
			break;
		default:
			break;
		}
	}

	/**
	 * 点击进入我的法律服务
	 */
	private void toIntent() {
		// Lawyer status picks the target: joined lawyers open ImLawyerActivity, logged-in
		// non-lawyers get a toast and LaywerJoinActivity, and all others go to LoginActivity.
		if (StaticString.isLogin) {
			if (StaticString.isJoinLawyer) {
				Intent intent = new Intent(this, ImLawyerActivity.class);
				startActivity(intent);
			}else {
				ToastUtil.showShortToast(JiaYeActivity.this, "您还不是加盟律师,请先申请成为加盟律师!");
				Intent intent = new Intent(this, LaywerJoinActivity.class);
				startActivity(intent);
			}
		} else {
			ToastUtil.showShortToast(JiaYeActivity.this, "未登录,请先登录!");
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * onClick reaches this only when StaticString.isLogin is set, so no login check is repeated
	 * here.
	 */
	private void toMyEmail() {
		Intent i = new Intent(this, ZmitMyEmail.class);
		StaticString.myStartActivity(i, this, false);

	}

	/**
	 * The request runs on a new thread, so callers on the UI thread are not blocked, and results
	 * reach the views only through homeHandler. The username sent here is copied from
	 * StaticString.user_name when the request starts.
	 */
	private void loadData() {
		username = StaticString.user_name;
		new Thread(new Runnable() {

			public void run() {
				try {
					Log.e("jiaye", " data username:" + username);
					JSONObject result = logicProxy.refreshJiaYeData("100014",
							username);
					// "data" is a JSON string holding an array, and it is parsed only when result
					// is "1".
					String data = result.optString("data");
					Log.e("wtao", "" + result.toString());
					// Result "100" sends message 5, which ends a pull-refresh with faileDesc as a
					// toast. Any result other than "1" or "100" is sent as message 2.
					if ("100".equals(result.optString("result"))) {
						dialogTitle = result.optString("faileDesc");
						homeHandler.sendEmptyMessage(5);
					} else if ("1".equals(result.optString("result"))) {
						// Only the first array element is used. An empty array makes get(0) throw
						// JSONException, which is reported as message 2.
						JSONArray jsonArray = new JSONArray(data);
						JSONObject jsonObject = (JSONObject) jsonArray.get(0);
						username = jsonObject.optString("UTMPUSERID");// 用户名
						StaticString.user_name = username;
						StaticString.user_image_url = jsonObject
								.optString("headimgURL");// 头像
						StaticString.loginNum = jsonObject
								.optString("loginNum"); // 登录次数
						// Unlike the optString calls above, getString throws when LOGINTIME is
						// absent. The name, avatar and count set above then stay updated, but the
						// login time is not stored, isLogin is not set and message 2 is sent.
						StaticString.loginTime = jsonObject
								.getString("LOGINTIME"); // 上次登录时间戳
						// commit writes synchronously on this worker thread. setLoginTime and
						// setRemainTime read this entry in the changeStatus call that message 0
						// triggers.
						edit.putString("loginTime", StaticString.loginTime).commit();
						StaticString.isLogin = true;
						homeHandler.sendEmptyMessage(0);
					} else {
						dialogTitle = result.optString("faileDesc");
						homeHandler.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					// Every failure path stores its text in dialogTitle and sends message 2, so
					// the screen still redraws from the unchanged static state.
					e.printStackTrace();
					dialogTitle = e.getMessage();
					homeHandler.sendEmptyMessage(2);
				} catch (org.apache.http.ParseException e) {
					e.printStackTrace();
					dialogTitle = e.getMessage();
					homeHandler.sendEmptyMessage(2);
				} catch (WSError e) {
					e.printStackTrace();
					dialogTitle = e.getMessage();
					homeHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so messages
	 * sent from worker threads are handled on the UI thread, where the views may be touched.
	 */
	private Handler homeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Messages 0 (data loaded), 2 (load failed) and 5 (not logged in) are handled the same
			// way: any pull-refresh is ended and the screen is redrawn from the static state.
			// Message 5 first tells a user who pulled why the data did not come.
			case 5:
				if (isDownrefresh) {
					ToastUtil.showShortToast(JiaYeActivity.this, dialogTitle);
				}
			case 0:
				if (isDownrefresh) {
					mRefreshableView.finishRefresh();
				}
				isDownrefresh = false;
				changeStatus();
				break;
			case 2:
				if (isDownrefresh) {
					mRefreshableView.finishRefresh();
				}
				isDownrefresh = false;
				changeStatus();
				break;
			// Logout failed. dialogTitle holds the server's faileDesc, or after a JSONException or
			// ParseException whatever text was stored last. The loading view is closed here
			// because only the success path of clearLoginData closes it.
			case 3:
				new AlertDialog.Builder(JiaYeActivity.this)
						.setIcon(R.drawable.title)
						.setTitle(dialogTitle)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
				if (isDownrefresh) {
					mRefreshableView.finishRefresh();
				}
				isDownrefresh = false;
				StaticString.closeLoading(loadingData);
				StaticString.showToast(JiaYeActivity.this, "退出失败");
				break;
			case 4:
				// Clears login state again on the UI thread, including isLogin, and removes the
				// saved credentials; each sp.edit() call takes a new editor that is committed on
				// its own.
				StaticString.user_name = "";
				StaticString.head_image_url = "";
				StaticString.user_image_url = "";
				StaticString.isLogin = false;
				sp.edit().putBoolean("isLogin", false).commit();
				sp.edit().putString("username", "").commit();
				sp.edit().putString("password", "").commit();

				// Resetting loginNum to "0" makes setLoginTime show the current time in the
				// changeStatus call that follows.
				StaticString.loginNum = "0";
				StaticString.loginTime = "0";
				changeStatus();
				usernameIcon.setBackgroundResource(R.drawable.user_iamge);
				ToastUtil.showShortToast(JiaYeActivity.this, "退出成功");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(JiaYeRefreshableView view) {
		// The flag stays set only when loadData is started, and homeHandler clears it once the
		// reply arrives.
		isDownrefresh = true;
		// Without a login there is nothing to fetch, so the refresh is closed at once and a dialog
		// offers LoginActivity.
		if (!StaticString.isLogin) {
			dialogTitle = "您未登录";
			if (isDownrefresh) {
				mRefreshableView.finishRefresh();
			}
			isDownrefresh = false;
			new AlertDialog.Builder(JiaYeActivity.this)
					.setIcon(R.drawable.title)
					.setTitle(dialogTitle)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent i = new Intent();
									i.setClass(JiaYeActivity.this,
											LoginActivity.class);
									StaticString.myStartActivity(i,
											JiaYeActivity.this, false);
									dialog.dismiss();
								}
							}).create().show();
		} else if (SystemUtil.checkNet(this)) {
			loadData();
		} else {
			// isDownrefresh stays true here, so the next onResume or handler message calls
			// finishRefresh again.
			mRefreshableView.finishRefresh();
			ToastUtil.showShortToast(JiaYeActivity.this, "网络不可用!");
		}
	}

	/**
	 * Nothing changes until the user confirms; the cancel listener is empty, so that button only
	 * closes the dialog.
	 */
	private void logOut() {
		AlertDialog.Builder LogOut = new AlertDialog.Builder(this);
		LogOut.setIcon(R.drawable.title);
		LogOut.setTitle("登出");
		LogOut.setMessage("您确定要退出登录吗");
		LogOut.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		LogOut.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The loading view stays up until clearLoginData closes it on success or
						// homeHandler closes it with message 3.
						loadingData.show();
						new Thread(new Runnable() {

							@Override
							public void run() {
								clearLoginData();
							}
						}).start();
					}
				}).show();
	}

	/**
	 * 清除登录数据
	 */
	private void clearLoginData() {
		// Runs on a worker thread and reports only through homeHandler: message 4 on success and 3
		// otherwise.
		try {
			String data = logicProxy.getLogoutData()
					.getString("data");
			JSONArray jsonArray = new JSONArray(data);
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			// Success needs "logoutResult" equal to "1" in the first array element. An empty array
			// makes getJSONObject(0) throw, and a missing faileDesc on failure throws too; both
			// reach message 3 through the JSONException path.
			if (jsonObject.has("logoutResult")
					&& jsonObject.getString("logoutResult").equals(
							"1")) {
				StaticString.closeLoading(loadingData);
				StaticString.appData.clear();
				StaticString.user_name = "";
				StaticString.head_image_url = "";
				StaticString.user_image_url = "";
				homeHandler.sendEmptyMessage(4);
			} else {
				dialogTitle = jsonObject.getString("faileDesc");
				homeHandler.sendEmptyMessage(3);
			}
		} catch (JSONException e) {
			// dialogTitle is not updated on these paths, so the failure dialog shows the last
			// stored text.
			homeHandler.sendEmptyMessage(3);
		} catch (org.apache.http.ParseException e) {
			homeHandler.sendEmptyMessage(3);
		} catch (WSError e) {
			e.printStackTrace();
			homeHandler.sendEmptyMessage(3);
		}
	}
}
