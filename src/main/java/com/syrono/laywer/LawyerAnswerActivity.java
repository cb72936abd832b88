/*
 * Shows a question passed in through the intent, lets the user type an answer, and posts it to the
 * server. onCreate runs initUtils, getIntentData and initViews in that order, because initViews
 * reads the question bean that getIntentData loads. Pressing submit shows a loading dialog and
 * checks the text in getAnswerContent. A valid answer goes to SubmitThread, which calls
 * LogicProxy.requestReplyQuestion off the UI thread. The worker records any failure in mWSError
 * and posts message 0 (error) or 1 (success) to handler, which closes the dialog and reports the
 * outcome.
 */
package com.syrono.laywer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.bean.TalkBean;
import com.syrono.util.LogicProxy;
import com.syrono.util.MBaseActivity;
import com.syrono.util.TipsFactory;
import com.syrono.util.ToastUtil;
import com.syrono.util.WSError;

import org.json.JSONObject;

public class LawyerAnswerActivity extends MBaseActivity implements View.OnClickListener{
	private LinearLayout title_back;//返回
	private TextView title_tips;//title
	private Button submit;//提交
	private TextView nickName,city,questionCotent;//昵称，城市，咨询内容
	private EditText etAnswer;
	private LogicProxy lc;//网络连接
	/**
	 * Written by SubmitThread and read by handler case 0; null after a run means the reply was
	 * accepted.
	 */
	private WSError mWSError;
	private TipsFactory tipsFactory;
	private TalkBean bean;
	private String flag="";
	/**
	 * Built as a field, so it is bound to the main looper; message 0 shows mWSError's tip, message
	 * 1 confirms the reply and closes the screen. Both cases dismiss the dialog that onClick
	 * opened.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://异常
				tipsFactory.dismissLoadingDialog();
				ToastUtil.showShortToast(LawyerAnswerActivity.this, mWSError.getTip(LawyerAnswerActivity.this));
				break;
			case 1://回复成功
				tipsFactory.dismissLoadingDialog();
				ToastUtil.showShortToast(LawyerAnswerActivity.this, "回复成功");
				finish();
				clearData();
				break;
			}
			
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lawyer_answer);
		initUtils();//初始化工具
		getIntentData();//得到传过来的数据
		initViews();
	}


	/**
	 * 初始化工具
	 */
	private void initUtils(){
		lc=new LogicProxy();
		tipsFactory = TipsFactory.getInstance();
	}

	/**
	 * 获取传递过来的数据
	 */
	private void getIntentData(){
		flag= getIntent().getStringExtra("flag");
		// Callers must pass flag "lawyer_answer" together with a serializable TalkBean under
		// "bean", because initViews reads that bean's name, city and content.
		if(flag!=null && flag.equals("lawyer_answer")){
			bean=(TalkBean) getIntent().getSerializableExtra("bean");
		}
	}
	/**
	 * 初始化控件
	 */
	private void initViews() {
		title_back=(LinearLayout) findViewById(R.id.title_back);
		title_tips=(TextView) findViewById(R.id.title_tips);
		submit=(Button) findViewById(R.id.submit);
		nickName=(TextView) findViewById(R.id.name);
		city=(TextView) findViewById(R.id.city);
		questionCotent=(TextView) findViewById(R.id.question_content);
		etAnswer=(EditText) findViewById(R.id.et_answer);
		// The watcher caps the answer at 500 characters while typing; the 10-character minimum is
		// only checked at submit time in getAnswerContent.
		etAnswer.addTextChangedListener(new MyTextWhatcher(10, 500, etAnswer));
		// A null or empty name falls back to the placeholder "未知".
		if(bean.getName()!=null && !bean.getName().equals("")){
			nickName.setText(bean.getName());
		}else{
			nickName.setText("未知");
		}
		title_tips.setText("我要回答");
		submit.setVisibility(View.VISIBLE);
		city.setText(bean.getCity());
		questionCotent.setText(bean.getContent());
		title_back.setOnClickListener(this);
		submit.setOnClickListener(this);
	}
	
