/*
 * Shows the fixed registration-rules layout under a title; the title bar's back view only finishes
 * the screen, so the caller gets no result.
 */
package com.syrono.register;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talmeria.syrono.R;

/**
 * 注册规则
 */
public class RulesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ruel);
		((TextView) findViewById(R.id.title_tips)).setText("注册规则");
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
