// Stand-in for the QQ SDK's Tencent: QQ is not available here, so sharing reports an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		// onError runs at once, before shareToQzone returns.
		listener.onError(new UiError("QQ is not available"));
	}
}
