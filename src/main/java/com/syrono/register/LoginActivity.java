/*
 * Login screen that checks the user name and password on a worker thread and, on success, stores
 * the session in app-wide static state and shared preferences. The handler reports to the caller
 * by setting a result and sending a broadcast, both carrying the caller's fanhui value, and then
 * closes. The other buttons open registration, password recovery or third-party login.
 */
package com.syrono.register;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.syrono.chat.common.SystemUtil;
import com.syrono.chat.entity.User;
import com.syrono.manager.MyApplication;
import com.syrono.my.OtherLoginActivity;
import com.syrono.util.LogicProxy;
import com.syrono.util.StaticString;
import com.syrono.util.WSError;
import com.talmeria.syrono.R;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Forum login: user name and password through LogicProxy.requestLogin. On success it sets the
 * same state MainActivity.login sets, tells the caller (result and broadcast with "fanhui") and
 * closes.
 */
public class LoginActivity extends Activity implements OnClickListener {

	public static BaseResp resp;

	private EditText username, password;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(LoginActivity.this, R.string.zmit_login_success, Toast.LENGTH_SHORT).show();
				// The caller's fanhui value, 1 by default, is returned unchanged both in the
				// activity result and in the broadcast.
				int fanhui = getIntent().getIntExtra("fanhui", 1);
				Intent data = new Intent().putExtra("fanhui", fanhui);
				setResult(RESULT_OK, data);
				sendBroadcast(new Intent("cn.abel.action.broadcast").putExtra("fanhui", fanhui).putExtra("aaaa", 1));
				finish();
			} else {
				Toast.makeText(LoginActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		findViewById(R.id.clickLogin).setOnClickListener(this);
		// Registration, forgotten password and third-party login share the click handler with the
		// login button.
		for (int id : new int[] { R.id.zhuce, R.id.missPassword, R.id.sanLogin }) {
			findViewById(id).setOnClickListener(this);
		}
		// Registered in the app-wide activity list.
		MyApplication.activityList.add(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.clickLogin) { // 注册、忘记密码、其它登录
			startActivity(new Intent(this, v.getId() == R.id.zhuce ? PhoneNumberRegisterAcitvity.class
					: v.getId() == R.id.missPassword ? ReturnPhoneActivity.class : OtherLoginActivity.class));
			return;
		}
		final String name = username.getText().toString().trim();
		// The password is not trimmed, so leading and trailing spaces stay part of it.
		final String pwd = password.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, R.string.zmit_please_input_username, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, R.string.zmit_please_input_password, Toast.LENGTH_SHORT).show();
		} else {
			new Thread() {
				@Override
				public void run() {
					// Any failure, including network and parsing errors, shows the same
					// wrong-credentials text, because login only returns a boolean.
					handler.obtainMessage(login(name, pwd) ? 1 : 0, "用户名或密码错误").sendToTarget();
				}
			}.start();
		}
	}

	private boolean login(String name, String pwd) {
		try {
			JSONObject json = new LogicProxy().requestLogin(name, pwd, 0, "immigrant",
					MyApplication.getInstance().getAndroidId());
			// "data" is a JSON array encoded as a string; only its first element is read.
			JSONObject jo = new JSONArray(json.optString("data")).getJSONObject(0);
			// A loginResult other than 1 fails without changing any state.
			if (jo.optInt("loginResult") != 1) {
				return false;
			}
			String id = jo.optString("UTMPUSERID");
			User mUser = new User();
			mUser.setUser_id(id);
			// The user object and login id are set before the messaging service starts.
			MyApplication.getInstance().setUser(mUser);
			MyApplication.getInstance().setLoginId(id);
			SystemUtil.startMqttService(this);
			StaticString.appData.setUserName(id);
			StaticString.user_name = id;
			StaticString.user_passwd = pwd;
			StaticString.head_image_url = jo.optString("headimgURL");
			StaticString.user_image_url = jo.optString("headimgURL");
			StaticString.loginNum = jo.optString("loginNum");
			StaticString.loginTime = jo.optString("LOGINTIME");
			StaticString.isLogin = true;
			// The lawyer flag comes from the outer response, not from the data element.
			StaticString.isJoinLawyer = json.optInt("lawyer") == 1;
			// commit writes synchronously, so the data is stored before the success message is
			// posted; the name, password and flags are saved for later reads.
			getSharedPreferences("login", MODE_PRIVATE).edit().putString("username", name)
					.putString("password", pwd).putString("modifyKeyF", jo.optString("modifyKeyF"))
					.putBoolean("isLogin", true).putBoolean("isJoinLawyer", StaticString.isJoinLawyer).commit();
			return true;
		} catch (WSError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
