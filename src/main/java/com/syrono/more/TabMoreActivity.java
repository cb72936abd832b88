/*
 * Menu screen of the more tab. It shows three rows, each of which opens its own activity when
 * tapped, under a title bar whose back icon is hidden and whose title is set here.
 */
package com.syrono.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.syrono.R;

public class TabMoreActivity extends Activity implements View.OnClickListener{
	private RelativeLayout news;
	private RelativeLayout visa;
	private RelativeLayout discuss;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_more);
		initView();
	}
	private void initView(){
        ImageView ivBack = (ImageView) findViewById(R.id.backIv);
		TextView titletip = (TextView) findViewById(R.id.title_tips);
		news = (RelativeLayout) findViewById(R.id.yiminnews);
		visa = (RelativeLayout) findViewById(R.id.yiminvisa);
		discuss = (RelativeLayout) findViewById(R.id.yimintaolun);
		// The shared title bar's back icon is hidden, and its text is set for this screen.
		ivBack.setVisibility(View.GONE);
		titletip.setText("更多");
		news.setOnClickListener(this);
		visa.setOnClickListener(this);
		discuss.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		// Dispatches on the tapped row's id. Each case starts one activity and leaves this screen
		// open underneath, and any other id is ignored.
		switch(v.getId()){
		case R.id.yiminnews:
			intent = new Intent(TabMoreActivity.this, SyroNoNewsActivity.class);
			this.startActivity(intent);
			break;
		case R.id.yiminvisa:
			intent = new Intent(TabMoreActivity.this, SyroNoVisaActivity.class);
			this.startActivity(intent);
			break;
		case R.id.yimintaolun:
			intent = new Intent(TabMoreActivity.this, SyroNoTaoLunQuActivity.class);
			this.startActivity(intent);
			break;
		default:
			break;
		}
	}

}
