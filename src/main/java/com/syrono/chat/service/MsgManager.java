/*
 * Singleton that keeps the current chat partner (mFriend), a per-friend message cache and a UI
 * listener, and routes messages both ways. Outgoing messages are built, stamped with an out-time
 * flag, cached and then sent: text, location and voice go to MsgService through an intent, while
 * pictures and video are uploaded with progress callbacks. Incoming messages for the open chat go
 * through mHandler on the listener's thread; all others are handled on new threads that fetch the
 * sender's profile, update the DAOs and send broadcasts. setFriend and setOnMsgListener must be
 * called before sending or displaying, because those paths dereference mFriend, mOnMsgListener and
 * mHandler without null checks.
 */
package com.syrono.chat.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.talmeria.syrono.R;
import com.syrono.chat.api.JiaoYouApi;
import com.syrono.chat.cache.MsgCache;
import com.syrono.chat.common.SystemUtil;
import com.syrono.chat.db.ChatUserListDao;
import com.syrono.chat.db.MsgDao;
import com.syrono.chat.db.UserDao;
import com.syrono.chat.entity.Msg;
import com.syrono.chat.entity.User;
import com.syrono.chat.http.JsonHttpResponseHandler;
import com.syrono.manager.MyApplication;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Desc : 消息管理控制类
 * 
 */
public class MsgManager {

	/**
	 * Message kind codes stored in Msg; MSG_TYPE_TEXT (0) also serves as the only Handler "what"
	 * code the dispatcher acts on.
	 */
	public interface MsgType {
		/** 文本 */
		public int MSG_TYPE_TEXT = 0;
		/** 图片 */
		public int MSG_TYPE_PICTURE = 1;
		/** 语音 */
		public int MSG_TYPE_VOICE = 2;
		/** 视频 */
		public int MSG_TYPE_VIDEO = 3;
		/** 位置 */
		public int MSG_TYPE_LOCATION = 4;
		/** 仅用来显示，长度为5 */
		public int COUNT_MSG_TYPE_FOR_SHOW = 5;
		/** 活动通知信息 */
		public int MSG_TYPE_ACTIVITY = 8;
		/** 隐私提醒 */
		public int MSG_TYPE_PRIVACY = 7;
		/** 自定义心跳信息 */
		public int MSG_TYPE_HERRTBEAT = 9;
	}

	/**
	 * Send states persisted through MsgDao.update and shown by the UI; createMsg starts every new
	 * message at SENDING.
	 */
	public interface MsgStatus {
		/** 成功 */
		public int MSG_STATUS_OK = 0;
		/** 正在发送 */
		public int MSG_STATUS_SENDING = 1;
		/** 失败 */
		public int MSG_STATUS_FAILURE = 2;
		/** 正常 */
		public int MSG_STATUS_NORMAL = 3;
		/** 没有发送 */
		public int MSG_STATUS_NOT_SEND = 4;
	}

	/**
	 * Upload state for picture and video messages: PROGRESS while uploading, then OK or FAILED.
	 */
	public enum FileStatus {
		NORMAL, PROGRESS, OK, FAILED;
	}

	/**
	 * Created eagerly at class load, so every caller shares one MsgCache built by the private
	 * constructor.
	 */
	public static final MsgManager mInstance = new MsgManager();

	private MsgManager() {
		mMsgCache = new MsgCache();
	}

	public static MsgManager getInstance() {
		return mInstance;
	}

	/** 当前的聊天对象 */
	private User mFriend;

	/** 显示出门时间的间隔（5分钟） */
	private final long OUTTIME = 5 * 60 * 1000;

	/** 缓存 */
	private MsgCache mMsgCache;

	/** 消息监听 */
	private OnMsgListener mOnMsgListener;
	/** 线程中更新UI的Handler */
	private Handler mHandler;

	/** 更新通知的接口 */
	public interface OnMsgListener {
		/** 全部刷新 */
		void onRefreshMsg();

		/** 刷新某条 */
		void onRefreshMsg(int position);

		/** 刷新单条信息 */
		void onRefreshMsg(Msg msg);

		/** 刷新发送方式 */
		void onRefreshType(Msg msg, String key);
	}

	/**
	 * Every cache lookup and outgoing send keys on this user's id, so it must be set before they
	 * run.
	 */
	public void setFriend(User user) {
		mFriend = user;
	}

