/*
 * Screen listing discussion sections. Each section row opens BoardSectionListNew with the row's
 * section number and title, and the back button closes the screen.
 */
package com.syrono.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talmeria.syrono.R;

/**
 * 移民讨论区：分区列表（tag 为分区号），点击进入该分区的版面列表
 */
public class SyroNoTaoLunQuActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taolunqu);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.rela_immigration).setOnClickListener(this);
		findViewById(R.id.rela_overseaslife).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
			return;
		}
		Intent i = new Intent(this, BoardSectionListNew.class);
		// Each section row must be a TextView whose tag is a numeric string; the tag becomes the
		// section id and the row text becomes the next screen's title.
		i.putExtra("sectionId", Integer.parseInt((String) v.getTag()));
		// A boardId of 0 is passed together with the section id.
		i.putExtra("boardId", 0);
		i.putExtra("nextTitle", ((TextView) v).getText().toString());
		startActivity(i);
	}
}
