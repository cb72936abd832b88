/*
 * Settings screen that reads its saved state from the "login" SharedPreferences, builds the views
 * and wires each row to an action. Two slide buttons flip flags held in StaticString and write the
 * same value back to the preferences; the second one also stops or resumes JPush delivery. Three
 * buttons choose a text size of 13, 16 or 19 and save it, while initData paints them from the size
 * read at start. A thumbnail cache folder is measured on start and can be emptied through a
 * confirm dialog that shows a progress dialog around the deletion. Other rows open the feedback,
 * recommend-app and store pages.
 */
package com.syrono.my;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.talmeria.syrono.R;
import com.syrono.manager.MyApplication;
import com.syrono.more.AboutUsPostingActivity;
import com.syrono.register.LoginActivity;
import com.syrono.util.MBaseActivity;
import com.syrono.util.StaticString;
import com.syrono.chat.common.SystemUtil;
import com.syrono.view.SendMsgSlidButton;
import com.syrono.view.SlidButton;

import java.io.File;

public class SettingActivity extends MBaseActivity {
	private boolean isAboutUs = false;

	private boolean isClearCatch = false;
	private TextView appVersionCode;
	private LinearLayout back;
	private LinearLayout backLinear;
	private Button butcenter, butlift, butright;
	private LinearLayout clearCatch;
	private TextView clearCatchSize;

	private LinearLayout feedback;
	private long cacheSize;
	private ProgressDialog pd;
	private LinearLayout recommendApp;

	private SharedPreferences sp;
	private TextView titleInfo;
	private ImageView titleBack;
	/**
	 * Replaced in onCreate by the "textSize" preference, which falls back to 16 when unset, so
	 * this 13 only holds before onCreate runs.
	 */
	private float textSize = 13;
	private boolean seartchtype;// 搜索选项卡
	private SlidButton myBtn;

	private static final String SCREEN_NAME = "SettingView";

