package com.syrono.chat.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;

import com.syrono.chat.api.JiaoYouApi;
import com.syrono.chat.db.MsgDao;
import com.syrono.chat.entity.Msg;
import com.syrono.manager.MyApplication;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttTopic;

@SuppressLint("NewApi")
public class MsgService extends Service {
	private final int MSG_QOS = 1;
	private String userid;
	private static final String TAG = "MsgService";
	private int connectionCount = 1;
	private boolean isConnecting = false;

	public MsgService() {
	}

	public static boolean isScreenClose = false;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	private boolean ismqttconect = false;

	public static final int CHAT_START_SERVICE = 0;

	public static final int CHAT_SEND_MESSAGE = 2;

	HandlerThread mWorkThread;
	WorkThreadHandler mWorkThreadHandler;
	MQTTClient mMQTTClient;
	private class WorkThreadHandler extends Handler {
		public WorkThreadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case CHAT_START_SERVICE:
				Log.e("msg", "oplain.msgservice.WorkThreadHandler.chat_start_service");

				if (mMQTTClient == null) {
					mMQTTClient = new MQTTClient();
					mMQTTClient.connect();
				} else {
					mMQTTClient.reConnect();
				}
				Log.v("msg", "--------lianlian  " + userid);
				break;

			case CHAT_SEND_MESSAGE:
				Log.e("", "oplain.msgservice.WorkThreadHandler.chat_send_message");
				Msg message = (Msg) msg.obj;
				if (getMqttClient() == null) {

				} else {
					if (!ismqttconect) {
						mMQTTClient.reConnect();
					}
					Log.i("msg",""+Msg.ParseMsgToStr(message));
					if (mMQTTClient.publishToTopic(MQTTMsgFormat.getMQTTMsg(message),
							message.getTo())) {
						message.setSendStatus(MsgManager.MsgStatus.MSG_STATUS_OK);
						MsgDao.update(message, MsgManager.MsgStatus.MSG_STATUS_OK);
					} else {
						// 发送失败，标记为未发送
						MsgManager.getInstance().changeMsgInCache(message.getMmid(), message.getTo());
					}
				}
				break;
			}
		}
	}

	public synchronized MQTTClient getMqttClient() {
		return mMQTTClient;
	}

	private class MQTTClient implements MqttCallback {
		private MqttClient mMqttClient;
		private final String MQTT_HOST = JiaoYouApi.CHAT_URL;

		public void connect() {
			Log.e("msg", "oplain.msgservice.MQTTClient.connect=" + (mMqttClient == null));
			if (!isConnecting) {
				try {
					isConnecting = true;
					if (mMqttClient == null || !mMqttClient.isConnected()) {
						mMqttClient = new MqttClient(MQTT_HOST, MyApplication
								.getInstance().getLoginUser().getUser_id(), null);
						mMqttClient.setCallback(this);
						mMqttClient.connect(getConnectOptions());
						ismqttconect = true;
						MyApplication.getInstance().setMqttConnect(true);
						Log.e("", "connection_cesh33333");
					}
					Log.i("msg", "" + userid);
					mMqttClient.subscribe("talmeria/integrate/" + MyApplication.getInstance().getLoginUser().getUser_id(), MSG_QOS);
					Log.i("msg", "");
					isConnecting = false;
					connectionCount = 1;
				} catch (Exception e) {
					e.printStackTrace();
					isConnecting = false;
					Log.e("msg", "" + e.getCause()+"++++"+e.toString());
					MyApplication.getInstance().setMqttConnect(false);
					// 超过20次后重置计数
					if (connectionCount > 20) {
						connectionCount = 1;
					}
					connectionCount++;
				}
			}
		}

		public boolean publishToTopic(byte[] playload, String topic) {
			Log.e("",
					"oplain.msgservice.MQTTClient.publishToTopic="
							+ (mMqttClient == null));
			try {
				if (mMqttClient != null && topic != null) {
					mMqttClient.getTopic(
							"talmeria/integrate/" + topic).publish(
							playload, MSG_QOS, false);
					return true;
				}
			} catch (MqttPersistenceException e) {
				e.printStackTrace();
			} catch (MqttException e) {
				e.printStackTrace();
			}
			return false;
		}

		public void stop() {
			if (mMqttClient != null) {
				try {
					if (mMqttClient.isConnected())
						mMqttClient.disconnect();
					mMqttClient = null;
					MyApplication.getInstance().setMqttConnect(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public boolean icConnected() {
			return mMqttClient == null ? false : mMqttClient.isConnected();
		}

		private MqttConnectOptions getConnectOptions() {
			MqttConnectOptions connOpts = new MqttConnectOptions();
			connOpts.setCleanSession(false);
			connOpts.setKeepAliveInterval(10);
			connOpts.setUserName("");
			connOpts.setPassword(("").toCharArray());
			return connOpts;
		}

		private void reConnect() {
			Log.e("", "oplain.msgservice.MQTTClient.reConnect=" + userid);
			connect();
		}

		@Override
		public void connectionLost(Throwable error) {
			System.out.println("MsgService.MQTTClient.connectionLost()");
			MyApplication.getInstance().setMqttConnect(false);
			ismqttconect = false;
			isConnecting = false;
			mMQTTClient.mMqttClient = null;
			Log.e("", "" + error.toString());
			reConnect();
			if (((MqttException) error).getReasonCode() == MqttException.REASON_CODE_CONNECTION_LOST) {
			}
		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
			try {
				Log.e("msg", "" + token.getMessage() + "" + token.toString());
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void messageArrived(String topic, MqttMessage message)
				throws Exception {
			Log.e("msg", "oplain.msgservice.MQTTClient.callback.messageArrived");
			Log.i("msg", "" + message.toString());
			Log.i("msg", "" + message.getPayload().toString());
			Msg msg = MQTTMsgFormat.parseMQTTMsg(message.getPayload());
			if (msg != null) {
				sendBroadcast(new Intent(MsgService.this, MsgReceiver.class).putExtra("msg", msg));
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mWorkThread = new HandlerThread("chatWorkThread",
				Process.THREAD_PRIORITY_BACKGROUND);
		mWorkThread.start();
		mWorkThreadHandler = new WorkThreadHandler(mWorkThread.getLooper());
		Log.e("msg", "");
		Log.e("msgService,pid,tid,uid", String.format("", Process.myPid(),
				Process.myTid(), Process.myUid()));

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		NetstateReceiver mNetstateReceiver = new NetstateReceiver();
		registerReceiver(mNetstateReceiver, intentFilter);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

	}

	private class NetstateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo activeNetinfo = connectivityManager
					.getActiveNetworkInfo();

			if (activeNetinfo != null) {// 网络连接正常
				if (getMqttClient() != null) {
					System.out.println("");
					getMqttClient().reConnect();
				}
			} else {
				ismqttconect = false;
				isConnecting = false;
				if (mMQTTClient != null)
					mMQTTClient.mMqttClient = null;
				System.out.println("");
			}
		}

	}

	@Override
	public void onDestroy() {
		Log.e("", "oplain.msgservice.ondestroy");
		try {
			Log.e("service11", "\u0363\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u07f3\ufffd   ");
			if (mWorkThread != null) {
				mWorkThread.quit();
				mWorkThread = null;
			}
			if (getMqttClient() != null) {
				mMQTTClient.stop();
				mMQTTClient = null;

			}
			Log.e("service11", "");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("service11", "\u0363\u05b9\ufffd\u00f7\ufffd\ufffd\ufffd    ");
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		userid = MyApplication.getInstance().getLoginUser().getUser_id();
		try {
			int nWorkAction = intent.getIntExtra("workAction",
					CHAT_START_SERVICE);
			Log.e("msg", "\ufffd\u0638\ufffd\ufffd\ufffd\u00bc\ufffd\ufffd\ufffd\ufffd       ++++" + nWorkAction);
			if (nWorkAction == CHAT_START_SERVICE) {
				// 创建MQTTClient
				Message.obtain(mWorkThreadHandler, nWorkAction, null)
						.sendToTarget();
			} else if (nWorkAction == CHAT_SEND_MESSAGE) {
				Msg msg = (Msg) intent.getSerializableExtra("msg");
				Log.i("msg",""+ Msg.ParseMsgToStr(msg));
				// 发送MQTT消息
				Message.obtain(mWorkThreadHandler, nWorkAction, msg)
						.sendToTarget();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