	public User getFriend() {
		return mFriend;
	}

	/**
	 * A Handler is created only when the calling thread has a Looper; otherwise mHandler keeps its
	 * earlier value, which may be null.
	 */
	public void setOnMsgListener(OnMsgListener listener) {
		if (Looper.myLooper() != null) {
			mHandler = new Handler() {
				@Override
				public void dispatchMessage(Message msg) {
					super.dispatchMessage(msg);
					// Reads mOnMsgListener at dispatch time, so a listener replaced later is still
					// the one refreshed.
					switch (msg.what) {
					case MsgType.MSG_TYPE_TEXT:
						Msg message = (Msg) msg.obj;
						Log.e("", "oplain.msgmanager.save="
								+ ((mOnMsgListener == null) ? true : false));
						setMsgToCache(message);
						if (mOnMsgListener != null) {
							Log.e("", "oplain.msgmanager.onRefreshMsg");
							mOnMsgListener.onRefreshMsg();
						}
						break;
					default:
						break;
					}
				}
			};
		}

		mOnMsgListener = listener;
	}

	/**
	 * 根据发送的信息类型来使用不同的方式去发送
	 * 
	 * @param msgType
	 * @param from
	 * @param to
	 * @param content
	 * @param mediaLength
	 */
	public void sendMsg(final Context context, int msgType, String from,
			String to, String content, int mediaLength, String key) {
		// Post time comes from System.currentTimeMillis in createMsg.
		final Msg msg = createMsg(msgType, from, to, content, mediaLength,
				key);
		// 对于新发送给消息，需要判断上一次聊天的最后一条信息是发送给出门时间，如果大于5分钟，需要显示出门时间。
		// 如果上一次发送消息的出门时间为空，需显示。
		long lastouttime = mFriend.getLastOutTime();
		// The divider shows only after more than five minutes since the last shown divider.
		// Example: lastOutTime 1,000,000 ms and post time 1,360,000 gives 360,000 > 300,000, so
		// outTime becomes 1 and the stamp moves. At 1,200,000 outTime is 0 and the stamp stays, so
		// the window counts from the last divider, not the last message.
		if (lastouttime != 0) {
			if (msg.getPostTime() - mFriend.getLastOutTime() > OUTTIME) {
				mFriend.setLastOutTime(msg.getPostTime());
				msg.setOutTime(1);
			} else {
				msg.setOutTime(0);
			}
		} else {
			msg.setOutTime(1);
			mFriend.setLastOutTime(msg.getPostTime());
		}

		// 保存到缓冲器中
		setMsgToCache(msg);
		// 更新消息列表中的内容
		sendmsg_byType(context, msg);
		
		// Set before ChatUserListDao.replace so the chat-list row stores this message's content.
		mFriend.setLastMsg(msg.getContent());
		
		// 置顶最新的消息
		ChatUserListDao.replace(mFriend, msg, false);
	}

	/**
	 * 保存没有发送成功的消息
	 * 
	 * @param msgType
	 * @param from
	 * @param to
	 * @param content
	 * @param mediaLength
	 * @param key
	 */
	public void saveNotSendMsg(int msgType, String from, String to,
			String content, int mediaLength, String key) {
		// Status is overwritten to NOT_SEND and nothing is sent; mOnMsgListener must be non-null.
		Msg msg = createMsg(msgType, from, to, content, mediaLength, key);
		msg.setSendStatus(MsgManager.MsgStatus.MSG_STATUS_NOT_SEND);

		// 保存到缓冲器中
		setMsgToCache(msg);
		mOnMsgListener.onRefreshMsg(msg);
	}