	/**
	 * 清空数据
	 */
	private void clearData(){
		etAnswer.setText("");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.submit:
			// The dialog is shown before validation, so the null branch below must close it again;
			// on a valid answer the handler closes it.
			tipsFactory.showLoadingDialog(LawyerAnswerActivity.this);
			TalkBean answer=getAnswerContent();
			if(answer!=null){
				toSubmit(answer);
			}else{
				tipsFactory.dismissLoadingDialog();
			}
						
			break;		
		}
	}

	/**
	 * 获取正确合法的答案
	 */
	private TalkBean getAnswerContent(){
		// Returns null after showing a toast when the text is empty or shorter than 10 characters
		// (for example, 9 characters gives null). Otherwise it returns a new bean holding the text
		// plus the consult id and city copied from the question.
		TalkBean answer=new TalkBean();
		String content=etAnswer.getText().toString();
		if(content.equals("") || content==null){
			ToastUtil.showShortToast(LawyerAnswerActivity.this, "内容不能为空,请填写要回答的内容后在提交!");
			answer=null;
		}
		else if(content.length()<10){
			ToastUtil.showShortToast(LawyerAnswerActivity.this, "内容不能少于10个字符!");
			answer=null;
		}
		else{
			answer.setContent(content);
			answer.setConsultId(bean.getConsultId());
			answer.setCity(bean.getCity());
		}
		return answer;
	}	
	
	/**
	 * 提交
	 */
	private void toSubmit(TalkBean talkBean){
		// The request is network I/O and must not block the main thread; each submit starts its
		// own thread.
		new Thread(new SubmitThread(talkBean)).start();
	}
	
	class SubmitThread implements Runnable{
		TalkBean talkBean;
		public SubmitThread(TalkBean talkBean){
			this.talkBean=talkBean;
		}
		
		@Override
		public void run() {
			// Cleared first so that a failure left over from an earlier submit does not mark this
			// one as failed.
			mWSError = null;
			try {
				JSONObject result =lc.requestReplyQuestion(talkBean.getContent(), talkBean.getConsultId(), talkBean.getCity()); 
				// Only a "result" of 1 counts as success. A null response or any other code
				// becomes a WSError with code 5 and the text "数据错误". A thrown WSError is rewrapped
				// with code 0 and its own message.
				int resultCode = result == null ? 0 : result.optInt("result");
				if(result == null || resultCode != 1){
					mWSError = new WSError("数据错误" , 5);
				}
			} catch (WSError wsError) {
				wsError.printStackTrace();
				mWSError = new WSError( wsError.getMessage(), 0);
			}
			// Only the message id crosses to the main thread; the error details travel through the
			// shared mWSError field.
			if(mWSError==null){
				handler.sendEmptyMessage(1);
			}else{
				handler.sendEmptyMessage(0);
			}
			
		}		
	}		
	
	
	/**
	 * Trims the watched EditText back to maxLen after each edit and keeps the cursor inside the
	 * new text.
	 */
	class MyTextWhatcher implements TextWatcher {
		private int minLen;//最小限制长度
		private int maxLen;//最大限制长度
		private EditText editText;
		
		public MyTextWhatcher(int minLen,int maxLen,EditText editText){
			this.minLen=minLen;
			this.maxLen=maxLen;
			this.editText=editText;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {		
			Editable editable = editText.getText();		
			int len = editable.length();
			// Example: pasting until the text is 520 characters long, with the cursor at 520, cuts
			// it to the first 500 and moves the cursor to 500. setText fires this method again,
			// but the length is then 500, so it does not trim a second time.
			if(len > maxLen){
				ToastUtil.showShortToast(LawyerAnswerActivity.this, "最多不能超过"+maxLen+"个字符!");
				// Read before setText, which replaces the Editable and resets its selection.
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				//截取新字符串 				
				String newStr = str.substring(0,maxLen);
				editText.setText(newStr);
				editable = editText.getText();
				//新字符串的长度 
				int newLen = editable.length();
				//旧光标位置超过字符串长度
				if(selEndIndex > newLen)
				{
					selEndIndex = editable.length();
				}
				//设置新光标所在的位置
				Selection.setSelection(editable, selEndIndex);		
			}
		}
	}
		
}
