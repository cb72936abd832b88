/*
 * Password recovery by phone. The get button stores the phone number and asks the server for a
 * verification code on a worker thread; the handler records when the code was sent. The submit
 * button compares the typed code with the one the server returned and opens NewPasswordActivity
 * only if it matches and is no older than five minutes. The code is kept in StaticString.auth, and
 * the error text in failDesc, which the worker thread writes for the handler.
 */
package com.syrono.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.manager.MyApplication;
import com.syrono.util.LogicProxy;
import com.syrono.util.StaticString;
import com.syrono.util.TipsFactory;
import com.syrono.util.ToastUtil;
import com.syrono.util.WSError;
import com.syrono.view.ClearEditText;

import org.json.JSONObject;

/**
 * 找回密码：手机号收验证码，验证后去设置新密码
 */
public class ReturnPhoneActivity extends Activity implements View.OnClickListener {

	/** 找回密码的手机号，NewPasswordActivity 读取 */
	public static String phone;
	private ClearEditText phoneEt, authEt;
	private LogicProxy lc = new LogicProxy();
	private TipsFactory tips = TipsFactory.getInstance();
	/**
	 * Time of the last successful code request, set only in the handler when the result is 1.
	 */
	private long sendTime;
	private String failDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_returnphone);
		MyApplication.activityList.add(this);
		((TextView) findViewById(R.id.title_tips)).setText("找回密码");
		phoneEt = (ClearEditText) findViewById(R.id.return_phonenumber);
		authEt = (ClearEditText) findViewById(R.id.auth_input);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.get).setOnClickListener(this);
		findViewById(R.id.return_phone_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.get: // 获取验证码
			// Stored before the request, so the number is kept even if sending the code fails.
			phone = phoneEt.getText().toString().trim();
			if (phone.equals("")) {
				ToastUtil.showShortToast(this, "请输入手机号!");
				return;
			}
			tips.showLoadingDialog(this);
			new Thread() {
				public void run() {
					handler.sendEmptyMessage(load());
				}
			}.start();
			break;
		case R.id.return_phone_submit: // 下一步
			String auth = authEt.getText().toString();
			// The typed code is compared with the code the server returned, not checked by the
			// server again.
			if (StaticString.auth == null || !StaticString.auth.equals(auth)) {
				ToastUtil.showShortToast(this, "验证码不正确");
			} else if (System.currentTimeMillis() - sendTime > 5 * 60 * 1000) {
				ToastUtil.showShortToast(this, "验证码已过时，请重新获取验证码");
			} else {
				startActivity(new Intent(this, NewPasswordActivity.class));
			}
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
				sendTime = System.currentTimeMillis();
				ToastUtil.showShortToast(ReturnPhoneActivity.this, "验证码已发送");
			} else {
				ToastUtil.showShortToast(ReturnPhoneActivity.this, failDesc);
			}
		}
	};

	private int load() {
		try {
			JSONObject result = lc.requestRegisterAuth(3, phone, null);
			failDesc = result.optString("failDesc");
			// The server's "verify" field is stored whatever the result, so a later submit
			// compares against it.
			StaticString.auth = result.optString("verify");
			// Becomes msg.what; only 1 counts as sent, and a WSError returns 0 with failDesc set
			// from its tip.
			return result.optInt("result");
		} catch (WSError e) {
			failDesc = e.getTip(this);
			return 0;
		}
	}
}
