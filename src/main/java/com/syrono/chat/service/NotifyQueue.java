package com.syrono.chat.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.talmeria.syrono.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.syrono.chat.activity.ChatActivity;
import com.syrono.chat.api.JiaoYouApi;
import com.syrono.chat.common.DateUtil;
import com.syrono.chat.common.ImageLoaderUtil;
import com.syrono.chat.common.Utility;
import com.syrono.chat.db.UserDao;
import com.syrono.chat.entity.Msg;
import com.syrono.chat.entity.User;
import com.syrono.chat.service.MsgManager.MsgType;
import com.syrono.manager.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 分为通知和合并通知
 */
public class NotifyQueue {
	private static NotifyQueue notify = null;
	private HashMap<String, ArrayList<String>> mNotifyQueue;
	private NotificationManager notifyManager;
	private SharedPreferences sp;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private User friendUser;

	private NotifyQueue(Context context) {
		imageLoader = ImageLoader.getInstance();
		mNotifyQueue = new HashMap<String, ArrayList<String>>();
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		options = ImageLoaderUtil.getListOptions();
	}

	public static NotifyQueue getInstance(Context context) {
		System.out.println("------NotifyQueue.getInstance()");
		if (notify == null) {
			notify = new NotifyQueue(context);
		}
		return notify;
	}

	public void setNotifyQueue(NotifyQueue notify) {
		NotifyQueue.notify = notify;
	}

	/**
	 * 获取好友名称
	 */
	private String getFriendName(String from) {
		return from;
	}

	public void add(Msg msg) {
		ArrayList<String> msgList = mNotifyQueue.get(msg.getFrom());
		if (msgList == null) {
			msgList = new ArrayList<String>();
			mNotifyQueue.put(msg.getFrom(), msgList);
		}

		// 添加到通知队列中
		switch (msg.getMsgType()) {
		case MsgType.MSG_TYPE_TEXT:
			msgList.add(msg.getContent());
			break;
		case MsgType.MSG_TYPE_PICTURE:
			msgList.add(MyApplication
					.getInstance()
					.getResources()
					.getString(R.string.chat_msgtype_pic));
			break;
		case MsgType.MSG_TYPE_VOICE:
			msgList.add(MyApplication
					.getInstance()
					.getResources()
					.getString(R.string.chat_msgtype_voice));
			break;
		case MsgType.MSG_TYPE_VIDEO:
			msgList.add(MyApplication
					.getInstance()
					.getResources()
					.getString(R.string.chat_msgtype_video));
			break;
		case MsgType.MSG_TYPE_LOCATION:
			msgList.add(MyApplication
					.getInstance()
					.getResources()
					.getString(R.string.chat_msgtype_location));
			break;
		default:
			break;
		}
		friendUser = UserDao.getUser(msg.getFrom());
		// 将发送人id存入配置文件，供NotifyReceiver读取并取消通知栏
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userId", friendUser.getUser_id());
		editor.commit();
		notifyMsg(friendUser);
	}

	private void notifyMsg(final User friendUser) {
		notifyManager = (NotificationManager) MyApplication.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 清除之前的通知栏消息
		notifyManager.cancel(0);
		final Notification notify = new Notification(R.drawable.applogsmall,
				getTickerText(friendUser), System.currentTimeMillis());
		final RemoteViews contentView = new RemoteViews(MyApplication.getInstance()
				.getPackageName(), R.layout.notify_item);

		String urlString = JiaoYouApi.BASE_URL
				+ "?type=user&action=get_small_head&head_pic_url=" + friendUser.getHead_pic_small_url();
		ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// 头像加载失败时用默认头像通知
				onLoadingComplete(imageUri, view, null);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap bitmap) {
				if (bitmap == null) {
					if ("".equals(friendUser.getGender())) {
						bitmap = BitmapFactory.decodeResource(MyApplication
								.getInstance().getResources(),
								R.drawable.gril_photo);
					} else {
						bitmap = BitmapFactory.decodeResource(MyApplication
								.getInstance().getResources(),
								R.drawable.boy_photo);
					}
				}
				bitmap = Utility.toRoundCorner(bitmap,15);
				contentView.setImageViewBitmap(R.id.talk_img, bitmap);
	            contentView.setTextViewText(R.id.talk_msg, getContentText(friendUser));
	            contentView.setTextViewText(R.id.talk_name, getContentTitle(friendUser));
	            contentView.setTextViewText(R.id.talk_date, DateUtil.ToRegTime(System.currentTimeMillis(),""));
	            notify.contentView = contentView;
	            Intent intent = new Intent(MyApplication.getInstance(), ChatActivity.class);
	    		intent.putExtra("friend", friendUser);
	    		PendingIntent pi = PendingIntent.getActivity(MyApplication.getInstance(), 0, intent,
	    				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	    		notify.contentIntent = pi;
	    		// 当单击时会自动清除通知
	    		notify.flags |= Notification.FLAG_AUTO_CANCEL;

	    		boolean isVibrateClose = MyApplication.getInstance().getLoginUser().isVibrateClose();
	    		boolean isSoundClose = MyApplication.getInstance().getLoginUser().isSoundClose();
	    		// 或运算
	            if (isVibrateClose) {
	                notify.defaults |= Notification.DEFAULT_VIBRATE;
	            }
	            if (isSoundClose) {
	                notify.defaults |= Notification.DEFAULT_SOUND;
	            }
	            notify.defaults |= Notification.DEFAULT_LIGHTS;
	            notify.ledARGB = Color.GREEN;
	            notify.ledOnMS = 300;
	            notify.ledOffMS = 1000;
	            // 设置后才有效
	            notify.flags |= android.app.Notification.FLAG_SHOW_LIGHTS;

	            notifyManager.notify(0, notify);
	            System.out.println("------NotifyQueu");
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		};
		imageLoader.loadImage(urlString, imageLoadingListener);

	}

	private String getTickerText(User friendUser) {
		String s = "";
		s += getFriendName(friendUser.getLogin_id()) + "";
		return s;
	}

	private String getContentTitle(User friendUser) {
		if (mNotifyQueue.size() == 1) {
			return getFriendName(friendUser.getLogin_id());
		} else {
			return "";
		}
	}

	private String getContentText(User friendUser) {
		if (mNotifyQueue.size() == 1) {
			if (mNotifyQueue.get(friendUser.getUser_id()).size() == 1)
				return mNotifyQueue.get(friendUser.getUser_id()).get(0); // 将实际消息显示
			else {
				return getFriendName(friendUser.getLogin_id()) + "\ufffd\ufffd\ufffd\ufffd"
						+ mNotifyQueue.get(friendUser.getUser_id()).size() + "";
			}

		} else {
			int msgCount = 0;
			Set<String> set = mNotifyQueue.keySet();
			Iterator<String> ite = set.iterator();
			String key = "";
			while (ite.hasNext()) {
				key = ite.next();
				msgCount += mNotifyQueue.get(key).size();
			}
			return mNotifyQueue.size() + "" + msgCount + "";
		}
	}
}
