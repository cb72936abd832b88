/*
 * Shows one email in full. On create it shows a loading dialog and starts EmailThread, which asks
 * LogicProxy for the email body using the "type" and "num" intent extras and reports back to
 * mHandler with a message code. The handler then fills the views from the EmailBean passed as the
 * "email" extra, shows a failure toast, or opens LoginActivity when the server answers "100". A
 * delete goes through a confirm dialog and then a second worker thread. Its result reaches the
 * shared showDialog builder, whose OK button closes the screen only after a successful delete.
 * Coming back from login either reloads the email or finishes, depending on the "fanhui" extra.
 */
package com.syrono.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.syrono.R;
import com.syrono.bean.EmailBean;
import com.syrono.laywer.ZmitSendEmail;
import com.syrono.register.LoginActivity;
import com.syrono.util.ImageDownloader;
import com.syrono.util.LoadingData;
import com.syrono.util.LogicProxy;
import com.syrono.util.StaticString;
import com.syrono.util.WSError;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class Email extends Activity {

	private WSError mWSError;
	private LogicProxy mLogicProxy = new LogicProxy();
	private TextView mTitle;
	private TextView mEmailText;
	private ImageView mBackBtn;
	private TextView emailTitle;
	private TextView emailSender;
	private TextView emailSenderTime;

	private ImageView senderIcon;
	private ImageDownloader mImageDownloader;
	private EmailBean mEmailItem;
	private LoadingData mProgressDialog;
	private String mEmailType;
	private AlertDialog.Builder showDialog;
	/**
	 * Set by the handler just before showDialog is shown, and read by that dialog's OK button to
	 * decide whether the activity should close.
	 */
	private boolean deleteemailok = false;
	private Button mTitleR;
	/**
	 * Written on worker threads before a message is sent, then read on the main thread as toast or
	 * dialog text.
	 */
	private String failDesc;
	/**
	 * Request type passed as the first argument of every requestEmail call.
	 */
	private static final String REQ_TYPE_EMAIL = "0907";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zmit_layout_email_info);

		mProgressDialog = new LoadingData(this);
		// Shown before any work starts; the handler closes it after every message it dispatches.
		mProgressDialog.show();

		initView();
		mImageDownloader = new ImageDownloader(this);

		// Must come after initView, because the thread reads mEmailType and writes into
		// mEmailItem, both of which initView fills from the intent.
		new EmailThread().start();
	}

	private void initView() {
		mEmailText = (TextView) findViewById(R.id.mit_id_email_text);
		mTitle = (TextView) findViewById(R.id.mit_id_title_change_info);
		mTitle.setVisibility(View.INVISIBLE);
		mTitleR = (Button) findViewById(R.id.mit_id_title_change_right);
		mTitleR.setVisibility(View.INVISIBLE);
		mBackBtn = (ImageView) findViewById(R.id.mit_id_title_change_back);
		senderIcon = (ImageView) findViewById(R.id.mit_id_meail_left);
		emailTitle = (TextView) findViewById(R.id.mit_id_email_title);
		emailSender = (TextView) findViewById(R.id.mit_id_email_sender);
		emailSenderTime = (TextView) findViewById(R.id.mit_id_email_sender_time);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});


		// A single builder serves both delete outcomes; each outcome replaces its message before
		// showing it.
		showDialog = new AlertDialog.Builder(this);
		showDialog.setIcon(R.drawable.title);
		showDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (deleteemailok) {
							finish();
						}
						dialog.dismiss();
					}
				});
		showDialog.create();



		mEmailType = getIntent().getStringExtra("type");
		// The "email" extra is required: EmailThread and initData both dereference this bean.
		mEmailItem = (EmailBean) getIntent().getSerializableExtra("email");
		senderIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
	}

	/**
	 * Delegates to toButton, which only reacts to btnBack by finishing.
	 */
	public void myClick(View target) throws JSONException, ParseException,
			IOException {
		toButton(target);

	}

	protected void goLogin() {
		Intent i = new Intent();
		i.setClass(this, LoginActivity.class);
		// The result arrives in onActivityResult, which does not check request code 100.
		startActivityForResult(i, 100);
	}

	public void emailInfoClick(View target) throws JSONException,
			ParseException, IOException {
		switch (target.getId()) {
		case R.id.mit_id_email_info_return:
			Intent intent = new Intent();
			intent.setClass(this, ZmitSendEmail.class);
			// Opens ZmitSendEmail as a reply, passing the current bean as "emailInfo".
			intent.putExtra("type", "email");
			intent.putExtra("emailInfo", mEmailItem);
			StaticString.myStartActivity(intent, Email.this, false);
			break;
		case R.id.mit_id_email_info_delete:
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.title)
					.setTitle("删除邮件")
					.setMessage("确定要删除这封邮件吗？")
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									dialog.dismiss();
									deleteEmail();

								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									dialog.dismiss();

								}
							}).create().show();
			break;
		default:
			break;
		}
	}
 
	private void deleteEmail() {
		mProgressDialog.show();
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					// A result of "1" counts as success (message 9). Any other result, or a
					// WSError, sends message 8 with the server's exception_desc or the error
					// message.
					JSONObject object = mLogicProxy.deleteEmail(mEmailItem.getPath(), mEmailItem.getFilename());
					Log.e("", "nicheng aa "+object.toString());
					String resultcode = object.optString("result");
					if ("1".equals(resultcode)) {
						failDesc = "邮件删除成功";
						mHandler.sendEmptyMessage(9);
					} else {
						failDesc = object.optString("exception_desc");
						mHandler.sendEmptyMessage(8);
					}
				} catch (WSError e) {
					e.printStackTrace();
					failDesc = e.getMessage();
					mHandler.sendEmptyMessage(8);
				}
			}
			
		}).start();
		
	}

	/**
	 * Message codes: 0 loaded, 1 load failed, 7 login needed, 8 delete failed, 9 delete succeeded.
	 * Created on the main thread, so worker threads reach the UI only through it.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				initData();
				StaticString.closeLoading(mProgressDialog);
				break;

			case 1:
				StaticString.closeLoading(mProgressDialog);
				Toast.makeText(Email.this, "获取邮件失败!", Toast.LENGTH_LONG).show();
				// Cleared so that a later EmailThread run, for example after a login, does not see
				// this stale error in its final null check and report failure again.
				mWSError = null;
				break;
			case 7:
				Toast.makeText(Email.this, failDesc, Toast.LENGTH_SHORT).show();
				goLogin();
				break;
			case 8: {
				StaticString.closeLoading(mProgressDialog);
				deleteemailok = false;
				showDialog.setMessage(failDesc);
				showDialog.show();
			}
				break;
			case 9: {
				StaticString.closeLoading(mProgressDialog);
				// Records the successful delete in the static flag StaticString.emailIsDelete.
				StaticString.emailIsDelete = true;
				deleteemailok = true;
				showDialog.setMessage(failDesc);
				showDialog.show();
			}
				break;

			default:
				break;
			}
			// Runs after every case, so the loading dialog is closed even for code 7 and unknown
			// codes.
			StaticString.closeLoading(mProgressDialog);
		};
	};

	private class EmailThread extends Thread {
		JSONObject jsonObject;

		@Override
		public void run() {
			try {
				// "num" defaults to 0 when the extra is absent.
				jsonObject = mLogicProxy.requestEmail(REQ_TYPE_EMAIL,
						mEmailType, getIntent().getIntExtra("num", 0));

				// result "100" means the user has to log in again
				if ("100".equals(jsonObject.optString("result"))) {
					failDesc = jsonObject.optString("exception_desc");
					mHandler.sendEmptyMessage(7);
					return;
				}
				// A result that is missing or not numeric makes getInt throw JSONException, which
				// is also turned into a failure. A result of 0 throws WSError and leads to message
				// 1.
				if (jsonObject.getInt("result") != 1) {
					throw new WSError("data wrong", 1);
				}
				Log.e("", "emailinfo  " + jsonObject.toString());
				// Only the content comes from the server; the title, sender, time and icon stay as
				// the intent's bean supplied them.
				mEmailItem
						.setContent(jsonObject.getJSONObject("data").optString("content"));
			} catch (WSError e) {
				mWSError = e;
			} catch (JSONException e) {
				e.printStackTrace();
				mWSError = new WSError(e.getMessage(), 1);
			}
			// mWSError alone decides between success (0) and failure (1).
			if (mWSError == null)
				mHandler.sendEmptyMessage(0);
			else
				mHandler.sendEmptyMessage(1);
		}
	}

	protected void initData() {

		mEmailText.setText(mEmailItem.getContent());
		emailTitle.setText(mEmailItem.getTitle());
		emailSender.setText(mEmailItem.getSender());
		emailSenderTime.setText(mEmailItem.getSendTime());
		// Icon precedence: the bean's cached drawable, then a download from iconURL with
		// user_iamge as placeholder, otherwise the placeholder itself.
		if (mEmailItem.getDrawable() == null) {
			if (mEmailItem.getIconURL() != null) {
				mImageDownloader.download(mEmailItem.getIconURL(), senderIcon,
						R.drawable.user_iamge);
			} else {
				senderIcon.setImageResource(R.drawable.user_iamge);
			}
		} else {
			senderIcon.setImageDrawable(mEmailItem.getDrawable());
		}

		mEmailText.setVisibility(View.VISIBLE);
	}

	private void toButton(View target) {
		switch (target.getId()) {
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		// The back key still reaches super after goBack has called finish.
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the login screen is left without a result
		int backFlag = data == null ? 0 : data.getIntExtra("fanhui", 0);
		// A flag of 0 closes the screen. Any other value shows the loading dialog again and
		// repeats the email request.
		if (backFlag == 0) {
			finish();
		} else {

			mProgressDialog.show();
			new EmailThread().start();
		}
	}
}
