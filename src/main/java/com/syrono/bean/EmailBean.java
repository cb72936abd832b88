/*
 * Serializable holder for a mail: title, sender, send time, icon URL, a filename and path, the
 * content and an int num.
 */
package com.syrono.bean;

import android.graphics.drawable.Drawable;
import java.io.Serializable;

/**
 * A mail of the in-site mailbox.
 */
public class EmailBean implements Serializable {

	private String title;
	private String sender;
	private String sendTime;
	private String iconURL;
	private String filename;
	private String path;
	private String content;
	/**
	 * 0 until set.
	 */
	private int num;
	/**
	 * Transient, so Java serialization skips it, and a deserialized mail returns null from
	 * getDrawable. With no setter, it is only non-null if this class assigns it.
	 */
	private transient Drawable drawable;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public Drawable getDrawable() {
		return drawable;
	}
}
