/*
 * Lets the user type the verification code sent to the phone number passed in by the previous
 * screen, checks it on the device and opens UserSettingActivity on a match. The expected code is
 * kept in StaticString.auth and the send time in PhoneNumberRegisterAcitvity.oldTime, both written
 * by whichever screen last requested a code. A code is accepted only within five minutes of that
 * time. The resend button runs load on a worker thread, which posts result codes to handler so the
 * toasts show on the main thread, while TimeCount locks the button for 60 seconds after each send.
 */
package com.syrono.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.manager.MyApplication;
import com.syrono.util.LogicProxy;
import com.syrono.util.StaticString;
import com.syrono.util.ToastUtil;
import com.syrono.util.WSError;
import com.syrono.view.ClearEditText;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码填写界面
 *
 */
public class InputAuthActivity extends Activity implements View.OnClickListener {

	private LinearLayout backLinear;
	private TextView titleTextView;
	private Button nextBt;
	private Button againGet;
	private TextView phoneNumber;
	private ClearEditText edit;
	private LogicProxy lc; // 网络请求
	private String tag = getClass().getName();

	private String result = "";
	private String failDesc; // 失败原因
	private WSError mWSError = null; // 错误描述
	private long time;
	private String phoneNumberstr,zone="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inputauth);
		MyApplication.activityList.add(this);
		initView();
		Intent intent = getIntent();
		// Both extras are put by PhoneNumberRegisterAcitvity when it starts this screen; zone is
		// passed unchanged to every resend request.
		phoneNumberstr = intent.getStringExtra("phoneNumber");
		zone =intent.getStringExtra("zone");
		phoneNumber.setText(phoneNumberstr);
	}

	private void initView() {
		lc = new LogicProxy();
		backLinear = (LinearLayout) findViewById(R.id.title_back);
		titleTextView = (TextView) findViewById(R.id.title_tips);
		titleTextView.setText(getResources().getString(R.string.inputauth));

		phoneNumber = (TextView) findViewById(R.id.auth_phoneNumber);
		edit = (ClearEditText) findViewById(R.id.auth_input);
		againGet = (Button) findViewById(R.id.readerTime);
		nextBt = (Button) findViewById(R.id.auth_next);
		// The first code was already sent by the previous screen, so the resend button starts
		// locked for 60 seconds.
		TimeCount timeCount = new TimeCount(60000L, 1000L);
		timeCount.start();

		backLinear.setOnClickListener(this);
		againGet.setOnClickListener(this);
		nextBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.auth_next: // 下一步
			time = System.currentTimeMillis();
			// Age of the last code in milliseconds: a code sent at 1,000,000 and checked at
			// 1,200,000 gives 200,000, which is under the 300,000 limit.
			long temp = time - PhoneNumberRegisterAcitvity.oldTime;
			Log.e(tag, "注册超时:" + temp);
			String auth = edit.getText().toString();
			if(auth.equals("")){
				ToastUtil.showShortToast(InputAuthActivity.this, "请输入验证码!");
				return;
			}
			// The code is compared before its age, so a wrong code reports 验证码不正确 even when it has
			// also expired.
			if (StaticString.auth.equals(auth)) {
				if (temp > 5 * 60 * 1000) {
					StaticString.showToast(InputAuthActivity.this,
							"验证码已过时，请重新获取验证码");
				} else {
					Intent intent = new Intent(InputAuthActivity.this,
							UserSettingActivity.class);
					startActivity(intent);
				}
			} else {
				StaticString.showToast(InputAuthActivity.this, "验证码不正确");
			}
			break;
		case R.id.readerTime: // 获取验证码
			new Thread() {
				public void run() {
					try {
						// Runs off the main thread because the request blocks; results reach the
						// UI only through handler.
						load(phoneNumberstr,zone);
					} catch (Exception e) {
						InputAuthActivity.this.result = "";
					}
				}
			}.start();
			// Each click starts a new 60-second timer. onTick keeps the button unclickable until
			// onFinish enables it again.
			TimeCount timeCount = new TimeCount(60000L, 1000L);
			timeCount.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Created on the main thread, so messages sent from load are handled there. Message 0 covers
	 * both an exception and a server result of 0; with no WSError set, the toast falls back to
	 * failDesc.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtil.showShortToast(getApplicationContext(),
						mWSError != null ? mWSError.getTip(getApplicationContext()) : failDesc);
				break;
			case 11:
				ToastUtil.showShortToast(getApplicationContext(), "该号码已经注册过");
				break;
			case 112314:
				ToastUtil.showShortToast(getApplicationContext(), "同一号码一天最多使用10次，该号码已超数");
				break;
			default:
				ToastUtil.showShortToast(getApplicationContext(), failDesc);
				break;
			}
		}
	};

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			againGet.setText("重新发送验证码");
			againGet.setClickable(true);
			againGet.setBackgroundResource(R.drawable.counttime_bt);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			againGet.setClickable(false);
			// Integer division truncates, so 59,500 ms left shows as 59.
			againGet.setText(millisUntilFinished / 1000 + "秒后重新发送");
			againGet.setBackgroundResource(R.color.color_ddd);
		}
	}

	public void load(String phone_num,String area_code) {

		int resultCode = 0;
		// Cleared on each call so that an error from an earlier request cannot make handler report
		// a failure.
		mWSError = null;
		try {

			JSONObject result = lc.requestRegisterAuth(0, phone_num,area_code);
			resultCode = result.getInt("result");
			failDesc = result.optString("failDesc");
			// Overwrites the code that onClick checks, so after a resend only the newest code is
			// accepted.
			StaticString.auth = result.optString("verify");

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

			// A result of 1 restarts the five-minute window and posts no message, so a successful
			// resend shows no toast. Any other result goes to handler as its message number.
			if (resultCode == 1) {
				// 获取验证码成功
				PhoneNumberRegisterAcitvity.oldTime = System.currentTimeMillis();
			} else {
				handler.sendEmptyMessage(resultCode);
			}
		}

	}

}