	private boolean showAboveBehand = false;// 是否显示搜索选项栏

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("login",
				android.content.Context.MODE_PRIVATE);
		textSize = sp.getFloat("textSize", 16);
		// Chained assignment: the saved "isShow" value, false if unset, becomes both the shared
		// StaticString flag and the local field.
		StaticString.showTextTitle = seartchtype = sp.getBoolean("isShow", false);
		StaticString.isSendMessage = sp.getBoolean("isSendMessage",true);
		setContentView(R.layout.zmit_activity_settting_new);
		back = (LinearLayout) findViewById(R.id.back_linear);
		back.setVisibility(View.VISIBLE);
		setNeedBackGesture(true);
		Log.e("SettingActivity开始的时候", "isShow--->" + StaticString.isSendMessage);
		myBtn = (SlidButton) findViewById(R.id.slipBtn);
		myBtn.SetOnChangedListener(new SlidButton.OnChangedListener() {
			// 重写切换监听器里的更改时方法
			@Override
			public void OnChanged(boolean checkState) {
				// 取当前的标题显示状态，切换为相反的值
				seartchtype = StaticString.showTextTitle;
				// checkState is ignored: the new state is always the opposite of
				// StaticString.showTextTitle, and the flag and the "isShow" preference are written
				// together so they match.
				if (seartchtype) {
					Log.e("", "buttonqiehuan  guan");
					StaticString.showTextTitle = false;
					sp.edit().putBoolean("isShow", false).commit();
				} else {
					Log.e("", "buttonqiehuan  kai");
					StaticString.showTextTitle = true;
					sp.edit().putBoolean("isShow", true).commit();
				}
			}
		});
		// 设置是否接受系统发送的消息的按钮
		sendMsgButton = (SendMsgSlidButton) findViewById(R.id.slipBtn_send_msg);
		sendMsgButton.SetOnChangedListener(new SendMsgSlidButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				// Same toggle pattern as above. JPush is stopped or resumed first, then the static
				// flag and the "isSendMessage" preference are set to the new state.
				if (StaticString.isSendMessage) {// 接受 修改为 不接受
					Log.e("sendMsgButton1", "buttonqiehuan  guan");
					JPushInterface.stopPush(getApplicationContext());
					StaticString.isSendMessage = false;
					sp.edit().putBoolean("isSendMessage", false).commit();//设置是否接受系统发送的消息
				} else {
					Log.e("", "buttonqiehuan  kai");
					JPushInterface.resumePush(getApplicationContext());
					StaticString.isSendMessage = true;
					sp.edit().putBoolean("isSendMessage", true).commit();//设置是否接受系统发送的消息
				}
			}
		});

		// findView must run before initData and before the cache check below, because both use the
		// buttons and the clearCatchSize label it assigns.
		findView();
		initData();
		MyApplication.googleAnalytics(this,SCREEN_NAME);
		String path1 = SystemUtil.getImgThumbnailDirExceptChat();
		try {
			cacheSize = FileCache.getFileSize(new File(path1));
			// 30 * 1024 * 1024 = 31,457,280 bytes. At or above that the folder is emptied right
			// away, and the label then shows the size measured before the deletion. Below it the
			// label keeps its layout text.
			if (cacheSize >= 30 * 1024L * 1024L) {
				clearCatch();
				String size = FileCache.FormatFileSize(cacheSize);
				clearCatchSize.setText(size);
			}

		} catch (Exception e1) {
			e1.printStackTrace();
			clearCatchSize.setText("0K");
		}

	}

	private void findView() {
		backLinear = (LinearLayout) findViewById(R.id.back_linear);
		backLinear.setVisibility(View.VISIBLE);
		titleInfo = (TextView) findViewById(R.id.syrono_title);

		// A null background removes the title's drawable. View.setBackground needs API level 16 or
		// later.
		titleInfo.setBackground(null);
		titleInfo.setText("设置");

		butlift = (Button) findViewById(R.id.setting_button1);
		butcenter = (Button) findViewById(R.id.setting_button2);
		butright = (Button) findViewById(R.id.setting_button3);
		clearCatch = (LinearLayout) findViewById(R.id.setting_clear_catch);
		clearCatchSize = (TextView) findViewById(R.id.setting_clear_size);
		recommendApp = (LinearLayout) findViewById(R.id.setting_recommend_app);
		recommendApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toRecommendApp();
			}
		});
		appVersionCode = (TextView) findViewById(R.id.zmit_setting_app_versionName);
		appVersionCode.setText(getVersion());
		feedback = (LinearLayout) findViewById(R.id.zmit_setting_feedback);
		feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				feedback();
			}
		});
		score = (LinearLayout) findViewById(R.id.zmit_setting_score);
		score.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				score();
			}
		});
		setListener();
	}

	private LinearLayout score;
	private SendMsgSlidButton sendMsgButton;
	
	/**
	 * Opens a fixed store page URL with ACTION_VIEW. startActivity throws
	 * ActivityNotFoundException if no installed app can handle the link.
	 */
	private void score() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse("https://play.google.com/store/apps/details?id=com.talmeria.main1&hl=zh_CN");
		intent.setData(content_url);
		startActivity(intent);
	}
	
	/**
	 * @Description: 意见反馈
	 */
	private void feedback() {
		// Logged-in users go straight to the posting screen with boardId "1". Everyone else goes
		// to LoginActivity.
		if (StaticString.isLogin == true) {
			Intent i = new Intent();
			i.putExtra("boardId", "1");
			i.setClass(SettingActivity.this, AboutUsPostingActivity.class);
			StaticString.myStartActivity(i, this, false);
		} else {
			Intent i = new Intent();
			i.setClass(SettingActivity.this, LoginActivity.class);
			// The flag is set before the login screen starts, so LoginActivity already sees it as
			// true.
			StaticString.isFanKui =true;
			StaticString.myStartActivity(i, this, false);
		}
	}

	/**
	 * @return 当前应用的版本号
	 * @Title: 获得当前应用的版本号
	 */
	public String getVersion() {
		String versionName = "";

		// Any failure, including NameNotFoundException, falls back to the
		// zmit_setting_no_app_versionName string. PackageInfo.versionName can still be null when
		// the manifest declares none.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = getString(R.string.zmit_setting_no_app_versionName);
		}
		return versionName;
	}

	// 按保存的字号设置三个字号按钮的状态
	private void initData() {
		// Comparing with == works because 13, 16 and 19 are stored and read back as exact floats.
		// A value of 13 highlights butlift, 19 highlights butright, and any other value, such as
		// the default 16, highlights butcenter.
		if (textSize == 13) {
			butlift.setBackgroundResource(R.drawable.zmit_setting_size_big_b);
			butlift.setTextColor(Color.WHITE);
			butright.setTextColor(0xff0072BB);
			butright.setBackgroundResource(R.drawable.zmit_setting_size_min);
			butcenter.setBackgroundColor(Color.WHITE);
			butcenter.setTextColor(0xff0072BB);
		} else {
			if (textSize == 19) {
				butlift
						.setBackgroundResource(R.drawable.zmit_setting_size_big);
				butlift.setTextColor(0xff0072BB);
				butright
						.setBackgroundResource(R.drawable.zmit_setting_size_min_b);
				butright.setTextColor(Color.WHITE);
				butcenter.setBackgroundColor(Color.WHITE);
				butcenter.setTextColor(0xff0072BB);
			} else {
				butlift
						.setBackgroundResource(R.drawable.zmit_setting_size_big);
				butlift.setTextColor(0xff0072BB);
				butright
						.setBackgroundResource(R.drawable.zmit_setting_size_min);
				butright.setTextColor(0xff0072BB);
				butcenter.setBackgroundColor(0xff0072BB);
				butcenter.setTextColor(Color.WHITE);
			}
		}

	}

	// 设置监听
	private void setListener() {
		backLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		butlift.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN only highlights the touched button as press feedback. ACTION_UP
				// repaints all three buttons and saves the size, so a cancelled gesture leaves the
				// pressed look without saving anything.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					butlift
							.setBackgroundResource(R.drawable.zmit_setting_size_big_b);
					butlift.setTextColor(Color.WHITE);
				} else {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						butlift
								.setBackgroundResource(R.drawable.zmit_setting_size_big_b);
						butlift.setTextColor(Color.WHITE);
						butcenter.setBackgroundColor(Color.WHITE);
						butcenter.setTextColor(0xff0072BB);
						butright
								.setBackgroundResource(R.drawable.zmit_setting_size_min);
						butright.setTextColor(0xff0072BB);

						// Only the preference changes. The textSize field keeps the value read in
						// onCreate until the screen is created again.
						sp.edit().putFloat("textSize", 13).commit();
					}
				}
				// Returning false leaves the event unconsumed, so the button's normal touch
				// handling still runs.
				return false;
			}
		});
		butcenter.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					butcenter.setBackgroundColor(0xff0072BB);
					butcenter.setTextColor(Color.WHITE);
				} else {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						butlift
								.setBackgroundResource(R.drawable.zmit_setting_size_big);
						butlift.setTextColor(0xff0072BB);
						butcenter.setBackgroundColor(0xff0072BB);
						butcenter.setTextColor(Color.WHITE);
						butright
								.setBackgroundResource(R.drawable.zmit_setting_size_min);
						butright.setTextColor(0xff0072BB);

						// The middle button stores 16, the same value onCreate uses when no size
						// was saved.
						sp.edit().putFloat("textSize", 16).commit();
					}
				}
				return false;
			}
		});

		// bigger
		butright.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					butright
							.setBackgroundResource(R.drawable.zmit_setting_size_min_b);
					butright.setTextColor(Color.WHITE);
				} else {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						butlift
								.setBackgroundResource(R.drawable.zmit_setting_size_big);
						butlift.setTextColor(0xff0072BB);
						butright
								.setBackgroundResource(R.drawable.zmit_setting_size_min_b);
						butright.setTextColor(Color.WHITE);
						butcenter.setBackgroundColor(Color.WHITE);
						butcenter.setTextColor(0xff0072BB);

						// The right button stores the largest size, 19, which initData maps back
						// to this button's highlight.
						sp.edit().putFloat("textSize", 19).commit();
					}
				}
				return false;
			}
		});
		clearCatch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toClearCatch();
			}
		});

	}

	private void toRecommendApp() {
		Intent i = new Intent();
		i.setClass(this, ZmitSettingRecommendApp.class);
		StaticString.myStartActivity(i, this, false);
	}

	private void toAboutUs() {
		Intent i = new Intent();
		i.setClass(this, AboutUsActivity.class);
		StaticString.myStartActivity(i, this, false);
	}

	/**
	 * @Title: toclearCatch
	 * @Description: 清理图片缓存
	 */
	private void toClearCatch() {
		// Nothing is deleted until the user confirms. Cancel only closes the dialog.
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.title)
				.setTitle("确定要清理当前缓存的图片吗？")
				.setPositiveButton(R.string.ok,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
								// The progress dialog is created and shown here because clearCatch
								// dismisses pd when it finishes.
								pd = new ProgressDialog(SettingActivity.this);
								pd.show();
								clearCatch();
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * @Title: clearCatch
	 * @Description: 清理图片缓存
	 */
	private void clearCatch() {
		// Works on the same folder that onCreate measures. The label resets to "0K" only if the
		// deletion does not throw, but pd.dismiss runs either way, so pd must already hold a
		// dialog when this is called.
		String path = SystemUtil.getImgThumbnailDirExceptChat();
		Log.e("", "clearcatch   " + path);

		try {
			FileCache.recursionDeleteFile(new File(path));
			clearCatchSize.setText("0K");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		pd.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


}
