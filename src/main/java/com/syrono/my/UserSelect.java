/*
 * Lets a user who arrived through a third-party sign-in either register a new account or bind an
 * existing one. The UUID, type and typeName extras from the launching intent are kept. For a new
 * account they go on to AlterUserNameAndEmail. For an existing account they are sent to
 * LogicProxy.bindOldUser on a worker thread, together with the typed user name and password. The
 * worker stores the JSON reply in result and posts a message code to myHandler. The handler shows
 * a toast and, on success, calls Login to copy the reply into StaticString and the "login"
 * preferences, then close this and every activity in MyApplication.activityList.
 */
package com.syrono.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.talmeria.syrono.R;
import com.syrono.manager.MyApplication;
import com.syrono.util.LoadingData;
import com.syrono.util.LogicProxy;
import com.syrono.util.StaticString;
import com.syrono.util.WSError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老用户-新用户 选择登录
 * 
 */
public class UserSelect extends Activity{
	
	//变量
	private Bundle bundle;	//界面传递过来的数据包
	/**
	 * Identifier from the third-party sign-in; it is sent with the bind request and, after
	 * success, saved under a key chosen by type.
	 */
	private String UUID;
	/**
	 * Numeric string; Login parses it and writes UUID under a key only for values 1 to 4.
	 */
	private String type;
	private String typeName;
	private SharedPreferences SP;
	private String userName;
	private String passWord;
	private String reqTypeNew = "1202";
	/**
	 * Request code passed to bindOldUser; reqTypeNew above is not sent by any code here.
	 */
	private String reqTypeOld = "1203";
	/**
	 * Bind reply written by the worker thread in bindAndCheck and read by Login on the main thread
	 * after a success message arrives.
	 */
	private JSONObject result;
	private LoadingData loading;
	private LogicProxy lc;
	/**
	 * Message codes sent from the bind worker thread; handleMessage maps each to a toast, and only
	 * codes 1 and 3 go on to Login.
	 */
	private static final int REGIST_NEW_USER_SUCCESS = 1;
	private static final int USER_ALREADY_EXISTS = 2;
	private static final int BIND_OLD_USER_SUCCESS = 3;
	private static final int NO_OLD_USER = 4;
	private static final int OLD_USER_PWD_ERROR = 5;
	private static final int USER_IS_LOGIN = 6;
	private static final int LOGIN_ERROR = 7;
	private static final int NET_BAD = 8;
	
	//控件
	private Button newUserButton;
	private Button oldUserButton;
	private ImageView back;
	private EditText userNameEditText;
	private EditText passWordEditText;
	private Button bindCancel;
	private Button bindDefine;
	private Dialog dialog;		//旧账户登录dialog
	private View bindDialogView;
	
	/**
	 * Created during construction on the main thread, so it is bound to the main looper and its
	 * toasts and Login calls run on the UI thread.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){
			case REGIST_NEW_USER_SUCCESS:
				Toast.makeText(UserSelect.this, "新用户注册成功", Toast.LENGTH_SHORT).show();
				// Login dismisses the loading indicator itself, which is why the success cases do
				// not dismiss it here.
				Login();
				break;
			case USER_ALREADY_EXISTS:
				loading.dismiss();
				Toast.makeText(UserSelect.this, "此账号已绑定！", Toast.LENGTH_SHORT).show();
				break;
			case BIND_OLD_USER_SUCCESS:
				Toast.makeText(UserSelect.this, "老用户绑定成功", Toast.LENGTH_SHORT).show();
				Login();
				break;
			case NO_OLD_USER:
				loading.dismiss();
				Toast.makeText(UserSelect.this, "无此用户名！", Toast.LENGTH_SHORT).show();
				break;
			case OLD_USER_PWD_ERROR:
				loading.dismiss();
				Toast.makeText(UserSelect.this, "密码错误，请重新输入！", Toast.LENGTH_SHORT).show();
				break;
			case USER_IS_LOGIN:
				loading.dismiss();
				Toast.makeText(UserSelect.this, "用户已登录！", Toast.LENGTH_SHORT).show();
				break;
			// Reached for any bind result other than 1, 2, 7, 8 and 9.
			case LOGIN_ERROR:
				loading.dismiss();
				Toast.makeText(UserSelect.this, "账号已经绑定，不能再次绑定", Toast.LENGTH_SHORT).show();
				break;
			case NET_BAD:
				loading.dismiss();
				Toast.makeText(UserSelect.this, R.string.net_bad, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_login_user_select);
		loading = new LoadingData(UserSelect.this);
		lc = new LogicProxy();
		// Assumes the launching intent carries extras; a null bundle makes the getString calls
		// below throw.
		bundle = getIntent().getExtras();
		SP = getSharedPreferences("login", MODE_PRIVATE);
		UUID = bundle.getString("UUID");
		type = bundle.getString("type");
		typeName = bundle.getString("typeName");
		initView();
	}
	
	private void initView(){
		initBack();
		initOldUserSelect();
		initNewUserSelect();
	}
	
	//保存用户信息
	private void Login(){
		try {
			// The "data" field holds a nested JSON document as a string, so it is parsed a second
			// time.
			String data = result.getString("data");
			JSONObject jsonData = new JSONObject(data);
			StaticString.appData.setUserName(jsonData.optString("UTMPUSERID"));
			StaticString.appData.setLOGINTIME(jsonData.optInt("LOGINTIME"));
			StaticString.appData.setUTMPKEY(jsonData.optInt("UTMPKEY"));
			StaticString.appData.setUTMPNUM(jsonData.optInt("UTMPNUM"));
			StaticString.appData.setUTMPUSERID(jsonData.optString("UTMPUSERID"));
			StaticString.user_name = jsonData.optString("UTMPUSERID");
			StaticString.user_passwd = passWord;
			StaticString.head_image_url = jsonData.optString("headimgURL");
			StaticString.user_image_url = jsonData.optString("headimgURL");
			StaticString.my_article_num = jsonData.optString("articleNum");
			StaticString.my_club_num = jsonData.optString("clubNum");
			StaticString.my_email_num = jsonData.optString("mailNum");
			StaticString.my_friend_num = jsonData.optString("friendNum");
			StaticString.my_black_num = jsonData.optString("blackNum");
			StaticString.collect_num = jsonData.optString("favNum");
			StaticString.isLogin = true;
			// Each putString uses its own editor and commit, so the four values are written one
			// after another rather than atomically.
			SP.edit().putString("username", jsonData.optString("UTMPUSERID")).commit();
			SP.edit().putString("password",passWord).commit();
			SP.edit().putBoolean("isLogin", true).commit();
			SP.edit().putString("modifyKeyF", jsonData.optString("modifyKeyF")).commit();
			//修改第三方登录标志
			switch(Integer.parseInt(type)){
			case 1:
				SP.edit().putString("UUID_FACEBOOK", UUID).commit();
				break;
			case 2:
				SP.edit().putString("UUID_TWITTER", UUID).commit();
				break;
			case 3:
				SP.edit().putString("UUID_WEIBO", UUID).commit();
				break;
			case 4:
				SP.edit().putString("UUID_WEIXIN", UUID).commit();
				break;
			}
			loading.dismiss();
			UserSelect.this.finish();
		    // Closes every activity recorded in the application list so the user returns past the
		    // whole sign-in flow.
		    for(Activity a : MyApplication.activityList) {
		    	a.finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//初始化注册新用户
	private void initNewUserSelect(){
		newUserButton = (Button) findViewById(R.id.user_select_newUser_button);
		newUserButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				registNew();
			}
		});
	}

	/**
	 * Hands the sign-in identity to the new-account screen, which carries out the registration
	 * itself.
	 */
	private void registNew() {
		Intent intent = new Intent();
		intent.putExtra("UUID", UUID);
		intent.putExtra("type", type);
		intent.putExtra("typeName", typeName);
		intent.setClass(UserSelect.this, AlterUserNameAndEmail.class);
		StaticString.myStartActivity(intent, UserSelect.this, true);
	}
	
