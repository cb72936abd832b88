/*
 * Lets a user who signed in through an outside account choose a username and email, checks them
 * with the server, registers the account and then logs it in. submit validates both fields
 * locally, then a worker thread asks the server about the pair and turns the reply into a message
 * code for myHandler. On CAN_REGIST the handler starts regist on another thread, and on
 * REGIST_NEW_USER_SUCCESS it calls Login, which reads the session out of the shared result field
 * that regist just filled. userName, mail and result are fields shared by these threads, and the
 * loading dialog stays up from submit until an error case or the end of Login.
 */
package com.syrono.my;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.syrono.R;
import com.syrono.manager.MyApplication;
import com.syrono.util.LoadingData;
import com.syrono.util.LogicProxy;
import com.syrono.util.StaticString;
import com.syrono.util.WSError;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see 修改场外未实名用户名
 */
public class AlterUserNameAndEmail extends Activity {

	/**
	 * Built in a field initializer while the activity is constructed on the main thread, so every
	 * case runs on the UI thread even when sent from the worker threads. Error cases dismiss the
	 * loading dialog; CAN_REGIST and REGIST_NEW_USER_SUCCESS leave it showing because another step
	 * follows.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case USERNAME_ALREADY_EXISTS:
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, "用户名已存在！", Toast.LENGTH_SHORT).show();
				break;
			case REGIST_NEW_USER_SUCCESS:
				Toast.makeText(AlterUserNameAndEmail.this, "新用户注册成功", Toast.LENGTH_SHORT).show();
				Login();
				break;
			case CAN_REGIST:// 可以注册
				Toast.makeText(AlterUserNameAndEmail.this, "注册中，请稍候...", Toast.LENGTH_SHORT).show();
				regist();
				break;
			case USER_ALREADY_EXISTS:
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, "此账户已注册或绑定！", Toast.LENGTH_SHORT).show();
				break;
			case USER_IS_LOGIN:
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, "用户已登录！", Toast.LENGTH_SHORT).show();
				break;
			case LOGIN_ERROR:
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, "系统错误，请稍后重试！", Toast.LENGTH_SHORT).show();
				break;
			case USERNAME_ILLEGAL:
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, "用户名不符合规范！", Toast.LENGTH_SHORT).show();
				break;
			case USER_EMAIL_ILLEGAL:
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, "邮箱不符合规范！", Toast.LENGTH_SHORT).show();
				break;
			case USER_EMAIL_ALREADY_EXISTS:
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, "此邮箱已存在！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Local message codes, not the server's result codes: checkNewUserName turns server "7" into
	 * USERNAME_ALREADY_EXISTS, whose value is 4.
	 */
	private static final int USERNAME_ILLEGAL = 7;
	private static final int USER_EMAIL_ILLEGAL = 8;
	private static final int USER_EMAIL_ALREADY_EXISTS = 9;
	private static final int REGIST_NEW_USER_SUCCESS = 1;
	private static final int CAN_REGIST = 2;
	private static final int USER_ALREADY_EXISTS = 3;
	private static final int USER_IS_LOGIN = 5;
	private static final int USERNAME_ALREADY_EXISTS = 4;
	private static final int LOGIN_ERROR = 6;
	private ImageView back;// 返回
	private EditText alterEditText;// 修改EditText
	/**
	 * type is a numeric string that Login parses to choose the preference key under which UUID is
	 * saved.
	 */
	private String type, UUID, typeName;// app名称
	private Button usernameSubmit;// 注册申请
	private LoadingData loading;
	private String userName,mail;
	/**
	 * Holds the latest server reply; Login reads its "data" field after regist has stored the
	 * registration reply here.
	 */
	private JSONObject result;
	private LogicProxy lc;
	/**
	 * Whole-string match: letters, digits, underscores, hyphens or dots, then @, then a bracketed
	 * dotted-number prefix or dot-terminated labels, ending in a 2-4 letter suffix or a 1-3 digit
	 * number and an optional closing bracket.
	 */
	private static final String PATTERN_EMAIL = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";// 正则表达式：验证邮箱
	/**
	 * Letters first, digits only at the end: "abc123" passes, while "ab1c" and "1abc" fail because
	 * no letter may follow a digit or be missing at the start.
	 */
	private static final String PATTERN_USERNAME  = "[a-zA-Z]{1}[a-zA-Z]*\\d*";// 用户名规范，字母+数字验证
	private static final String REQTYPE_NEW = "1202";// 注册新用户
	private static final String CHECK_USERNAME = "1208";// 新用户名校验
	private SharedPreferences SP;
	private TextView registTextView;
	private EditText mailEditText;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_login_alter_username_and_email);
		loading = new LoadingData(this);
		lc = new LogicProxy();
		// Login() writes the session into this "login" file.
		SP = getSharedPreferences("login", MODE_PRIVATE);
		// The starting intent must supply UUID and type; Login parses type and stores UUID.
		bundle = getIntent().getExtras();
		UUID = bundle.getString("UUID");
		type = bundle.getString("type");
		typeName = bundle.getString("typeName");
		Log.e("AlterUserNameAndEmail", "UUID" + UUID + "type" + type);
		initView();
	}

	private void initView() {
		initBack();
		initAlterEditText();
		initUserNameSubmit();
		initRegistText();
	}

	private void initRegistText() {
		registTextView = (TextView) findViewById(R.id.mit_id_regist_email_secret);
		// Wraps the layout's own text in u tags so Html.fromHtml renders it underlined as a link
		// to the terms page.
		registTextView.setText(Html.fromHtml("<u>"
				+registTextView.getText().toString() + "</u>"));
		registTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToSecret();
			}
		});
		
	}

	@SuppressWarnings("static-access")
	private void goToSecret() {
		Intent i = new Intent();
		i.setClass(this, ZmitSecretText.class);
		i.putExtra("falg", 2);
		i.putExtra("titleinfo", "未名空间用户使用条款");
		StaticString.myStartActivity(i, this, false);
	}

	private void initUserNameSubmit() {
		usernameSubmit = (Button) findViewById(R.id.alter_name_define);
		usernameSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				submit();
			}
		});
	}

	/**
	 * Checks run in order: empty username, empty email, username pattern, email pattern; only the
	 * first failure shows a toast and nothing goes to the server. The stored userName and mail are
	 * read later by both worker threads.
	 */
	private void submit() {
		userName = alterEditText.getText().toString();
		mail = mailEditText.getText().toString();
		boolean isUsernameOk = Pattern.matches(PATTERN_USERNAME, userName);
		boolean isMailOk = Pattern.matches(PATTERN_EMAIL, mail);
		Log.e("submit", "userName--->"+userName+" , mail--->"+mail+" , isOk--->"+isUsernameOk);
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(getApplicationContext(), "用户名不能为空！", Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(mail)){
			Toast.makeText(getApplicationContext(), "邮箱不能为空！", Toast.LENGTH_SHORT).show();
		} else if (!isUsernameOk) {
			Toast.makeText(getApplicationContext(), "用户名不符合规范！", Toast.LENGTH_SHORT).show();
		} else if (!isMailOk) {
			Toast.makeText(getApplicationContext(), "邮箱不符合规范！", Toast.LENGTH_SHORT).show();
		} else {
			loading.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The looper is quit once the check returns, so Looper.loop() only runs what
					// the check queued and the thread ends.
					Looper.prepare();
					checkNewUserName();
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}).start();
		}

	}

	/**
	 * Runs on the worker thread from submit. Server "1" continues to registration; "7" means the
	 * name is taken; "4", "5" and "6" all report an illegal username; "9" an illegal email; "10" a
	 * taken email; any other value or a WSError shows the system error.
	 */
	private void checkNewUserName() {
		try {
			result = lc.checkUsername(CHECK_USERNAME, userName,mail);
			Log.e("AlterUserName", "checkNewUserName result---> "+String.valueOf(result));
			String reponse = result.getString("result");
			Log.e("AlterUserName", "checkNewUserName result---> "+reponse);
			
			if ("1".equals(reponse)) {
				myHandler.sendEmptyMessage(CAN_REGIST);
			} else if ("7".equals(reponse)) {
				myHandler.sendEmptyMessage(USERNAME_ALREADY_EXISTS);
			} else if ("6".equals(reponse)) {
				myHandler.sendEmptyMessage(USERNAME_ILLEGAL);
			} else if ("5".equals(reponse)) {// 格式错误
				myHandler.sendEmptyMessage(USERNAME_ILLEGAL);
			} else if ("4".equals(reponse)) {
				myHandler.sendEmptyMessage(USERNAME_ILLEGAL);
			} else if ("9".equals(reponse)) {// 邮箱格式错误
				myHandler.sendEmptyMessage(USER_EMAIL_ILLEGAL);
			} else if ("10".equals(reponse)) {// 邮箱已存在
				myHandler.sendEmptyMessage(USER_EMAIL_ALREADY_EXISTS);
			} else {
				myHandler.sendEmptyMessage(LOGIN_ERROR);
			}

		} catch (WSError e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(LOGIN_ERROR);
		} catch (JSONException e) {
			loading.dismiss();
			e.printStackTrace();
		}
	}

	/**
	 * Called from the handler on the main thread, so the request runs on a new thread. Server "1"
	 * leads to Login, "4" means the account is already registered or bound, "2" that the user is
	 * logged in; anything else or a WSError shows the system error.
	 */
	private void regist() {
		new Thread(new Runnable() {
			public void run() {
				try {
					result = lc.registNewUser(REQTYPE_NEW, UUID, type, userName,mail);
					Log.e("AlterUserName", "registNewUser result---> "+String.valueOf(result));
					String response = result.getString("result");
					if ("1".equals(response)) {
						myHandler.sendEmptyMessage(REGIST_NEW_USER_SUCCESS);
					} else if ("4".equals(response)) {
						myHandler.sendEmptyMessage(USER_ALREADY_EXISTS);
					} else if ("2".equals(response)) {
						myHandler.sendEmptyMessage(USER_IS_LOGIN);
					} else {
						myHandler.sendEmptyMessage(LOGIN_ERROR);
					}
				} catch (WSError e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(LOGIN_ERROR);
				} catch (JSONException e) {
					loading.dismiss();
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Expects result's "data" to be a JSON string of session fields, copies them into
	 * StaticString, then saves the login state to the preferences. Missing fields come back as ""
	 * from optString and 0 from optInt instead of failing.
	 */
	private void Login() {

		try {
			String data = result.getString("data");
			JSONObject jsonObject = new JSONObject(data);
			StaticString.appData
					.setUserName(jsonObject.optString("UTMPUSERID"));
			StaticString.appData.setLOGINTIME(jsonObject.optInt("LOGINTIME"));
			StaticString.appData.setUTMPKEY(jsonObject.optInt("UTMPKEY"));
			StaticString.appData.setUTMPNUM(jsonObject.optInt("UTMPNUM"));
			StaticString.appData
					.setUTMPUSERID(jsonObject.optString("UTMPUSERID"));
			StaticString.user_name = jsonObject.optString("UTMPUSERID");
			StaticString.user_passwd = "!@#$%";
			StaticString.head_image_url = jsonObject.optString("headimgURL");
			StaticString.my_article_num = jsonObject.optString("articleNum");
			StaticString.my_club_num = jsonObject.optString("clubNum");
			StaticString.my_email_num = jsonObject.optString("mailNum");
			StaticString.my_friend_num = jsonObject.optString("friendNum");
			StaticString.my_black_num = jsonObject.optString("blackNum");
			StaticString.collect_num = jsonObject.optString("favNum");
			StaticString.isLogin = true;
			// Each edit is committed on its own and synchronously, so the keys are on disk before
			// the activities close.
			SP.edit()
					.putString("username", jsonObject.optString("UTMPUSERID"))
					.commit();
			SP.edit().putString("password", "!@#$%").commit();
			SP.edit().putBoolean("isLogin", true).commit();
			SP.edit().putString("modifyKeyF", "N").commit();
			// type 1 to 4 selects the Facebook, Twitter, Weibo or Weixin key for UUID; any other
			// number saves no UUID.
			switch(Integer.parseInt(type)){
			case 1:
				SP.edit().putString("UUID_FACEBOOK",UUID).commit();
				break;
			case 2:
				SP.edit().putString("UUID_TWITTER",UUID).commit();
				break;
			case 3:
				SP.edit().putString("UUID_WEIBO",UUID).commit();
				break;
			case 4:
				SP.edit().putString("UUID_WEIXIN",UUID).commit();
				break;
			}
			
			loading.dismiss();
			// Finishes every activity in MyApplication.activityList and then this one once the
			// session is saved.
			for (Activity temp : MyApplication.activityList) {
				temp.finish();
			}
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void initAlterEditText() {
		alterEditText = (EditText) findViewById(R.id.alter_username_text);
		mailEditText = (EditText) findViewById(R.id.alter_email_text);
	}

	private void initBack() {
		back = (ImageView) findViewById(R.id.alter_username_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

}
