/*
 * Receives callbacks from the WeChat SDK: on create and on each new intent, it passes the intent
 * to IWXAPI, which calls back onReq or onResp here. A successful response goes into static fields
 * of LoginActivity and OtherLoginActivity for those screens to read. Other outcomes show a toast
 * before the activity closes.
 */
package com.talmeria.syrono.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.syrono.my.OtherLoginActivity;
import com.syrono.register.LoginActivity;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	private BaseResp resp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.handleIntent(getIntent(), this);
		Log.e("weixin", "WXEntryActivity oncreat");
	}

	@Override
	public void onReq(BaseReq baseReq) {
		// Requests coming from WeChat are not handled; the screen just closes.
		finish();
		Log.e("weixin", "WXRntryActivity baseReq" + baseReq.toString());
	}

	@Override
	public void onResp(BaseResp baseResp) {
		String result = "";
		if(baseResp!=null){
			resp=baseResp;
		}
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_OK:// 用户同意
			// The reply is stored only while LoginActivity.resp is null, so the first reply stays
			// until that field is cleared.
			if (LoginActivity.resp == null) {
				LoginActivity.resp = resp;
				OtherLoginActivity.mResp=resp;
				Log.e("weixin", "resp.code" + resp.toString());
			}
			finish();

			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:// 用户拒绝授权
			result = "取消授权";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "授权失败";
			break;
		default:
			result = "返回授权";
			break;
		}
		// ERR_OK leaves result empty, so only the other codes show a toast and close the screen
		// here.
		if (!TextUtils.isEmpty(result)) {
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			finish();
		}
	}
/** 微信回调 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("WeChatLogin", "WXEntryActivity--onNewIntent");
		//设置此返回值
		setIntent(intent);
		//将回调的Intent传递过去
		api.handleIntent(intent, this);
		// Closes right after passing the intent on, whatever response it carried.
		finish();
	}
}
