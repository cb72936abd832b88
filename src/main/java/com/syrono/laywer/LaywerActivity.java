/*
 * Sets up a lawyer-detail screen with a back button, a header holding the icon, name and profile,
 * and a pull-to-refresh list. When created, it starts one background thread that sends LogicProxy
 * request "0201" and writes the response to the log.
 */
package com.syrono.laywer;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.util.LogicProxy;
import com.syrono.util.MBaseActivity;
import com.syrono.util.WSError;
import com.syrono.view.PullListView;

public class LaywerActivity extends MBaseActivity implements View.OnClickListener,PullListView.OnRefreshListener,PullListView.OnScrollEndListener{
	private LinearLayout backLinear;
	private TextView title;
	private View headView;
	private ImageView icon;
	private TextView nameTv;
	private TextView bgmTv;//律师简介
	private PullListView listView;
	private LogicProxy lc=new LogicProxy();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_laywerinfo);
		
		initView();
	}

	private void initView(){
		backLinear=(LinearLayout) findViewById(R.id.back_linear);
		title=(TextView) findViewById(R.id.syrono_white_title);
		// The title starts empty.
		title.setText("");//律师姓名
		headView=LayoutInflater.from(this).inflate(R.layout.laweryinfo_header, null);
		icon=(ImageView) headView.findViewById(R.id.laywer_icon);
		nameTv=(TextView) headView.findViewById(R.id.laywer_name);
		bgmTv=(TextView) headView.findViewById(R.id.laywer_bgm);
		listView=(PullListView) findViewById(R.id.pullview);
		listView.setOnRefreshListener(this);
		listView.setOnScrollEndListener(this);
		backLinear.setOnClickListener(this);
		// The request is network I/O, so it runs off the main thread.
		new Thread(){
			@Override
			public void run() {
				load();
			}
		}.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_linear:
			finish();
			break;

		default:
			break;
		}
	}
	public void load(){
		try {
			// The response's toString is logged at error level; a WSError is caught and only its
			// stack trace is printed.
			Log.e("error",lc.requestComm("0201").toString());
		} catch (WSError e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onRefresh() {
		
	}
	@Override
	public void onScrollEnd() {
		
	}

}
