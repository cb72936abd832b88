/*
 * Final registration screen. It greets the user by the username extra and offers two exits, both
 * of which close the screens tracked in MyApplication.activityList.
 */
package com.syrono.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.manager.MainActivity;
import com.syrono.manager.MyApplication;

/**
 * 恭喜你已经注册成功并且登录本站
 *
 */
public class RegisterSuccessActivity extends Activity implements View.OnClickListener{
	private LinearLayout backLinear;
	private TextView titleTextView;
	private TextView usernameText;
	private Button goRegister,goHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_success);
		initView();
		Intent intent = getIntent();
		String name = intent.getStringExtra("username");
		// If the extra is missing, name is null and string concatenation prints it as null.
		usernameText.setText(name+",恭喜你注册成功并已经登录本站");
	}

	private void initView(){
		backLinear = (LinearLayout) findViewById(R.id.title_back);
		titleTextView = (TextView) findViewById(R.id.title_tips);
		titleTextView.setText(getResources().getString(R.string.register_success));
		
		usernameText = (TextView) findViewById(R.id.regiser_name);
		goRegister = (Button) findViewById(R.id.backgoregister);
		goHome = (Button) findViewById(R.id.go_home);
		
		backLinear.setOnClickListener(this);
		goRegister.setOnClickListener(this);
		goHome.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.backgoregister:
			// This activity is not added to activityList in onCreate, so it is finished separately
			// after the loop.
			for(Activity at:MyApplication.activityList){
				at.finish();
			}
			finish();
			break;
		case R.id.go_home:
			// Starts the main screen with flag 1 before closing the tracked registration screens.
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("flag", "1");
			startActivity(intent);
			for(Activity at:MyApplication.activityList){
				at.finish();
			}
			break;
		default:
			break;
		}		
	}
}
