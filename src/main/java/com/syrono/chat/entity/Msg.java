/*
 * Holds one chat message in memory and converts it to and from a compact JSON wire form with short
 * keys: m is the type, f the sender, t the recipient, c the content, u the URL and l the media
 * length. parseBytesToMsg decodes UTF-8 bytes into a Msg marked as not owned and unread.
 * ParseMsgToStr and ParseMsgToBytes build the outgoing JSON. setKey derives local picture, video
 * and audio file paths from one key, and getUploadFilePath picks one of them by message type.
 * Location messages reuse the key to carry "lat+lng", which both directions join or split at "+".
 */
package com.syrono.chat.entity;

import android.util.Log;

import com.syrono.chat.common.SystemUtil;
import com.syrono.chat.service.MsgManager;
import com.syrono.chat.service.MsgManager.MsgType;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Msg implements Serializable {
	private static final String TAG = "Msg";
	static int i = 0;

	private int id;
	private int msgType;
	private long postTime;
	private String content;
	private String sender;
	private String from;
	private String to;
	private String url; // 图片的URL 或 语音 的URL
	private long receiveTime;
	private boolean isOwner;
	private int sendStatus = MsgManager.MsgStatus.MSG_STATUS_NORMAL;
	private boolean readStatus = true; // 消息的读取状态 true:已读取 false:没有读取
	private int uploadCount;// 上传重试次数
	private String mmid;
	private int mediaLength = 0;
	private int isOutTime = 0;// 0表示没有过期

	private String ActivityId;
	private int notice_type;
	private String pcontent;// 活动内容

	public String getActivityId() {
		return ActivityId;
	}

	public void setActivityId(String activityId) {
		ActivityId = activityId;
	}

	public int getNotice_type() {
		return notice_type;
	}

	public void setNotice_type(int notice_type) {
		this.notice_type = notice_type;
	}

	public int isOutTime() {
		return isOutTime;
	}

	public void setOutTime(int isOutTime) {
		this.isOutTime = isOutTime;
	}

	public String getMmid() {
		return mmid;
	}

	public void setMmid(String mmid) {
		this.mmid = mmid;
	}

	/**
	 * 设置语音的长度
	 * 
	 * @param mediaLength
	 */
	public void setMediaLength(int mediaLength) {
		this.mediaLength = mediaLength;
	}

	public int getMediaLength() {
		return mediaLength;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	private boolean isRepeatSend = false;

	public boolean isRepeatSend() {
		return isRepeatSend;
	}

	public void setRepeatSend(boolean isRepeatSend) {
		this.isRepeatSend = isRepeatSend;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setPostTime(long postTime) {
		this.postTime = postTime;
	}

	public long getPostTime() {
		return postTime;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSender() {
		return sender;
	}

	// 接口返回的From
	public void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}

	// 接口返回的To
	public void setTo(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}

	public long getReceiveTime() {
		return receiveTime;
	}

	public void setIsOwner(boolean isOwner) {
		this.isOwner = isOwner;
	}

	public boolean getIsOwner() {
		return isOwner;
	}

	/**
	 * 消息的发送状态
	 * 
	 * @param sendStatus
	 */
	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	/**
	 * 读取状态
	 * 
	 * @param readStatus
	 */
	public void setReadStatus(boolean readStatus) {
		this.readStatus = readStatus;
	}

	public boolean getReadStatus() {
		return readStatus;
	}

	/**
	 * 历史消息的上传重试次数
	 * 
	 * @param uploadCount
	 */
	public void setUploadCount(int uploadCount) {
		this.uploadCount = uploadCount;
	}

	public int getUploadCount() {
		return uploadCount;
	}

	private MsgManager.FileStatus fileStatus = MsgManager.FileStatus.NORMAL; // 消息的文件状态,用于在提交发送或语音时显示
	private String key;// 用key区分文件名,防止重复

	/**
	 * All five paths are rebuilt from the key on each call and stay null until it runs. For
	 * example, key "abc" gives the thumbnail dir + "abc.jpeg", the video dir + "abc.mp4" and the
	 * audio dir + "abc.amr". Location parsing also calls this, so those paths are then built from
	 * the coordinate key.
	 */
	public void setKey(String key) {
		this.key = key;
		picThumbPath = SystemUtil.getImgThumbnailDir() + key + ".jpeg";
		picBigPath = SystemUtil.getImgDir() + key + ".jpeg";

		videoThumbPath = SystemUtil.getVideoThumbDir() + key + ".jpeg";
		videoPath = SystemUtil.getVideoDir() + key + ".mp4";

		audioPath = SystemUtil.getAudioDir() + key + ".amr";

	}

	public String getKey() {
		return key;
	}

	public void setFileStatus(MsgManager.FileStatus fileStatus) {
		this.fileStatus = fileStatus;
	}

	public MsgManager.FileStatus getFileStatus() {
		return fileStatus;
	}

	private String picThumbPath;
	private String picBigPath;

	private String audioPath;

	private String videoThumbPath;
	private String videoPath;

	public String getPicThumbPath() {
		return picThumbPath;
	}

	public String getPicBigPath() {
		return picBigPath;
	}

	public String getVideoThumbPath() {
		return videoThumbPath;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public String getAudioPath() {
		return audioPath;
	}

	boolean isAudioPlaying = false;

	public void setIsAudioPlaying(boolean isplaying) {
		isAudioPlaying = isplaying;
	}

	public boolean getIsAudioPlaying() {
		return isAudioPlaying;
	}

	public String getPcontent() {
		return pcontent;
	}

	public void setPcontent(String pcontent) {
		this.pcontent = pcontent;
	}


	/**
	 * Keys read with get* are required, so a missing m, f or t throws JSONException and the method
	 * returns null. For activity messages n and a are also required, and for notice types 7 and 8
	 * pc is too. Keys read with opt* fall back to "" or 0. postTime is taken from the local clock
	 * on receipt, not from "d".
	 */
	public static Msg parseBytesToMsg(byte[] bytes) {
		Msg msg = new Msg();
		try {
			JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
			Log.e(TAG, "oplain.msg.msginfo=" + json.toString());
			int msgtype = json.getInt("m");
			msg.setMsgType(msgtype);
			msg.setPostTime(System.currentTimeMillis());

			if (msgtype == MsgType.MSG_TYPE_ACTIVITY) {
				int notice_type = json.getInt("n");
				msg.setNotice_type(notice_type);
				String activityid = json.getString("a");
				msg.setActivityId(activityid);
				if (notice_type == 7 || notice_type == 8) {
					String pcontent = json.getString("pc");
					msg.setPcontent(pcontent);
				}
			}
			Log.e("join", "jixei" + json.getString("f"));
			msg.setFrom(json.getString("f"));
			msg.setTo(json.getString("t"));

			msg.setIsOwner(false);
			msg.setContent(json.optString("c"));
			Log.e(TAG, "mmid///" + msg.toString());
			msg.setMmid(json.optString("mmid"));
			Log.e(TAG, "mmid///hou " + msg.toString());

			msg.setReadStatus(false);
			Log.e("join", "jiexi chuli " + msg.toString());
			Log.e("join", "jiexi chuli " + msg.getFrom());

			// Messages from these two sender ids, and privacy-type messages, return before l, u
			// and the location keys are read. Their mediaLength stays 0 and their url stays null.
			if ("9998".equals(msg.getFrom()) || "9997".equals(msg.getFrom()))// 验证
				// |注册
				return msg;
			if (msg.getMsgType() == MsgType.MSG_TYPE_PRIVACY)
				return msg;

			msg.setMediaLength(json.optInt("l")); // 语音也有
			msg.setUrl(json.optString("u"));

			// 处理地址消息
			if (msg.getMsgType() == MsgType.MSG_TYPE_LOCATION) {
				String lat = json.optString("la");
				String lng = json.optString("lo");
				String key = lat + "+" + lng;
				msg.setKey(key);// (纬度 + 经度)
			}
			return msg;

		} catch (JSONException e) {
			// Malformed JSON yields null. The encoding failure path instead falls through and
			// returns the message filled so far.
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Returns the UTF-8 bytes of the JSON text that ParseMsgToStr builds.
	 */
	public static byte[] ParseMsgToBytes(Msg msg) {
		String str = ParseMsgToStr(msg);
		byte[] bytes = null;
		try {
			bytes = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	public static String ParseMsgToStr(Msg msg) {
		JSONObject json = new JSONObject();
		try {

			// With org.json, put with a null value removes the key, so a null from, to, activity
			// id, mmid, content or url is simply absent from the output. "d" carries postTime.
			json.put("m", msg.getMsgType());
			json.put("d", msg.getPostTime());
			json.put("f", msg.getFrom());
			json.put("t", msg.getTo());
			json.put("a", msg.getActivityId());
			json.put("n", msg.getNotice_type());
			json.put("mmid", msg.getMmid());
			json.put("c", msg.getContent());
			json.put("u", msg.getUrl());

			// 位置消息将（纬度 + 经度）的信息通过key变量传递
			if (msg.getMsgType() == MsgType.MSG_TYPE_LOCATION) {
				// Precondition: a location message needs a non-null key that contains "+".
				// Otherwise substring throws an unchecked exception that the JSONException handler
				// does not catch.
				String key = msg.getKey();
				int index_split = key.indexOf("+");

				String x = key.substring(0, index_split);
				String y = key.substring(index_split + 1, key.length());
				json.put("la", x);
				json.put("lo", y);
			}

			// Video adds its length and a fixed "p" of 0, and voice adds only its length. Other
			// types send no "l".
			if (msg.getMsgType() == MsgType.MSG_TYPE_VIDEO) {
				json.put("l", msg.getMediaLength());
				json.put("p", 0);
			}
			// 语音
			if (msg.getMsgType() == MsgType.MSG_TYPE_VOICE) {
				json.put("l", msg.getMediaLength());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String str = null;
		try {
			str = new String(json.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 获取需要上传文件的路径
	 * 
	 * @return
	 */
	public String getUploadFilePath() {
		String path = null;
		if (msgType == MsgType.MSG_TYPE_PICTURE) {
			path = getPicBigPath();
		} else if (msgType == MsgType.MSG_TYPE_VIDEO) {
			path = getVideoPath();
		}
		return path;
	}

}
