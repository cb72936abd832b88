/*
 * Screen for writing and sending an in-site message. onCreate fills in the recipient and title
 * from whichever intent extra is present. The send button checks the input and runs the network
 * call on a new thread. The thread hands the server's integer result to the handler as the message
 * code, and the handler closes the loading view and reacts on the UI thread. failDesc is the state
 * the two threads share: the worker thread writes it and the handler reads it.
 */
package com.syrono.laywer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.bean.EmailBean;
import com.syrono.chat.entity.User;
import com.syrono.register.LoginActivity;
import com.syrono.util.LoadingData;
import com.syrono.util.LogicProxy;
import com.syrono.util.StaticString;
import com.syrono.util.ToastUtil;
import com.syrono.util.WSError;

import org.json.JSONObject;

/**
 * 写站内信：给律师（lawBean）、给用户（friendID）或回复邮件（emailInfo）
 */
public class ZmitSendEmail extends Activity implements View.OnClickListener {

	private EditText friendEt, titleEt, contentEt;
	private LoadingData loading;
	/**
	 * Written by send on the worker thread before the message is posted, then shown by the handler
	 * when the result is neither 1 nor 100.
	 */
	private String failDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_layout_send_email);
		loading = new LoadingData(this);
		((TextView) findViewById(R.id.mit_id_title_change_info)).setText("写站内信");
		TextView send = (TextView) findViewById(R.id.mit_id_title_change_right);
		send.setText("发送");
		send.setOnClickListener(this);
		findViewById(R.id.mit_id_title_change_back).setOnClickListener(this);
		friendEt = (EditText) findViewById(R.id.zmit_id_friendsID);
		titleEt = (EditText) findViewById(R.id.zmit_id_titleET);
		contentEt = (EditText) findViewById(R.id.zmit_id_email_text);

		Intent intent = getIntent();
		User lawyer = (User) intent.getSerializableExtra("lawBean");
		EmailBean emailInfo = (EmailBean) intent.getSerializableExtra("emailInfo");
		// Order of precedence: a lawyer extra wins over a replied-to email, and the plain friendID
		// extra is used only when neither is present.
		if (lawyer != null) {
			friendEt.setText(lawyer.getUser_id());
			titleEt.setText("咨询" + lawyer.getLawName());
		} else if (emailInfo != null) {
			friendEt.setText(emailInfo.getSender());
			titleEt.setText("Re: " + emailInfo.getTitle());
		} else {
			friendEt.setText(intent.getStringExtra("friendID"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mit_id_title_change_back:
			finish();
			break;
		case R.id.mit_id_title_change_right: // 发送
			final String friend = friendEt.getText().toString().trim();
			final String title = titleEt.getText().toString().trim();
			// The content is not trimmed and may be empty; only the recipient and the title are
			// required.
			final String content = contentEt.getText().toString();
			if (friend.equals("")) {
				ToastUtil.showShortToast(this, "请输入收件人");
				return;
			}
			if (title.equals("")) {
				ToastUtil.showShortToast(this, "请输入标题");
				return;
			}
			loading.show();
			new Thread() {
				public void run() {
					// The int that send returns becomes msg.what, so the server's result code
					// directly picks the handler branch.
					handler.sendEmptyMessage(send(friend, title, content));
				}
			}.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the UI thread. Code 1 means sent, so it toasts and closes. Code 100 opens the login
	 * screen and keeps this screen open. Any other code, including 0 from a WSError, shows
	 * failDesc.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			StaticString.closeLoading(loading);
			if (msg.what == 1) {
				ToastUtil.showShortToast(ZmitSendEmail.this, "发送成功");
				finish();
			} else if (msg.what == 100) {
				startActivity(new Intent(ZmitSendEmail.this, LoginActivity.class));
			} else {
				ToastUtil.showShortToast(ZmitSendEmail.this, failDesc);
			}
		}
	};

	/**
	 * Returns the server's "result" field; optInt gives 0 when the field is missing. A WSError
	 * also returns 0, with failDesc set from its tip.
	 */
	private int send(String friend, String title, String content) {
		try {
			JSONObject result = new LogicProxy().sendEmail(friend, title, content);
			failDesc = result.optString("exception_desc");
			return result.optInt("result");
		} catch (WSError e) {
			failDesc = e.getTip(this);
			return 0;
		}
	}
}
