/*
 * First registration step: takes a phone number and a country code, asks the server to send a
 * verification code and, on success, opens InputAuthActivity. The request runs on a worker thread
 * inside load. Load stores failDesc, mWSError and the returned code (in StaticString.auth), then
 * posts a message to handler on the main thread. The static phoneNum, area_code and oldTime are
 * shared with later screens; InputAuthActivity reads oldTime to expire the code after five
 * minutes.
 */
package com.syrono.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.manager.MyApplication;
import com.syrono.util.LogicProxy;
import com.syrono.util.StaticString;
import com.syrono.util.TipsFactory;
import com.syrono.util.ToastUtil;
import com.syrono.util.WSError;
import com.syrono.view.ClearEditText;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 免费注册界面，电话号码输入框
 *
 */
public class PhoneNumberRegisterAcitvity extends Activity implements View.OnClickListener {

	private LinearLayout backLinear;
	private TextView rules;
	private Button submitBt;
	private LogicProxy lc;
	private ClearEditText editText;
	private String failDesc; // 失败原因
	private String tag = getClass().getName();
	private WSError mWSError = null;
	/**
	 * Message numbers match the server's result values, so a result of 1 means success and 0 means
	 * failure.
	 */
	private static final int ERROR = 0;
	private static final int SUCCESS = 1;
	public static String phoneNum;
	public static String area_code;
	public static long oldTime;
	private TextView country;
	private TextView zoneTv;
	private LinearLayout countryLinear;
	/**
	 * Default country code, used until SelectCountryActivity returns another one.
	 */
	private String zone = "86";

	private TipsFactory tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		MyApplication.activityList.add(this);
		initView();
	}

	private void initView() {
		lc = new LogicProxy();
		tips = TipsFactory.getInstance();
		backLinear = (LinearLayout) findViewById(R.id.title_back);
		country = (TextView) findViewById(R.id.countryTextView);
		zoneTv = (TextView) findViewById(R.id.countryZoneTv);
		submitBt = (Button) findViewById(R.id.get);
		rules = (TextView) findViewById(R.id.rules);
		countryLinear = (LinearLayout) findViewById(R.id.select_country);
		editText = (ClearEditText) findViewById(R.id.countryEt);

		backLinear.setOnClickListener(this);
		submitBt.setOnClickListener(this);
		rules.setOnClickListener(this);
		countryLinear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.get: // 获取验证码
			 // Trimmed, so a number made only of spaces counts as empty.
			 phoneNum = editText.getText().toString().trim();
			area_code = zone;
			if (phoneNum.equals("")) {
				ToastUtil.showShortToast(this, "请输入手机号!");
				return;
			}
			// Every message handler receives closes this dialog, and load always posts exactly one
			// message.
			tips.showLoadingDialog(this);
			new Thread() {
				public void run() {
					try {
						load(phoneNum,zone);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}.start();
			break;
		case R.id.rules: // 规则
			Intent rulesIntent = new Intent(this, RulesActivity.class);
			startActivity(rulesIntent);
			break;
		case R.id.select_country: 
			Intent countryIntent = new Intent(this,SelectCountryActivity.class);
			// Request code 1 is matched in onActivityResult.
			startActivityForResult(countryIntent, 1);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Only result code 1 with data updates the country; leaving the picker any other way
			// keeps the current zone.
			if(resultCode == 1){
				if(data!=null){
					String name = data.getStringExtra("name");
					zone = data.getStringExtra("zone");
					this.country.setText(name);
					// Shows the code followed by a plus, e.g. 86+.
					zoneTv.setText(zone+"+");
				}
			}
			break;
		}
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			tips.dismissLoadingDialog();
			switch (msg.what) {
			case ERROR:
				ToastUtil.showShortToast(PhoneNumberRegisterAcitvity.this,
						mWSError != null ? mWSError.getTip(getApplicationContext()) : failDesc);
				break;
			case SUCCESS:
				// Starts the five-minute window that InputAuthActivity checks when the user taps
				// the next step.
				oldTime = System.currentTimeMillis();
				Intent intent = new Intent(PhoneNumberRegisterAcitvity.this,
						InputAuthActivity.class);
				intent.putExtra("phoneNumber", phoneNum);
				intent.putExtra("zone", zone);
				startActivity(intent);
				break;
			case 11:
				ToastUtil.showShortToast(PhoneNumberRegisterAcitvity.this,
						"该号码已经注册过");
				break;
			case 112314:
				ToastUtil.showShortToast(PhoneNumberRegisterAcitvity.this,
						"同一号码一天最多使用10次，该号码已超数");
				break;
			default:
				ToastUtil.showShortToast(PhoneNumberRegisterAcitvity.this,
						failDesc);
				break;
			}
		}
	};

	public void load(String phone_num,String area_code) {
		int resultCode = 0;
		mWSError = null;
		try {

			JSONObject result = lc.requestRegisterAuth(
					0, phone_num,area_code);
			resultCode = result.getInt("result");
			failDesc = result.optString("failDesc");
			// InputAuthActivity compares the user's entry against this value.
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
			handler.sendEmptyMessage(ERROR);
		} else {
			handler.sendEmptyMessage(resultCode);
		}

	}

}
