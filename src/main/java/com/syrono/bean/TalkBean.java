/*
 * Serializable holder for a consultation question: content, city, name, author, time, url,
 * consultId, replyNum, state and the dialogue as DialogueBean messages. OnlineTalkAdapter shows
 * content, time and replyNum and passes the whole bean in an Intent, which works because both this
 * class and DialogueBean are Serializable.
 */
package com.syrono.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A question of the online consultation, with the dialogue of a reply.
 */
public class TalkBean implements Serializable {

	private String content;
	private String city;
	private String name;
	private String author;
	private String time;
	private String url;
	private int consultId;
	/**
	 * OnlineTalkAdapter appends 位律师回复 to this count; it is 0 until set.
	 */
	private int replyNum;
	/**
	 * Has a setter only in this class.
	 */
	private int state;
	/**
	 * Starts as an empty ArrayList, so getDialogueList is non-null until setDialogueList(null).
	 * The getter returns the list itself, so changes a caller makes to it change the bean.
	 */
	private List<DialogueBean> dialogueList = new ArrayList<DialogueBean>();

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getConsultId() {
		return consultId;
	}

	public void setConsultId(int consultId) {
		this.consultId = consultId;
	}

	public int getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
	}

	public void setState(int state) {
		this.state = state;
	}

	public List<DialogueBean> getDialogueList() {
		return dialogueList;
	}

	public void setDialogueList(List<DialogueBean> dialogueList) {
		this.dialogueList = dialogueList;
	}
}
