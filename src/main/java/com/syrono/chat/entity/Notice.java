/*
 * Serializable holder for one activity notice: its ids, sender, recipient, content, type, handling
 * status, time, unread count text and activity content. It also provides two static helpers that
 * turn a server response into lists. Both helpers read "ret" and, only when it equals 1, map each
 * element of "xd_list" to a bean through MyJsonObject.toBean. One helper produces Notice objects
 * and the other produces User objects.
 */
package com.syrono.chat.entity;

import com.syrono.chat.common.MyJsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notice implements Serializable {

	public Notice() {
		super();

	}

	private String notice_id;
	private String activity_id;
	private String notice_from;
	private String notice_to;
	private String content;
	private int notice_type;
	private int status;//0未处理  1同意 2 拒绝
	private long notice_time;
	private String count;//...条通知未读
	private String pcontent;//活动内容

	
	public String getPcontent() {
		return pcontent;
	}

	public void setPcontent(String pcontent) {
		this.pcontent = pcontent;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	/**
	 * notice_id and count are not set here and stay null until their setters run.
	 */
	public Notice(String activity_id, String notice_from, String notice_to,
			String content, int notice_type, int status, long notice_time,String pcontent) {
		super();

		this.activity_id = activity_id;
		this.notice_from = notice_from;
		this.notice_to = notice_to;
		this.content = content;
		this.notice_type = notice_type;
		this.status = status;
		this.notice_time = notice_time;
		this.pcontent=pcontent;

	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getNotice_id() {
		return notice_id;
	}

	public void setNotice_id(String notice_id) {
		this.notice_id = notice_id;
	}

	public String getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
	}

	public String getNotice_from() {
		return notice_from;
	}

	public void setNotice_from(String notice_from) {
		this.notice_from = notice_from;
	}

	public String getNotice_to() {
		return notice_to;
	}

	public void setNotice_to(String notice_to) {
		this.notice_to = notice_to;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getNotice_type() {
		return notice_type;
	}

	public void setNotice_type(int notice_type) {
		this.notice_type = notice_type;
	}

	public long getNotice_time() {
		return notice_time;
	}

	public void setNotice_time(long notice_time) {
		this.notice_time = notice_time;
	}

	/**
	 * 转Notice
	 * 
	 * */
	public static List<Notice> convertJSONObjectNoticeList(JSONObject jsonObj) {
		List<Notice> userList = null;
		try {
			int ret = jsonObj.getInt("ret");
			userList = new ArrayList<Notice>();
			if (ret == 1) {
				JSONArray jsonArr = jsonObj.getJSONArray("xd_list");

				for (int i = 0; jsonArr != null && i < jsonArr.length(); i++) {
					try {
						JSONObject jsonObject = (JSONObject) jsonArr.opt(i);
						Notice notice = (Notice) MyJsonObject.toBean(jsonObject,
								Notice.class);
						userList.add(notice);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}
		return userList;
	}

	/*转User
	 * 
	 * */
	public static List<User> convertJSONObjectUserList(JSONObject jsonObj) {
		List<User> userList = null;
		try {
			int ret = jsonObj.getInt("ret");
			userList = new ArrayList<User>();
			if (ret == 1) {
				JSONArray jsonArr = jsonObj.getJSONArray("xd_list");
System.out.println("---jsonArr:" + jsonArr.toString());
				for (int i = 0; jsonArr != null && i < jsonArr.length(); i++) {
					try {
						JSONObject jsonObject = (JSONObject) jsonArr.opt(i);
						User user = (User) MyJsonObject.toBean(jsonObject,
								User.class);
						userList.add(user);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}
		return userList;
	}
	
	@Override
	public String toString() {
		// pcontent is left out of this text.
		return "Notice [notice_id=" + notice_id + ", activity_id="
				+ activity_id + ", notice_from=" + notice_from
				+ ", notice_to=" + notice_to + ", content=" + content
				+ ", notice_type=" + notice_type + ", status=" + status
				+ ", notice_time=" + notice_time
				+ ", count=" + count
				+ "]";
	}
}