	/**
	 * Cached messages are refreshed in the UI first; types other than the five handled here are
	 * ignored.
	 */
	public void sendmsg_byType(final Context context, final Msg msg) {
		final int msgType = msg.getMsgType();
		switch (msgType) {
		case MsgType.MSG_TYPE_TEXT:
		case MsgType.MSG_TYPE_LOCATION:
		case MsgType.MSG_TYPE_VOICE:
			mOnMsgListener.onRefreshMsg(msg);
			sendMsgByMQTT(msg);
			break;
		case MsgType.MSG_TYPE_PICTURE:
		case MsgType.MSG_TYPE_VIDEO:
			// Progress is reset so the UI shows the upload from zero.
			msg.setUploadCount(0);
			msg.setFileStatus(FileStatus.PROGRESS);
			mOnMsgListener.onRefreshMsg(msg);

			JiaoYouApi.uploadMsgFile(MyApplication.getInstance(), msg,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject result) {
							if (result != null) {
								Log.e("", "oplain.msgmanager.uploadMsgFile.result="
										+ result.toString());
								String ret = result.optString("ret");
								// Only ret "0" counts as success; any other value marks the file
								// FAILED and persists NOT_SEND so the message can be shown as
								// unsent.
								if (ret != null && "0".equals(ret)) {
									msg.setFileStatus(FileStatus.OK);
									msg.setSendStatus(MsgStatus.MSG_STATUS_OK);
									MsgDao.update(msg, MsgManager.MsgStatus.MSG_STATUS_OK);
									mOnMsgListener.onRefreshMsg(msg);
								} else {
									msg.setFileStatus(FileStatus.FAILED);
									msg.setSendStatus(MsgStatus.MSG_STATUS_NOT_SEND);
									SystemUtil
											.ToastMessageShort(msgType == MsgManager.MsgType.MSG_TYPE_PICTURE ? R.string.img_upload_fail
													: R.string.video_upload_fail);
									MsgDao.update(
											msg,
											MsgManager.MsgStatus.MSG_STATUS_NOT_SEND);
									mOnMsgListener.onRefreshMsg(msg);
								}
							} else {
								SystemUtil
										.ToastMessageLong(R.string.data_format_bad);
							}
						}

						@Override
						public void onFailure(Throwable e, String responseString) {
							e.printStackTrace();
							Log.e("", "oplain.msgmanager.uploadMsgFile.onFailure="
									+ responseString);

							// A transport failure is recorded the same way as a rejected upload.
							msg.setFileStatus(FileStatus.FAILED);
							msg.setSendStatus(MsgStatus.MSG_STATUS_NOT_SEND);
							SystemUtil
									.ToastMessageShort(msgType == MsgManager.MsgType.MSG_TYPE_PICTURE ? R.string.img_upload_fail
											: R.string.video_upload_fail);
							MsgDao.update(msg,
									MsgManager.MsgStatus.MSG_STATUS_NOT_SEND);
							mOnMsgListener.onRefreshMsg(msg);
						}

						@Override
						public void onFinish() {
							Log.e("", "oplain.msgmanager.uploadMsgFile.onFinish");
						}

						@Override
						public void onProgress(long current, long count) {
							Log.e("", "oplain.msgmanager.uploadMsgFile.onProgress="
									+ current + "|" + count);
							// Percentage truncated by the int cast: current 512 of count 2048
							// gives 25.
							int c = (int) ((current * 100. / count));
							msg.setUploadCount(c);
							// At 100 the file is marked OK for display before the server answers;
							// the send status is only set in onSuccess.
							if (c == 100) {
								if (mOnMsgListener != null) {
									msg.setFileStatus(FileStatus.OK);
									mOnMsgListener.onRefreshMsg(msg);
								}
							}
						}
					});
			break;
		default:
			break;
		}
	};

	/** 从缓冲器中得到信息 */
	public LinkedList<Msg> getMoreMsgCache() {
		// Both cache reads are keyed by the current friend's user id.
		return mMsgCache.getMoreMsgCache(mFriend.getUser_id());
	}

	public LinkedList<Msg> getAllMsgCache() {
		return mMsgCache.getAllMsgCache(mFriend.getUser_id());
	}

	private Msg createMsg(int msgType, String from, String to, String content,
			int mediaLength, String key) {
		// Every message built here is owned by the local user. The mmid is sender plus post time,
		// e.g. "u1" and 123456 give "u1123456", so two messages from one sender in the same
		// millisecond share an mmid.
		Msg msg = new Msg();
		msg.setMsgType(msgType);
		msg.setFrom(from);
		msg.setTo(to);
		msg.setContent(content);
		msg.setIsOwner(true);
		msg.setSender("test");
		msg.setSendStatus(MsgStatus.MSG_STATUS_SENDING);
		msg.setKey(key);
		msg.setMediaLength(mediaLength);
		msg.setPostTime(System.currentTimeMillis());
		msg.setMmid(msg.getFrom() + msg.getPostTime());
		return msg;
	}

	/** 消息的列表处理 */
	public void setMsgToCache(Msg msg) {
		System.out.println("MsgManager.setMsgToCache()");
		// Always stored under the current friend, both for outgoing messages and for those passed
		// through mHandler.
		mMsgCache.addMsg(msg, mFriend.getUser_id());
	}

	/**
	 * 启动服务发送即时消息
	 * 
	 * @param msg
	 */
	private void sendMsgByMQTT(Msg msg) {
		// MsgService receives the message as an extra with workAction CHAT_SEND_MESSAGE.
		Intent msgIntent = new Intent(MyApplication.getInstance(),
				MsgService.class);
		msgIntent.putExtra("workAction", MsgService.CHAT_SEND_MESSAGE);
		Log.i("msg", "发送的信息" + msg.toString());
		msgIntent.putExtra("msg", msg);
		MyApplication.getInstance().startService(msgIntent);
	}

	/** 接收来源,进行消息的显示 */
	public void displayMsg(final Msg msg) {
		// Three routes: the chat screen is on top and the sender is the current friend; the app is
		// not in the foreground (broadcast action 2); or the app is in the foreground on another
		// screen (action 3).
		System.out.println("----MsgManager.displayMsg()"
				+ Msg.ParseMsgToStr(msg));
		if (MyApplication.getInstance().getChatTopStatus()
				&& msg.getFrom().equals(getFriend().getUser_id())) {
			Log.e("", "oplain.msgmanager.displayMsg.chatting");
			// Caching and the full refresh run later on mHandler's thread; the read flag, divider
			// and chat-list update below run on the caller's thread.
			Message.obtain(mHandler, MsgType.MSG_TYPE_TEXT, msg)
					.sendToTarget();
			msg.setReadStatus(true);
			setOutTimeOfArrived(mFriend, msg);
			ChatUserListDao.replace(mFriend, msg, false);
		} else if (!MyApplication.getInstance().isInApplication()) {
			// 判断程序是否在后台运行
			User mUser = UserDao.getUser(msg.getFrom());
			// Known sender: the profile is fetched again from the server, and the stored record is
			// replaced only when getOldUser returns null. If the sender is in the chat list, that
			// row is used so the divider check sees its stored lastOutTime.
			if (mUser != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						User user = JiaoYouApi.getUserInfoById(msg.getFrom())
								.get(0);
						if (UserDao.getOldUser(user) == null) {
							UserDao.deleteUser(msg.getFrom());
							UserDao.insert(user);
						}
						Log.e("",
								"oplain.msgmanager.displayMsg.chatrecord.yes");
						if (ChatUserListDao.isUserExist(user.getUser_id())) {
							user = ChatUserListDao.queryUser(user);
						}
						Log.e("liao", "xinxinxin获取到的用户信息和时间  "
								+ user.toString());
						msg.setReadStatus(false);
						setOutTimeOfArrived(user, msg);// 判断要不要显示出门时间（大于5分钟）
						ChatUserListDao.replace(user, msg, true);// 更新聊天列表
						// Cached under the sender's id, so the open chat and mFriend are not
						// touched.
						mMsgCache.addMsg(msg, user.getUser_id());// 不改动当前聊天对象
						postBroadcast(msg, 2);
					}
				}).start();
			} else {
				// 没有聊天记录，所以从服务器上获取
				Log.e("", "oplain.msgmanager.displayMsg.chatrecord.no");
				// Unknown sender: the fetched profile is stored and used directly.
				new Thread(new Runnable() {
					@Override
					public void run() {
						User user1 = JiaoYouApi.getUserInfoById(msg.getFrom())
								.get(0);
						ChatUserListDao.replace(user1, msg, true);
						mMsgCache.addMsg(msg, user1.getUser_id());// 不改动当前聊天对象
						UserDao.insert(user1);
						msg.setReadStatus(false);
						setOutTimeOfArrived(user1, msg);
						postBroadcast(msg, 2);
					}
				}).start();

			}
		} else {
			// 程序在前台
			User mUser = UserDao.getUser(msg.getFrom());
			if (mUser != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						User user = JiaoYouApi.getUserInfoById(msg.getFrom())
								.get(0);
						if (UserDao.getOldUser(user) == null) {
							UserDao.deleteUser(msg.getFrom());
							UserDao.insert(user);
						}
						Log.e("",
								"oplain.msgmanager.displayMsg.chatrecord.yes");
						if (ChatUserListDao.isUserExist(msg.getFrom())) {
							user = ChatUserListDao.queryUser(user);
						}
						Log.e("liao", "xinxinxin获取到的用户信息和时间  "
								+ user.toString());
						msg.setReadStatus(false);
						setOutTimeOfArrived(user, msg);
						mMsgCache.addMsg(msg, user.getUser_id());// 不改动当前聊天对象
						ChatUserListDao.replace(user, msg, true);
						postBroadcast(msg, 3);
					}
				}).start();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						User userinfo = JiaoYouApi.getUserInfoById(
								msg.getFrom()).get(0);
						mMsgCache.addMsg(msg, userinfo.getUser_id());// 不改动当前聊天对象
						UserDao.insert(userinfo);
						msg.setReadStatus(false);
						setOutTimeOfArrived(userinfo, msg);
						ChatUserListDao.replace(userinfo, msg, true);
						postBroadcast(msg, 3);
					}
				}).start();
			}
		}
	}

	/**
	 * Desc : 集中广播出口，通过不同的Action值来区分不同类型的消息，进行后续的应用层数据的广播刷新
	 * 
	 * @param msg
	 * @param action
	 *            1 刷新活动 2 新消息通知 3 常规刷新
	 */
	private void postBroadcast(Msg msg, int action) {
		// Read for every action, so a logged-in user must exist.
		boolean isSwitchClose = MyApplication.getInstance().getLoginUser()
				.isSwitchClose();
		// 如果是聊天信息,要判断有没有开启新消息提醒的开关
		switch (action) {
		case 1:
			// 进行待通知的刷新
			Intent act = new Intent("com.talmeria.jiaoyou8.refreshActivity");
			MyApplication.getInstance().sendBroadcast(act);
			break;
		// A notification broadcast is sent only when isSwitchClose is true; the list and count
		// refresh broadcasts are sent only while the app is in the foreground.
		case 2:
			if (isSwitchClose) {
				// 发送系统通知栏通知
				Intent notice = new Intent("com.talmeria.jiaoyou8.MSG_NOTICE");
				notice.putExtra("msg", msg);
				MyApplication.getInstance().sendBroadcast(notice);
			}
			// 如果程序在前台运行，需要发送刷新的广播
			if (MyApplication.getInstance().isInApplication()) {
				Intent cls = new Intent("com.talmeria.jiaoyou8.refreshMain");
				MyApplication.getInstance().sendBroadcast(cls);

				Intent count = new Intent("com.talmeria.jiaoyou8.refresh");
				MyApplication.getInstance().sendBroadcast(count);
			}
			break;
		// Always sends both refresh broadcasts and no notification.
		case 3:
			// 不需要通知，常规刷新
			Intent cls = new Intent("com.talmeria.jiaoyou8.refreshMain");
			MyApplication.getInstance().sendBroadcast(cls);
			Intent count = new Intent("com.talmeria.jiaoyou8.refresh");
			MyApplication.getInstance().sendBroadcast(count);
			break;
		default:
			break;
		}

	}

	/**
	 * 判断收到的消息是否需要显示出门时间（距上次超过5分钟或尚无记录）
	 * 
	 * @param user
	 * @param msg
	 */
	private void setOutTimeOfArrived(User user, Msg msg) {
		// Uses the arrival time, not the message's post time. Inside the five-minute window
		// outTime is left unchanged rather than set to 0 as sendMsg does.
		long time = System.currentTimeMillis();
		if (user.getLastOutTime() != 0) {
			Log.e("liao", "xinxinxin  不为零  ");
			if (time - user.getLastOutTime() > OUTTIME) {
				Log.e("liao", "xinxinxin   " + time);
				Log.e("liao", "xinxinxin   " + user.getLastOutTime());
				user.setLastOutTime(time);
				Log.e("liao", "xinxinxin   " + user.getLastOutTime());
				msg.setOutTime(1);
			}
		} else {
			Log.e("liao", "xinxinxin  为零   ");
			msg.setOutTime(1);
			user.setLastOutTime(time);
		}
	}

	/**
	 * Delegates to the cache's chageMsg with the message mmid and the friend whose list holds it.
	 */
	public void changeMsgInCache(String mmid, String friendId) {
		mMsgCache.chageMsg(mmid, friendId);
	}

}
