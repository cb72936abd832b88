/*
 * Shows a fixed menu with two entries that start other screens; the back button closes it.
 */
package com.syrono.laywer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.my.MyInfoActivity;
import com.syrono.online.FriendQuestionActivity;
import com.syrono.util.MBaseActivity;

/**
 * 我是律师 (MY tab, for lawyers): leads to the lawyer's own profile and the netizens' questions a
 * lawyer answers.
 */
public class ImLawyerActivity extends MBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_lawyer);
		((TextView) findViewById(R.id.title)).setText("我是律师");
		// The shared header's right button is hidden here and gets no click listener.
		findViewById(R.id.free_advice).setVisibility(View.GONE);
		findViewById(R.id.back_linear).setOnClickListener(this);
		findViewById(R.id.friend_question).setOnClickListener(this);
		findViewById(R.id.myInfo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.friend_question) {
			startActivity(new Intent(this, FriendQuestionActivity.class));
		} else if (v.getId() == R.id.myInfo) {
			startActivity(new Intent(this, MyInfoActivity.class));
		} else {
			// Any other click comes from back_linear, the only other view given this listener.
			finish();
		}
	}
}