	//初始绑定已有用户
	private void initOldUserSelect(){
		oldUserButton = (Button) findViewById(R.id.user_select_oldUser_button);
		oldUserButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bindAccount();
			}
		});
	}
	
	//显示dialog，绑定老用户
	private void bindAccount(){
		// A fresh dialog and view are inflated on each press, so the edit-text and button fields
		// always point at the dialog now showing.
		getBindDialog();
		userNameEditText = (EditText) bindDialogView.findViewById(R.id.bind_account_dialog_username);
		passWordEditText = (EditText) bindDialogView.findViewById(R.id.bind_account_dialog_password);
		bindCancel = (Button) bindDialogView.findViewById(R.id.bind_account_dialog_cancel);
		bindCancel.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		bindDefine = (Button) bindDialogView.findViewById(R.id.bind_account_dialog_select);
		bindDefine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindAndCheck();
			}
		});
	}
	
	//绑定用户名
	private void bindAndCheck(){
		// Both values are kept in fields because the worker thread sends them and Login later
		// saves passWord to the preferences.
		userName = userNameEditText.getText().toString();
		passWord = passWordEditText.getText().toString();
		if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)){
			Log.e("bindAndCheck", "userName--->" + userName);
			loading.show();
			new Thread(new Runnable() {	
				@Override
				public void run() {
					// Prepares a looper on the worker thread so code that needs one can run there;
					// the looper is told to quit before loop is entered, so loop returns at once.
					Looper.prepare();
					try {
						result = lc.bindOldUser(reqTypeOld, UUID, type, userName, passWord);
						Log.e("UserSelect5", "bindOld result---> " + result);
						String value = result.getString("result");
						// Result codes: 1 bound, 7 already bound, 9 no such user, 8 wrong
						// password, 2 already signed in.
						if("1".equals(value)){
							myHandler.sendEmptyMessage(BIND_OLD_USER_SUCCESS);
						}else if("7".equals(value)){
							myHandler.sendEmptyMessage(USER_ALREADY_EXISTS);
						}else if("9".equals(value)){
							myHandler.sendEmptyMessage(NO_OLD_USER);
						}else if("8".equals(value)){
							myHandler.sendEmptyMessage(OLD_USER_PWD_ERROR);
						}else if("2".equals(value)){
							myHandler.sendEmptyMessage(USER_IS_LOGIN);
						}else{
							myHandler.sendEmptyMessage(LOGIN_ERROR);
						}
					} catch (WSError e) {
						e.printStackTrace();
						myHandler.sendEmptyMessage(NET_BAD);
					} catch (JSONException e) {
						e.printStackTrace();
						myHandler.sendEmptyMessage(NET_BAD);
					}
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}).start();
		}else{
			// Nothing is sent when either field is empty.
			Toast.makeText(UserSelect.this, "用户名密码不能为空", Toast.LENGTH_LONG).show();
		}
		
	}
	
	//获取旧用户绑定dialog
	private void getBindDialog(){
		bindDialogView = getLayoutInflater().inflate(R.layout.zmit_login_old_user_dialog, null);
		dialog = new Dialog(UserSelect.this, R.style.old_user_dialog_style);
		dialog.setContentView(bindDialogView);
		// Tapping outside the dialog closes it, just like the cancel button.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	//初始化“返回”按钮
	private void initBack(){
		back = (ImageView) findViewById(R.id.user_select_back);
		back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				UserSelect.this.finish();
			}
		});
	}
	
}
