/*
 * Serializable holder for one message of a dialogue: content, author and post time as strings,
 * plus a consultId.
 */
package com.syrono.bean;

import java.io.Serializable;

/**
 * One message of a dialogue under a reply.
 */
public class DialogueBean implements Serializable {

	private String content;
	private String author;
	private String postTime;
	/**
	 * Written only through setConsultId and read by no getter in this class; it is 0 until set.
	 */
	private int consultId;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public void setConsultId(int consultId) {
		this.consultId = consultId;
	}
}
