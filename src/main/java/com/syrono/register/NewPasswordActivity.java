/*
 * Collects a new password twice, checks it on the device and sends it, with the phone number held
 * in ReturnPhoneActivity.phone, to reset the account password. Two matching text watchers give
 * live feedback: they drop a trailing Chinese character or space and switch a tip icon between an
 * error image and a clear button by length. Submit runs load on a worker thread, which reports
 * back through handler. On success every activity in MyApplication.activityList is finished and
 * the login screen opens.
 */
package com.syrono.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.syrono.R;
import com.syrono.manager.MyApplication;
import com.syrono.util.LogicProxy;
import com.syrono.util.ToastUtil;
import com.syrono.util.WSError;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置新密码
 * 
 */
public class NewPasswordActivity extends Activity implements View.OnClickListener {

	private LinearLayout backLinear;
	private TextView title;
	private Button submitBt; // 提交按钮
	private EditText passwordEt, confirmEt; // 密码输入框，确认密码输入框
	private LogicProxy lc = new LogicProxy();
	private ImageView iv_one_tips, iv_two_tips;
	private WSError mWSError; // 错误描述
	private String failDesc;
	/**
	 * Icons the watchers swap in: cancelIv also serves as a clear button, and errorIv marks a bad
	 * length.
	 */
	private int cancelIv = R.drawable.emotionstore_progresscancelbtn;
	private int errorIv = R.drawable.input_error;
	private int successIv = R.drawable.input_success;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newpassword);
		MyApplication.activityList.add(this);
		initView();
	}

	private void initView() {
		backLinear = (LinearLayout) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_tips);
		title.setText("设置新密码");
		submitBt = (Button) findViewById(R.id.return_phone_submit);
		passwordEt = (EditText) findViewById(R.id.username);
		confirmEt = (EditText) findViewById(R.id.password);

		iv_one_tips = (ImageView) findViewById(R.id.iv_one_tips);
		iv_two_tips = (ImageView) findViewById(R.id.iv_two_tips);

		passwordEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String temp = s.toString();
				int tempLength = temp.length();
				// Same length rule as submit. 1 to 5 or more than 18 characters shows the error
				// icon, e.g. abc (3). 6 to 18, e.g. abcdef, shows the clickable clear icon. Empty
				// text hides the icon.
				if (tempLength > 0
						&& (temp.length() < 6 || temp.length() > 18)) {
					iv_one_tips.setBackgroundResource(errorIv);
					iv_one_tips.setClickable(false);
				} else if (tempLength == 0) {
					iv_one_tips.setVisibility(View.GONE);
				} else {
					iv_one_tips.setBackgroundResource(cancelIv);
					iv_one_tips.setClickable(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Toast toast = Toast.makeText(NewPasswordActivity.this, "不能输入中文或者空格", 1000);
				if (s.length() >= 1) {
					if (s.subSequence(s.length() - 1, s.length()).toString()
							.matches("^[\u4e00-\u9fa5]")||s.subSequence(s.length() - 1, s.length()).toString()
							.equals(" ")) {
						// Deleting the character runs this watcher again on the shorter text, so
						// consecutive trailing Chinese characters or spaces are all stripped, with
						// a toast for each.
						s.delete(s.length() - 1, s.length());
						toast.show();
					}
				}
			}
		});
		// Same rules as the first field, but it drives iv_two_tips.
		confirmEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String temp = s.toString();
				int tempLength = temp.length();
				if (tempLength > 0
						&& (temp.length() < 6 || temp.length() > 18)) {
					iv_two_tips.setBackgroundResource(errorIv);
					iv_two_tips.setClickable(false);
				} else if (tempLength == 0) {
					iv_two_tips.setVisibility(View.GONE);
				} else {
					iv_two_tips.setBackgroundResource(cancelIv);
					iv_two_tips.setClickable(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				Toast toast = Toast.makeText(NewPasswordActivity.this, "不能输入中文或者空格", 1000);
				if (s.length() >= 1) {
					if (s.subSequence(s.length() - 1, s.length()).toString()
							.matches("^[\u4e00-\u9fa5]")||s.subSequence(s.length() - 1, s.length()).toString()
							.equals(" ")) {
						s.delete(s.length() - 1, s.length());
						toast.show();
					}
				}
			}
		});
		backLinear.setOnClickListener(this);
		iv_one_tips.setOnClickListener(this);
		iv_two_tips.setOnClickListener(this);
		submitBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.return_phone_submit: // 提交按钮
			final String pass1 = passwordEt.getText().toString();
			final String pass2 = confirmEt.getText().toString();

			// The checks run in the order empty, length, match, so only the first rule that fails
			// is reported.
			if(pass1.equals("")){
				ToastUtil.showShortToast(this, "请输入密码");
				return;
			}
			if(pass2.equals("")){
				ToastUtil.showShortToast(this, "请输入确 认密码");
				return;
			}
			if (pass1.length() < 6 || pass1.length() > 18) {
				ToastUtil.showShortToast(this, "请输入6-18位密码");
				return;
			}
			if (pass2.length() < 6 || pass2.length() > 18) {
				ToastUtil.showShortToast(this, "请输入6-18位密码");
				return;
			}

			// Matching is checked last, so both strings have already passed the 6-18 length check.
			if (!pass1.equals(pass2)) {

				ToastUtil.showShortToast(this, "两次输入的密码不一致");
				return;
			}
			new Thread() {
				public void run() {
					// The phone number comes from a static field of ReturnPhoneActivity, so that
					// screen must set it before this one is reached.
					load(ReturnPhoneActivity.phone, pass1);
				}
			}.start();

			break;
		case R.id.iv_one_tips:
			// The tip icons act as clear buttons. Clearing the field fires the watcher, and the
			// watcher then hides the icon.
			passwordEt.setText("");
			break;
		case R.id.iv_two_tips:
			confirmEt.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the main thread. Message 0 covers both an exception and a server result of 0, and
	 * falls back to failDesc when mWSError is null.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtil.showShortToast(getApplicationContext(),
						mWSError != null ? mWSError.getTip(getApplicationContext()) : failDesc);
				break;
			case 1:
				ToastUtil.showShortToast(getApplicationContext(), "修改成功");
				// 关闭所有的Activity
				for (Activity at : MyApplication.activityList) {
					// The list includes this activity, which onCreate added, so the whole reset
					// flow closes before the login screen opens.
					at.finish();
				}
				// 跳转到登录界面重新登录
				Intent intent = new Intent(NewPasswordActivity.this,
						LoginActivity.class);
				startActivity(intent);
				break;
			default:
				ToastUtil.showShortToast(getApplicationContext(), failDesc);
				break;
			}
		}
	};

	public void load(String phoneNumber, String pass) {
		int resultCode = 0;
		// Reset on each call so that an earlier failure is not reported for this request.
		mWSError = null;
		try {

			JSONObject result = lc.requestReturnPassword(
					3, phoneNumber, pass);
			resultCode = result.getInt("result");
			failDesc = result.optString("failDesc");

		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 1);
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 1);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
		if (mWSError != null) {
			handler.sendEmptyMessage(0);
		} else {
			// The server's result value becomes the message number: 1 means success, and any other
			// value shows failDesc.
			handler.sendEmptyMessage(resultCode);
		}
	}

}
