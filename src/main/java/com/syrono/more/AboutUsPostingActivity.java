/*
 * Feedback form that posts the title and content as a new article to the board named by the
 * boardId extra. A click checks the input and starts a worker thread. The thread turns post's
 * boolean into message code 1 or 0 for the handler, which closes the loading view on the UI
 * thread. resultDesc carries the server's or the error's text from the worker thread to the
 * handler.
 */
package com.syrono.more;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.util.LoadingData;
import com.syrono.util.LogicProxy;
import com.syrono.util.StaticString;
import com.syrono.util.ToastUtil;
import com.syrono.util.WSError;

import org.json.JSONObject;

/**
 * 意见反馈：在 boardId 的版面发一篇新文章，和 PostingActivity 发文一样
 */
public class AboutUsPostingActivity extends Activity implements View.OnClickListener {

	private EditText titleEt, contentEt;
	private LoadingData loading;
	/**
	 * Set on the worker thread by post and shown by the handler only when the post fails.
	 */
	private String resultDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_about_us_activity_posting);
		loading = new LoadingData(this);
		((TextView) findViewById(R.id.mit_id_title_change_info)).setText("意见反馈");
		TextView send = (TextView) findViewById(R.id.mit_id_title_change_right);
		send.setText("发送");
		send.setOnClickListener(this);
		findViewById(R.id.mit_id_title_change_back).setOnClickListener(this);
		titleEt = (EditText) findViewById(R.id.titleEditText);
		contentEt = (EditText) findViewById(R.id.textEditText);
	}

	@Override
	public void onClick(View v) {
		// Only the back and send views have this listener, so every other click here is a send.
		if (v.getId() == R.id.mit_id_title_change_back) {
			finish();
			return;
		}
		final String title = titleEt.getText().toString().trim();
		final String content = contentEt.getText().toString().trim();
		// Both fields are trimmed first, so input made only of whitespace counts as empty.
		if (title.equals("") || content.equals("")) {
			ToastUtil.showShortToast(this, "请输入标题和内容");
			return;
		}
		loading.show();
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(post(title, content) ? 1 : 0);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			StaticString.closeLoading(loading);
			if (msg.what == 1) {
				ToastUtil.showShortToast(AboutUsPostingActivity.this, "反馈成功，谢谢您的意见");
				finish();
			} else {
				ToastUtil.showShortToast(AboutUsPostingActivity.this, resultDesc);
			}
		}
	};

	/**
	 * The boardId extra must be a decimal string, because Integer.valueOf parses it and only
	 * WSError is caught here.
	 */
	private boolean post(String title, String content) {
		try {
			JSONObject result = new LogicProxy().postArticlesBoardId(
					Integer.valueOf(getIntent().getStringExtra("boardId")), 0, title, "", content, "");
			resultDesc = result.optString("faildesc");
			// Success is a string comparison, so a "result" of "1" means success and anything
			// else, including a missing field, means failure.
			return "1".equals(result.optString("result"));
		} catch (WSError e) {
			resultDesc = e.getTip(this);
			return false;
		}
	}
}
