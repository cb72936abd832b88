/*
 * Edits one text field for the caller and returns the trimmed text, or nothing when the user backs
 * out.
 */
package com.syrono.laywer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.util.MBaseActivity;

/**
 * 填写律师资料的一项: extras flag (which field) and input (its text). 保存 returns the text under
 * "context" with resultCode == flag.
 */
public class JoinLawyerInputInfoActivity extends MBaseActivity implements View.OnClickListener {
	/**
	 * Indexed by flag; only 1, 2, 3, 6 and 7 have titles, and a flag above 7 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final String[] TITLES = { "", "姓名", "事务所名称", "事务所网址", "", "", "简介", "业务范围" };
	private int flag;
	private EditText etContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_lawyer);
		flag = getIntent().getIntExtra("flag", 0);
		((TextView) findViewById(R.id.title)).setText(TITLES[flag]);
		etContent = (EditText) findViewById(R.id.et_content);
		etContent.setText(getIntent().getStringExtra("input"));
		findViewById(R.id.back_linear).setOnClickListener(this);
		findViewById(R.id.free_advice).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.free_advice) {
			// The result code carries the field, so the caller tells fields apart by resultCode;
			// leaving by back sets no result, and the caller gets RESULT_CANCELED.
			setResult(flag, new Intent().putExtra("context", etContent.getText().toString().trim()));
		}
		finish();
	}
}
