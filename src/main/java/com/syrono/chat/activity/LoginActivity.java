/*
 * Shows the sign-in screen. If the application object already holds a logged-in user, it finishes
 * and opens TalkActivity; otherwise it prefills the saved login id and password and sets up the
 * fields. Each text field shows its own clear icon only while it is focused and non-empty, and
 * touching a field scrolls the form to its bottom. The login button checks both fields and calls
 * JiaoYouApi.login with the stored latitude and longitude behind a progress dialog. On a zero
 * status it stores the returned User, starts the MQTT service and switches to TalkActivity.
 */
package com.syrono.chat.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.talmeria.syrono.R;
import com.syrono.chat.api.JiaoYouApi;
import com.syrono.chat.common.SystemUtil;
import com.syrono.chat.entity.User;
import com.syrono.chat.http.JsonHttpResponseHandler;
import com.syrono.manager.MyApplication;

import java.util.LinkedList;

import org.json.JSONArray;

public class LoginActivity extends Activity implements OnClickListener {

	private EditText et_username; 
	private EditText et_password;
	private Button login;//登录按钮
	private ImageView iv_clear;//清除按钮
	private ImageView iv_clear_psd;//清除密码
	private ProgressDialog myDialog;
	private ScrollView scrollView;
	
	/**
	 * Used only to post the delayed scroll runnables from the field touch listeners; handleMessage
	 * is empty, so any Message sent here is dropped.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// finish() does not end onCreate, so the layout, listeners and broadcast receiver below
		// are still set up on this path.
		if (MyApplication.getInstance().getLoginUser() != null) {
			// 直接启动主界面
			finish();
			Intent intent = new Intent(LoginActivity.this, TalkActivity.class);
			startActivity(intent);
		}
		setContentView(R.layout.login);

		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);

		// 填入已保存的用户名和密码
		if (MyApplication.getInstance().getLoginId() != null) {
			et_username.setText(MyApplication.getInstance().getLoginId());
		}
		if (MyApplication.getInstance().getPassword() != null) {
			et_password.setText(MyApplication.getInstance().getPassword());
		}
		
		login = (Button) findViewById(R.id.login);
		iv_clear = (ImageView) findViewById(R.id.iv_clear);
		iv_clear_psd = (ImageView) findViewById(R.id.iv_clear_psd);
		
		scrollView = (ScrollView) findViewById(R.id.s1_center);

		et_username.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Scrolls 300 ms after the touch. ScrollView clamps scrollTo, so passing its own
				// height lands at the lowest reachable position. Returning false leaves the touch
				// to the EditText, which still takes focus and places the cursor.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						scrollView.scrollTo(0, scrollView.getHeight());
					}
				}, 300);
				return false;
			}
		});

		// Same delayed scroll-to-bottom as the username field.
		et_password.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						scrollView.scrollTo(0, scrollView.getHeight());
					}
				}, 300);
				return false;
			}
		});
		et_username.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the clear icon whenever the username becomes non-empty and hides it when
				// it is emptied; its click clears both username and password, the same action as
				// the listener set further down.
				if (et_username.getText().length() != 0) {
					iv_clear.setVisibility(View.VISIBLE);
					iv_clear.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							et_username.setText(null);
							et_password.setText(null);
						}
					});
				} else {
					iv_clear.setVisibility(View.INVISIBLE);
				}
			}
		});

		// On gaining focus only the username clear icon may be visible, and only when the username
		// has text; losing focus changes nothing here, because the password field's listener sets
		// both icons when it gains focus.
		et_username.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					if (et_username.getText().toString().length() != 0) {
						iv_clear.setVisibility(View.VISIBLE);
						iv_clear_psd.setVisibility(View.INVISIBLE);
					} else {
						iv_clear.setVisibility(View.INVISIBLE);
						iv_clear_psd.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

		et_password.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					if (et_password.getText().toString().length() != 0) {
						iv_clear.setVisibility(View.INVISIBLE);
						iv_clear_psd.setVisibility(View.VISIBLE);
					} else {
						iv_clear.setVisibility(View.INVISIBLE);
						iv_clear_psd.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

		// Toggles the password clear icon with the password text; clearing through this icon
		// leaves the username untouched.
		et_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (et_password.getText().length() != 0) {
					iv_clear_psd.setVisibility(View.VISIBLE);
					iv_clear_psd.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							et_password.setText(null);
						}
					});
				} else {
					iv_clear_psd.setVisibility(View.INVISIBLE);
				}
			}
		});
		login.setOnClickListener(this);
		// Clearing the username also clears the password, while the password icon clears only the
		// password.
		iv_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				et_username.setText(null);
				et_password.setText(null);
			}
		});
		iv_clear_psd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				et_password.setText(null);
			}
		});
		// Any broadcast with this action string reaches clearBottomReceiver, which finishes this
		// activity.
		IntentFilter intentFilterClearBottom = new IntentFilter(
				"com.talmeria.jiaoyou8.clear_bottom_register");
		registerReceiver(clearBottomReceiver, intentFilterClearBottom);

	}
	
	
	private BroadcastReceiver clearBottomReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			String username = et_username.getText().toString();
			String password = et_password.getText().toString();
			// The username is checked before the password, so with both empty only the account
			// toast appears and the switch is left before any dialog is shown.
			if ("".equals(username) || username == null) {
				// Empty input sends no request.
				Toast.makeText(this, "账号输入为空!", Toast.LENGTH_SHORT).show();
				break;
			}
			if ("".equals(password) || password == null) {
				Toast.makeText(this, "密码输入为空!", Toast.LENGTH_SHORT).show();
				break;
			}
			// Indeterminate dialog with no cancel option; it is dismissed only in onFinish below.
			myDialog = ProgressDialog.show(this,"登录","登录中,请稍后",true);
			JiaoYouApi.login(username, password, MyApplication.getInstance()
					.getLatitude(), MyApplication.getInstance()
					.getLongitude(), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONArray response) {
					System.out.println("----onSuccess()" + response.toString());
					MyApplication.getInstance().getLoginUser();
					// The converted list carries a status string at index 0 and, on success, the
					// User at index 1. Only a status of "0" counts as success; for example "1"
					// shows the wrong-credentials toast and keeps this screen open.
					LinkedList<Object> userList = User.convertJSONObjectToUser(response);
					int isSuccess = Integer.parseInt((String) userList.get(0));
					if (isSuccess == 0) {
						User mUser = (User) userList.get(1);
						MyApplication.getInstance().setUser(mUser);
						System.out.println("--" + mUser.getUser_id());
						// The MQTT service is started after the user is stored on the application
						// object, and finish() runs before TalkActivity starts, so this screen
						// does not stay in the back stack.
						SystemUtil.startMqttService(LoginActivity.this);
						finish();
						// 直接启动主界面
						Intent intent = new Intent(LoginActivity.this,TalkActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(LoginActivity.this, "账号或密码错误,请重试!", Toast.LENGTH_SHORT).show();
					}

				}

				@Deprecated
				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					System.out.println("----onFailure()");
					Toast.makeText(LoginActivity.this, "网络异常,请重试!", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					System.out.println("----onFinish()");
					myDialog.dismiss();
				}
			});
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Matches the registerReceiver in onCreate, which runs on every create, including the path
		// that finishes early.
		unregisterReceiver(clearBottomReceiver);
		super.onDestroy();
	}
	
	
}
