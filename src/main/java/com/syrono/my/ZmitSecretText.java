/*
 * Shows a text screen whose title comes from the launching intent's extras and whose body is a
 * string resource, with a fixed heading put in front of it when the extra "falg" is 1. onCreate
 * loads the resource and binds the views before getBundle fills them, because getBundle writes
 * into titleInfo and textInfo. The back image and myClick both close the activity, and onResume
 * and onPause report the session to the analytics agent.
 */
package com.syrono.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONException;

public class ZmitSecretText extends Activity {
	private ImageView titleBack;
	private TextView titleInfo;
	private Button titleRight;
	private TextView textInfo;
	
	private String titleinfo;
	private String registText = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_regist_text_layout);
		// Must be set before getBundle runs, because both of its branches display this text.
		registText = this.getResources().getString(R.string.zmit_regist_text);
		getView();
		// Runs after getView and expects the launching intent to carry extras.
		getBundle();
	}
	private void getBundle(){
		Bundle bundle = this.getIntent().getExtras();
		titleinfo = bundle.getString("titleinfo");
		titleInfo.setText(titleinfo);
		// A missing "falg" key reads as 0, so the heading is added only when the caller passes
		// exactly 1.
		int flag = bundle.getInt("falg");
		if(flag == 1){
			textInfo.setText("mitbbs协议 \n\n" + registText);
		}else {
			textInfo.setText(registText);
		}
	}
	private void getView(){
		titleInfo = (TextView) findViewById(R.id.mit_id_title_change_info);
		titleRight = (Button) findViewById(R.id.mit_id_title_change_right);
		textInfo = (TextView) findViewById(R.id.mit_text_info);
		
		// The right title button stays in the layout but is hidden; INVISIBLE still keeps its
		// space.
		titleRight.setVisibility(View.INVISIBLE);
		titleBack = (ImageView) findViewById(R.id.mit_id_title_change_back);
		titleBack.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZmitSecretText.this.finish();
			}
		});
	}

	/**
	 * Finishes the activity only for the title-back view id; any other view does nothing.
	 */
	public void myClick(View view) throws JSONException, ParseException,
			IOException {
		switch (view.getId()) {
		case R.id.mit_id_title_back:
			goBack();
			break;
		default:
			break;
		}
	}

	private void goBack() {
		this.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);			//能够正确的统计时间。。。
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);			//能够正确的统计时间。。。
	}
}
