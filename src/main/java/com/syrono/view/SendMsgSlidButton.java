/*
 * Differs from SlidButton only in the stored key and in starting checked when no value is stored.
 */
package com.syrono.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 推送开关，初始状态取自 "login" 中的 isSendMessage
 */
public class SendMsgSlidButton extends SlidButton {

	public SendMsgSlidButton(Context context, AttributeSet attrs) {
		super(context, attrs, "isSendMessage", true);
	}
}
