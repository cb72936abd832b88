/*
 * Third-party login screen. A click on a platform row starts that platform's user authorization
 * through ShareSDK. The listener callbacks post to the handler, so the result is handled on the
 * handler's thread. On success the returned user id and the platform type go to UserSelect for
 * binding or registration; on failure or cancel a toast is shown.
 */
package com.syrono.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.talmeria.syrono.R;
import com.syrono.util.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.HashMap;

/**
 * 其它登录：Facebook、Twitter、新浪微博、微信授权后去绑定或注册（UserSelect）
 */
public class OtherLoginActivity extends Activity implements View.OnClickListener,
		PlatformActionListener {

	/** 微信授权的返回，WXEntryActivity 写入 */
	public static BaseResp mResp;
	/**
	 * IDS, PLATFORMS and TYPE_NAMES are parallel arrays: index i gives a row, its platform and its
	 * display name, and type becomes i + 1.
	 */
	private static final int[] IDS = { R.id.rl_facebook, R.id.rl_twitter, R.id.rl_sina,
			R.id.rl_weixin };
	private static final String[] PLATFORMS = { "Facebook", "Twitter", SinaWeibo.NAME, "Wechat" };
	private static final String[] TYPE_NAMES = { "Facebook", "Twitter", "新浪微博", "微信" };
	/** UserSelect 的 type：1 Facebook，2 Twitter，3 新浪微博，4 微信 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otherlogin);
		((TextView) findViewById(R.id.title_tips)).setText("其它登录");
		findViewById(R.id.title_back).setOnClickListener(this);
		for (int id : IDS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// A click that matches no platform row can only be the back button, so the loop falls
		// through to finish.
		for (int i = 0; i < IDS.length; i++) {
			if (v.getId() == IDS[i]) {
				type = i + 1;
				Platform platform = ShareSDK.getPlatform(this, PLATFORMS[i]);
				platform.setPlatformActionListener(this);
				// Starts authorization and the user-info request; the outcome arrives in
				// onComplete, onError or onCancel.
				platform.showUser(null);
				return;
			}
		}
		finish();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Intent intent = new Intent(OtherLoginActivity.this, UserSelect.class);
				intent.putExtra("UUID", (String) msg.obj);
				intent.putExtra("type", String.valueOf(type));
				// type is 1-based, so type - 1 indexes the display name.
				intent.putExtra("typeName", TYPE_NAMES[type - 1]);
				startActivity(intent);
			} else {
				ToastUtil.showShortToast(OtherLoginActivity.this, (String) msg.obj);
			}
		}
	};

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// The platform's "id" field becomes the UUID; if it is missing, String.valueOf turns it
		// into the text "null".
		handler.obtainMessage(1, String.valueOf(res.get("id"))).sendToTarget();
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// Uses the type of the last clicked platform to name which login failed.
		handler.obtainMessage(0, TYPE_NAMES[type - 1] + "登录不可用").sendToTarget();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		handler.obtainMessage(0, "已取消授权").sendToTarget();
	}
}
