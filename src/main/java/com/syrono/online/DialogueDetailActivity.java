/*
 * Shows one consultation thread and lets the user post a reply to it. The two TalkBean extras
 * supply the consult id, the city and the thread owner's author, so getIntentData must run before
 * initViews. Each resume with a network connection reloads the thread on a worker thread. A
 * successful send makes the handler start another load, so the list refreshes after posting.
 * Errors are kept in mWSError, which the worker sets and the handler reads when it toasts for
 * message 0; message 1 carries the loaded list.
 */
package com.syrono.online;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.bean.DialogueBean;
import com.syrono.bean.TalkBean;
import com.syrono.util.LogicProxy;
import com.syrono.util.StaticString;
import com.syrono.util.TipsFactory;
import com.syrono.util.ToastUtil;
import com.syrono.util.WSError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对话详情
 */
public class DialogueDetailActivity extends Activity implements
		View.OnClickListener {
	private LinearLayout title_back;
	private TextView title_tips;
	private ListView lv;
	private EditText reply_content;
	private Button send;

	private LogicProxy lc;
	/**
	 * Shared between the worker threads and the handler: set before message 0 is sent and read in
	 * the handler, so it is non-null whenever 0 is handled.
	 */
	private WSError mWSError;
	private TipsFactory tipsFactory;
	private List<DialogueBean> totalList;
	private DialogueAdapter adapter;
	private TalkBean mainReplyBean;
	private TalkBean mainBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_detail);
		// Runs before initViews, which needs mainBean's author for the adapter.
		getIntentData();
		initTools();
		initViews();
	}

	private void initTools() {
		lc = new LogicProxy();
		tipsFactory = TipsFactory.getInstance();
	}

	public void getIntentData() {
		mainReplyBean = (TalkBean) getIntent().getSerializableExtra(
				"mainReplyBean");
		mainBean = (TalkBean) getIntent().getSerializableExtra(
				"mainBean");
	}

	private void initViews() {
		title_back = (LinearLayout) findViewById(R.id.title_back);
		title_tips = (TextView) findViewById(R.id.title_tips);
		lv = (ListView) findViewById(R.id.lv);
		reply_content = (EditText) findViewById(R.id.reply_content);
		reply_content.addTextChangedListener(new MyTextWhatcher());
		send = (Button) findViewById(R.id.send);
		totalList = new ArrayList<>();
		// The adapter starts on an empty list and later receives each loaded list through reFresh.
		adapter = new DialogueAdapter(this, totalList, mainBean.getAuthor());
		lv.setAdapter(adapter);
		title_tips.setText("回复详情");
		title_back.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (StaticString.isNetworkConnected(this)) {
			tipsFactory.showLoadingDialog(this);
			new Thread(new MyThread()).start();
		} else {
			// Offline, only the error is recorded; no load starts and no toast is shown.
			mWSError = new WSError("网络异常", 0);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// This case is reached only after MyTextWhatcher has attached the listener on the first
		// non-empty text.
		case R.id.send:
			DialogueBean sendBean = getContent();
			// Called after getContent has read the text, because it empties the field and greys
			// the button.
			changeSendBtnState();
			if (sendBean != null) {
				new Thread(new ReplyThread(sendBean)).start();
			}
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void changeSendBtnState() {
		reply_content.setText("");
		send.setBackground(getResources().getDrawable(
				R.drawable.rect_update_shape_gray));
		send.setTextColor(getResources().getColor(R.color.white));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private DialogueBean getContent() {
		DialogueBean bean = null;
		String s = reply_content.getText().toString();
		// Empty input returns null, which onClick treats as nothing to send.
		if (!s.equals("") && s != null) {
			bean = new DialogueBean();
			bean.setContent(reply_content.getText().toString());
		}
		return bean;
	}

	private void replyMethod(DialogueBean bean) {
		mWSError = null;
		JSONObject object;
		try {
			// Posts the text under mainReplyBean's consult id and mainBean's city.
			object = lc.requestReplyQuestion(bean.getContent(), mainReplyBean.getConsultId(), mainBean.getCity());
			int result = object.optInt("result");
			if (result == 1) {
				// Message 2 makes the handler start a fresh load, so the new reply appears in the
				// list.
				handler.sendEmptyMessage(2);
			} else {
				// A result other than 1 is recorded as a send failure and reported below through
				// message 0.
				mWSError = new WSError("发送失败!", 100);
			}
		} catch (WSError wsError) {
			wsError.printStackTrace();
			mWSError = new WSError(wsError.getMessage(), 1);
		}

		if (mWSError != null) {
			handler.sendEmptyMessage(0);
		}
	}

	class ReplyThread implements Runnable {
		DialogueBean bean;

		public ReplyThread(DialogueBean bean) {
			this.bean = bean;
		}

		@Override
		public void run() {
			replyMethod(bean);
		}
	}

	class MyThread implements Runnable {
		@Override
		public void run() {
			loadData();
		}
	}

	private void loadData() {
		// Cleared first so an error from an earlier load or an offline resume is not reported for
		// this load.
		mWSError = null;
		List<DialogueBean> list = new ArrayList<>();
		try {
			JSONObject jsonObject = lc
					.requestDialogueDetails(mainReplyBean.getConsultId());
			// optInt gives 0 when "result" is missing, which takes the error branch.
			int result = jsonObject.optInt("result");
			if (result == 1) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject itemObj = jsonArray.getJSONObject(i);
					DialogueBean bean = new DialogueBean();
					bean.setContent(itemObj.getString("content"));
					bean.setAuthor(itemObj.getString("author"));
					bean.setConsultId(itemObj.getInt("consult_id"));
					bean.setPostTime(itemObj.getString("postime"));
					list.add(bean);
				}
			} else {
				mWSError = new WSError("数据异常", 5);
			}
		} catch (WSError wsError) {
			wsError.printStackTrace();
			mWSError = new WSError(wsError.getMessage(), 1);
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 5);
		}

		// Each load sends exactly one message: 1 with the list when no error was recorded,
		// otherwise 0.
		if (mWSError == null) {
			Message message = new Message();
			message.what = 1;
			message.obj = list;
			handler.sendMessage(message);
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tipsFactory.dismissLoadingDialog();
				ToastUtil.showShortToast(DialogueDetailActivity.this,
						mWSError.getTip(DialogueDetailActivity.this));
				break;
			case 1:
				// Replaces the list reference instead of copying into it; the adapter gets the
				// same new list through reFresh.
				totalList = (List<DialogueBean>) msg.obj;
				tipsFactory.dismissLoadingDialog();
				if (adapter == null) {
					adapter = new DialogueAdapter(DialogueDetailActivity.this,
							totalList, mainBean.getAuthor());
					lv.setAdapter(adapter);
				} else {
					adapter.reFresh(totalList);
				}
				// Scrolls to the position just past the last row, bringing the end of the thread
				// into view.
				lv.smoothScrollToPosition(adapter.getCount());
				break;
			case 2:
				// The post succeeded, so the thread is reloaded on a new worker; no loading dialog
				// is shown for this reload.
				new Thread(new MyThread()).start();
				break;
			default:
				break;
			}
		};
	};

	class MyTextWhatcher implements TextWatcher {
		private CharSequence temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Keeps the CharSequence passed in before the change; afterTextChanged checks its
			// length.
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// When the text is empty the button is greyed but the listener stays attached, and
			// getContent then returns null, so nothing is sent.
			if (temp.length() <= 0) {
				send.setBackground(getResources().getDrawable(
						R.drawable.rect_update_shape_gray));
				send.setTextColor(getResources().getColor(R.color.white));
			} else {
				send.setBackground(getResources().getDrawable(
						R.drawable.rect_update_shape));
				send.setTextColor(getResources().getColor(R.color.theme_color));
				// Set on each non-empty edit; setting it again only replaces it with the same
				// listener.
				send.setOnClickListener(DialogueDetailActivity.this);
			}
		}
	}
}
