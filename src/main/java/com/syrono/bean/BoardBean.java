/*
 * Carries one board's details for display: counts, names, moderator text, a list of board masters
 * and favourite state, each read and written through plain accessors with no cross-field logic.
 * Several fields start with non-null defaults, so a freshly built board can be shown without null
 * checks on those fields.
 */
package com.syrono.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike ArticleBean this is not Serializable. Its fields are package-private, so any class in
 * com.syrono.bean can write them without the setters.
 */
public class BoardBean {
	String boardImgUrl = "";
	String boardNameCh;
	String boardNameEn;
	/**
	 * moderators and viceWebmaster start with a fixed non-empty text rather than null, so an unset
	 * board still shows something in those slots.
	 */
	String moderators = "无";
	int onLineNum;
	/**
	 * Kept as a String while onLineNum is an int, so comparing the two needs a parse.
	 */
	String onLineMaxNum;
	int themeNum;
	int articleNum;
	String boardDesc;
	int childBoardNum = 0;
	/**
	 * Starts as an empty ArrayList, and getBoardBMs returns this same list, so callers may add to
	 * it directly; setBoardBMs replaces it and can set it to null.
	 */
	List<String> boardBMs = new ArrayList<String>();
	/**
	 * isFav, groupFlag, childBoardNum and sectionId start at false or 0; boardID has no
	 * initializer and so reads 0 until setBoardID runs.
	 */
	boolean isFav = false;
	int groupFlag = 0;
	int boardID;
	String fav_id;
	String viceWebmaster = "无";
	int sectionId=0;

	public String getBoardImgUrl() {
		return boardImgUrl;
	}

	public void setBoardImgUrl(String boardImgUrl) {
		this.boardImgUrl = boardImgUrl;
	}

	public String getBoardNameCh() {
		return boardNameCh;
	}

	public void setBoardNameCh(String boardNameCh) {
		this.boardNameCh = boardNameCh;
	}

	public String getBoardNameEn() {
		return boardNameEn;
	}

	public void setBoardNameEn(String boardNameEn) {
		this.boardNameEn = boardNameEn;
	}

	public String getModerators() {
		return moderators;
	}

	public void setModerators(String moderators) {
		this.moderators = moderators;
	}

	public int getOnLineNum() {
		return onLineNum;
	}

	public void setOnLineNum(int onLineNum) {
		this.onLineNum = onLineNum;
	}

	public int getThemeNum() {
		return themeNum;
	}

	public void setThemeNum(int themeNum) {
		this.themeNum = themeNum;
	}

	public List<String> getBoardBMs() {
		return boardBMs;
	}

	public void setBoardBMs(List<String> boardBMs) {
		this.boardBMs = boardBMs;
	}

	public int getChildBoardNum() {
		return childBoardNum;
	}

	public void setChildBoardNum(int childBoardNum) {
		this.childBoardNum = childBoardNum;
	}

	public boolean isFav() {
		return isFav;
	}

	public void setFav(boolean isFav) {
		this.isFav = isFav;
	}

	public int getGroupFlag() {
		return groupFlag;
	}

	public void setGroupFlag(int groupFlag) {
		this.groupFlag = groupFlag;
	}

	public int getBoardID() {
		return boardID;
	}

	public void setBoardID(int boardID) {
		this.boardID = boardID;
	}

	public String getFav_id() {
		return fav_id;
	}

	public void setFav_id(String fav_id) {
		this.fav_id = fav_id;
	}

	public int getArticleNum() {
		return articleNum;
	}

	public void setArticleNum(int articleNum) {
		this.articleNum = articleNum;
	}

	public String getOnLineMaxNum() {
		return onLineMaxNum;
	}

	public void setOnLineMaxNum(String onLineMaxNum) {
		this.onLineMaxNum = onLineMaxNum;
	}

	public String getBoardDesc() {
		return boardDesc;
	}

	public void setBoardDesc(String boardDesc) {
		this.boardDesc = boardDesc;
	}

	public String getViceWebmaster() {
		return viceWebmaster;
	}

	public void setViceWebmaster(String viceWebmaster) {
		this.viceWebmaster = viceWebmaster;
	}

	public int getSectionId() {
		return sectionId;
	}

	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}
}
