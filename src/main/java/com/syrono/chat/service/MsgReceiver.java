/*
 * Takes the serialized Msg from the broadcast's "msg" extra and passes it to MsgManager.displayMsg
 * for routing.
 */
package com.syrono.chat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrono.chat.entity.Msg;

public class MsgReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Msg msg = (Msg) intent.getSerializableExtra("msg");
		MsgManager.getInstance().displayMsg(msg);

	}

}
