/*
 * Shows one question, passed in as the serialized TalkBean extra "bean", together with its
 * replies. The question header is built once in onCreate. Every onResume shows a loading dialog
 * and fetches the replies for the question's consult id on a worker thread. The parsed list or an
 * error goes back to the main thread through a Handler. mWSError is shared between the worker and
 * the Handler: null means success and selects message 1, while any other value selects message 0,
 * which shows its tip as a toast. A flag of "lawyer_answer" shows the asker's details and may
 * offer the answer button, which opens LawyerAnswerActivity.
 */
package com.syrono.online;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.bean.DialogueBean;
import com.syrono.bean.TalkBean;
import com.syrono.laywer.LawyerAnswerActivity;
import com.syrono.util.LogicProxy;
import com.syrono.util.MBaseActivity;
import com.syrono.util.StaticString;
import com.syrono.util.TipsFactory;
import com.syrono.util.ToastUtil;
import com.syrono.util.WSError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionInfoActivity extends MBaseActivity implements View.OnClickListener{

	private ListView lv;
	private List<TalkBean> totalList;
	private QuestionReplyAdapter adapter;
	private Button answerBtn;
	private String flag = "";
	private TalkBean bean;
	private TipsFactory tipsFactory;
	private WSError mWSError;
	private LogicProxy lc;
	private LinearLayout title_back;
	private TextView tv_title;
	private TextView account,city,nickName;
	private LinearLayout ll_top;
	
	/**
	 * Message 1 carries the parsed reply list and rebinds the adapter; message 0 means loadData
	 * has set mWSError.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				totalList.clear();
				totalList = (List<TalkBean>) msg.obj;
				isShowAnswerBtn();
				if(adapter==null){
					adapter = new QuestionReplyAdapter(QuestionInfoActivity.this, totalList,bean,flag);
					lv.setAdapter(adapter);
				}else{
					adapter.reFresh(totalList);
				}
				tipsFactory.dismissLoadingDialog();
				break;
			case 0:
				isShowAnswerBtn();
				ToastUtil.showShortToast(QuestionInfoActivity.this, mWSError.getTip(QuestionInfoActivity.this));
				tipsFactory.dismissLoadingDialog();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_info);
		getDataFromLastPage();
		initTools();
		initViews();
		
	}

	private void initTools() {
		lc = new LogicProxy();
		tipsFactory = TipsFactory.getInstance();
	}

	private void getDataFromLastPage() {
		flag = getIntent().getStringExtra("flag");
		bean = (TalkBean) getIntent().getSerializableExtra("bean");
	}

	/**
	 * Shows the answer button only when flag is "lawyer_answer", the user has joined as a lawyer,
	 * and no reply's author equals StaticString.user_name. An empty reply list also counts as not
	 * yet replied.
	 */
	private void isShowAnswerBtn(){
		boolean isShow = true;
		for (TalkBean talkBean : totalList) {
			if(talkBean.getAuthor().equals(StaticString.user_name)){
				isShow = false;
				break;
			}
		}
		if(flag!=null && flag.equals("lawyer_answer")){
			if(StaticString.isJoinLawyer&&(totalList.size()<1 || isShow)){
				answerBtn.setVisibility(View.VISIBLE);
			}else{
				answerBtn.setVisibility(View.GONE);
			}
		}else{
			answerBtn.setVisibility(View.GONE);
		}
	}
	private void initViews() {
		totalList = new ArrayList<TalkBean>();
		title_back = (LinearLayout) findViewById(R.id.title_back);
		tv_title = (TextView) findViewById(R.id.title_tips);
		answerBtn = (Button) findViewById(R.id.answer);
		lv = (ListView) findViewById(R.id.lv);
		
		// The header row shows the question itself above the replies and is filled from the
		// passed-in bean, so it needs no network data.
		View headView = getLayoutInflater().inflate(R.layout.headview_dialogue, null);
		((TextView) headView.findViewById(R.id.tv_question_time)).setText(StaticString.ToChatTimeGaps(StaticString.getTimeMillions(bean.getTime())));
		((TextView) headView.findViewById(R.id.tv_name)).setText("提问者: "+bean.getAuthor());
		((TextView) headView.findViewById(R.id.tv_question)).setText(bean.getContent());
		((TextView) headView.findViewById(R.id.tv_replyNum)).setText("已有"+bean.getReplyNum()+"位律师回复");

		account = (TextView) headView.findViewById(R.id.account);
		nickName= (TextView) headView.findViewById(R.id.name);
		city = (TextView) headView.findViewById(R.id.city);
		ll_top= (LinearLayout) headView.findViewById(R.id.ll_top);
		if(flag!=null && flag.equals("lawyer_answer")){
			ll_top.setVisibility(View.VISIBLE);
			account.setText(bean.getAuthor());
			// A city of "all" is shown as an unknown region.
			if(bean.getCity().equals("all")){
				city.setText("未知地区");
			}else{
				city.setText(bean.getCity());
			}
			// Falls back to the author account when the name is null or empty.
			if(bean.getName()!=null && !bean.getName().equals("")){
				nickName.setText(bean.getName());
			}else{
				nickName.setText(bean.getAuthor());
			}
		}else{
			ll_top.setVisibility(View.GONE);
		}
		
		lv.addHeaderView(headView);
		adapter = new QuestionReplyAdapter(QuestionInfoActivity.this, totalList,bean,flag);
		lv.setAdapter(adapter);
		
		tv_title.setText("问题详情");
		title_back.setOnClickListener(this);
		answerBtn.setOnClickListener(this);
	}

	/**
	 * Runs on every resume, including the first, so the replies are fetched again each time the
	 * screen returns to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		tipsFactory.showLoadingDialog(QuestionInfoActivity.this);
		new Thread(new MyThread()).start();
	}
	
	
	class MyThread implements Runnable{
		@Override
		public void run() {
			loadData();
		}
	}

	/**
	 * Runs on the worker thread and leaves mWSError null only on success. A result of 1 whose data
	 * is null, "null" or empty sets an error with code 100 and the no-replies tip, so the Handler
	 * shows a toast instead of a list.
	 */
	private void loadData() {
		mWSError = null;
		List<TalkBean>dataList = new ArrayList<TalkBean>();
		try {
			JSONObject result = lc.requestQuestionInfo(bean.getConsultId());
			int resultCode = result.optInt("result");
			Log.i("result", "--->result:"+result.toString());
			// getString throws when "data" is absent, and that case is handled by the
			// JSONException branch.
			String dataString = result.getString("data");
			if(resultCode==1){
				if(dataString==null||dataString.equals("null") || dataString.equals("")){
					mWSError=new WSError("暂无回复", 100);
				}else{
					JSONArray data = result.getJSONArray("data");
					for(int i=0;i< data.length();i++){
						JSONObject obj = data.getJSONObject(i);
						TalkBean bean = new TalkBean();
						bean.setUrl(obj.getString("img"));
						bean.setContent(obj.getString("content"));
						bean.setAuthor(obj.getString("author"));
						bean.setTime(obj.getString("postime"));
						bean.setName(obj.getString("lawyer_name"));
						bean.setConsultId(obj.getInt("consult_id"));
						// getJSONArray throws when "dialogue" is missing or is not an array, which
						// fails the whole load rather than only this reply.
						JSONArray dialogue = obj.getJSONArray("dialogue");
						if(dialogue!=null && !dialogue.equals("")){
							List<DialogueBean> dialogueList = new ArrayList<DialogueBean>();
							for(int j=0;j<dialogue .length();j++){
								JSONObject dia = dialogue.getJSONObject(j);
								DialogueBean diaBean = new DialogueBean();
								diaBean.setContent(dia.getString("content"));
								diaBean.setAuthor(dia.getString("author"));
								diaBean.setPostTime(dia.getString("postime"));
								diaBean.setConsultId(dia.getInt("consult_id"));
								dialogueList.add(diaBean);
							}
							bean.setDialogueList(dialogueList);
						}
						dataList.add(bean);
					}
				}
			}else {
				mWSError=new WSError("未知异常",1);
			}
		}catch (WSError wsError) {
			wsError.printStackTrace();
			mWSError=new WSError(wsError.getMessage(),5);
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError=new WSError(e.getMessage(),5);
		}catch (Exception e) {
			e.printStackTrace();
			mWSError=new WSError(e.getMessage(),5);
		}
		// Only the success message carries data; message 0 relies on mWSError having been set
		// above.
		if(mWSError==null){
			Message msg = new Message();
			msg.what = 1;
			msg.obj = dataList;
			handler.sendMessage(msg);
		}else{
			handler.sendEmptyMessage(0);
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.answer:
			Intent intent = new Intent(this,LawyerAnswerActivity.class);
			intent.putExtra("flag", flag);
			intent.putExtra("bean",bean);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
