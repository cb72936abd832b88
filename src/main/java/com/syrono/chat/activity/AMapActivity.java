/*
 * Works as a screen that returns a result. The coordinates arrive as double extras, are shown
 * read-only and are sent back unchanged; only the address text can change between input and
 * output.
 */
package com.syrono.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.talmeria.syrono.R;

/**
 * 显示一个位置（经纬度和地址，地址可改），"发送位置"返回 latitude、longitude、address。
 * 没有地图控件。
 */
public class AMapActivity extends Activity implements View.OnClickListener {
	private double latitude;
	private double longitude;
	private EditText et_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.amap_activity);
		// Missing extras fall back to 0.0, so an intent without coordinates both shows and returns
		// 0.0, 0.0.
		latitude = getIntent().getDoubleExtra("latitude", 0.0);
		longitude = getIntent().getDoubleExtra("longitude", 0.0);
		((TextView) findViewById(R.id.location)).setText("纬度：" + latitude + "  经度：" + longitude);
		et_address = (EditText) findViewById(R.id.et_address);
		// A missing location extra yields null, which the field shows as empty text.
		et_address.setText(getIntent().getStringExtra("location"));
		findViewById(R.id.btn_save).setOnClickListener(this);
	}

	/**
	 * Only btn_save is wired to this listener, so any click that reaches here sends the result and
	 * closes the screen.
	 */
	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		data.putExtra("latitude", latitude);
		data.putExtra("longitude", longitude);
		data.putExtra("address", et_address.getText().toString());
		setResult(RESULT_OK, data);
		finish();
	}
}
