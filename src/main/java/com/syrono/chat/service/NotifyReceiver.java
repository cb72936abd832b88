package com.syrono.chat.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.syrono.chat.entity.Msg;
import com.syrono.manager.MyApplication;

public class NotifyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotifyQueue notify = NotifyQueue.getInstance(context);
		String userId;
		SharedPreferences sp;
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);

		// 获取当前的聊天对话人id
		userId = sp.getString("userId", "");
		System.out.println("----"+intent.getStringExtra("type"));
		if("exitNotify".equals(intent.getStringExtra("type"))){
			System.out.println("----NotifyReceiver.onReceive()");
			NotificationManager notifyManager = (NotificationManager) MyApplication
					.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
			notifyManager.cancelAll();
		}else
		{
			if (userId.equals(intent.getStringExtra("userid"))) {
				NotificationManager notifyManager = (NotificationManager) MyApplication
						.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
				// 取消对应通知
				notifyManager.cancel(0);
				notify.setNotifyQueue(null);
			}
			if("heart".equals(intent.getStringExtra("heart"))){
				NotificationManager notifyManager = (NotificationManager) MyApplication
						.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
				// 取消对应通知
				notifyManager.cancel(1);
			}
			if("activity".equals(intent.getStringExtra("activity"))){
				NotificationManager notifyManager = (NotificationManager) MyApplication
						.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
				// 取消对应通知
				notifyManager.cancel(2);
			}
			Msg msg = (Msg)intent.getSerializableExtra("msg");
			if(msg!=null){
				notify.add(msg);
			}
		}
		
	}

}
