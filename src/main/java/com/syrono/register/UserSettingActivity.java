/*
 * Final registration step: takes a username and password and sends them with the phone number and
 * area code held in PhoneNumberRegisterAcitvity's static fields. onClick validates on the UI
 * thread and load runs the request on a new thread. load leaves any message in failDesc, and
 * handler receives load's result code back on the UI thread. On code 1 the user counts as logged
 * in; any other code shows failDesc.
 */
package com.syrono.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.manager.MyApplication;
import com.syrono.util.LogicProxy;
import com.syrono.util.StaticString;
import com.syrono.util.TipsFactory;
import com.syrono.util.ToastUtil;
import com.syrono.util.WSError;

import org.json.JSONObject;

/**
 * 注册第三步：设置用户名和密码，注册成功即登录
 */
public class UserSettingActivity extends Activity implements View.OnClickListener {

	private EditText usernameEt, passwordEt;
	private LogicProxy lc = new LogicProxy();
	private TipsFactory tips = TipsFactory.getInstance();
	/**
	 * These are set on the UI thread before the worker starts. They are then read by load on the
	 * worker and by handler afterwards, so they keep the submitted values even if the fields
	 * change meanwhile.
	 */
	private String username, password;
	private String failDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usersetting);
		MyApplication.activityList.add(this);
		((TextView) findViewById(R.id.title_tips)).setText("设置用户名和密码");
		usernameEt = (EditText) findViewById(R.id.et_username);
		passwordEt = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.submit:
			// The username is trimmed but the password is taken as typed, so spaces count toward
			// its length.
			username = usernameEt.getText().toString().trim();
			password = passwordEt.getText().toString();
			if (username.equals("")) {
				ToastUtil.showShortToast(this, "请输入用户名");
				return;
			}
			// The password must be 6 to 18 characters inclusive: 5 or 19 is rejected, while 6 and
			// 18 pass.
			if (password.length() < 6 || password.length() > 18) {
				ToastUtil.showShortToast(this, "请输入6-18位密码");
				return;
			}
			tips.showLoadingDialog(this);
			new Thread() {
				public void run() {
					// load's result code becomes the message's what, so handler tests it with no
					// extra payload.
					handler.sendEmptyMessage(load());
				}
			}.start();
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			tips.dismissLoadingDialog();
			if (msg.what == 1) {
				StaticString.user_name = username;
				StaticString.user_passwd = password;
				StaticString.isLogin = true;
				// The credentials are kept both in StaticString and in the "login" preferences;
				// commit writes them before the next screen opens.
				getSharedPreferences("login", MODE_PRIVATE).edit()
						.putString("username", username).putString("password", password)
						.putBoolean("isLogin", true).commit();
				Intent intent = new Intent(UserSettingActivity.this,
						RegisterSuccessActivity.class);
				intent.putExtra("username", username);
				startActivity(intent);
			} else {
				ToastUtil.showShortToast(UserSettingActivity.this, failDesc);
			}
		}
	};

	private int load() {
		try {
			JSONObject result = lc.requestRegister(PhoneNumberRegisterAcitvity.phoneNum,
					PhoneNumberRegisterAcitvity.area_code, username, password);
			failDesc = result.optString("failDesc");
			return result.optInt("result");
		} catch (WSError e) {
			failDesc = e.getTip(this);
			return 0;
		}
	}
}
