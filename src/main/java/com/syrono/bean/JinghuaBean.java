/*
 * Holder for one digest entry: a flag, a name, two paths, a board id and a time, all strings.
 */
package com.syrono.bean;

/**
 * An entry of a board's digest (精华区).
 */
public class JinghuaBean {

	/**
	 * JinghuaAdapter treats "2" as a directory and any other value, null included, as a file.
	 */
	private String flag;
	private String name;
	private String essencePath;
	private String boardFilePath;
	/**
	 * boardID and time have setters only in this class.
	 */
	private String boardID;
	private String time;

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEssencePath() {
		return essencePath;
	}

	public void setEssencePath(String essencePath) {
		this.essencePath = essencePath;
	}

	public String getBoardFilePath() {
		return boardFilePath;
	}

	public void setBoardFilePath(String boardFilePath) {
		this.boardFilePath = boardFilePath;
	}

	public void setBoardID(String boardID) {
		this.boardID = boardID;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
