/*
 * Screen with no content of its own: onCreate only does the base setup and never sets a layout.
 */
package com.syrono.my;

import android.os.Bundle;

import com.syrono.util.MBaseActivity;

/**
 * 提问箱
 * 
 */
public class QuestionActivity extends MBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}

}
