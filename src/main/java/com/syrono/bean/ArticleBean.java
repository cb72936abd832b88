/*
 * Holds one forum article as a mutable, Serializable record that other code fills through setters
 * and reads back through getters, with no logic linking one field to another. Counts such as
 * replies and readings are kept as strings, so any arithmetic on them needs parsing by the caller.
 * A few text fields start as empty strings and the flags start false, while the remaining object
 * fields start null until set.
 */
package com.syrono.bean;

import com.syrono.chat.entity.User;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives the version from the class shape; adding,
 * removing or retyping members makes older serialized copies unreadable. Serializing an instance
 * also serializes lawBean, which succeeds only if User is itself serializable or lawBean is null.
 */
public class ArticleBean implements Serializable {
	/**
	 * Public and meant to be written directly, unlike the other fields; it has no accessor and
	 * toString leaves it out.
	 */
	public int id;
	/**
	 * Starts at 0 and is set independently of picList, so nothing in this class keeps it equal to
	 * that list's size.
	 */
	private int picNum = 0;
	private List<String> picList;
	private String boardIconUrl;
	private String lawIconUrl;
	private String title;
	private String writer;
	private String replyAndReading;
	private String boardName;
	private String groupId;
	private String replyNum;
	private String picName;
	private String bigpicName;
	private String postTime;
	private String readingNum;
	private String boardId;
	private String articleId;
	private String boardNameEn;
	/**
	 * source, flagtype, attflag and writerImg start as empty strings, so reads before a setter
	 * call return "" rather than null; their setters accept null and would undo that.
	 */
	private String source = "";
	private String flagtype = "";
	private String attflag = "";
	private String writerImg = "";
	/**
	 * Because the accessors are isSticked/setSticked and isHasImage/setHasImage, JavaBeans
	 * introspection sees properties named sticked and hasImage, not the field names.
	 */
	private boolean isSticked = false;
	private boolean isHasImage = false;
	private String favId;
	private boolean isHuifu;
	private String articleType;
	private String comeFrom;
	private String newType;
	private String favtitle;
	/**
	 * Only passed through its getter and setter; toString omits it, as it does contentText,
	 * contentImg and favtitle.
	 */
	private User lawBean;
	/**
	 * Both fields share one declaration and start null.
	 */
	private String contentText,contentImg;

	public User getLawBean() {
		return lawBean;
	}
	public void setLawBean(User lawBean) {
		this.lawBean = lawBean;
	}
	public String getContentText() {
		return contentText;
	}
	public void setContentText(String contentText) {
		this.contentText = contentText;
	}
	public String getContentImg() {
		return contentImg;
	}
	public void setContentImg(String contentImg) {
		this.contentImg = contentImg;
	}
	public String getNewType() {
		return newType;
	}
	public void setNewType(String newType) {
		this.newType = newType;
	}
	public String getLawIconUrl() {
		return lawIconUrl;
	}
	public void setLawIconUrl(String lawIconUrl) {
		this.lawIconUrl = lawIconUrl;
	}
	public String getBoardIconUrl() {
		return boardIconUrl;
	}
	public void setBoardIconUrl(String boardIconUrl) {
		this.boardIconUrl = boardIconUrl;
	}
	public String getPicName() {
		return picName;
	}
	public void setPicName(String picName) {
		this.picName = picName;
	}
	public String getBigpicName() {
		return bigpicName;
	}
	public void setBigpicName(String bigpicName) {
		this.bigpicName = bigpicName;
	}
	public String getReplyNum() {
		return replyNum;
	}
	public void setReplyNum(String replyNum) {
		this.replyNum = replyNum;
	}
	public String getReadingNum() {
		return readingNum;
	}
	public void setReadingNum(String readingNum) {
		this.readingNum = readingNum;
	}
	public String getPostTime() {
		return postTime;
	}
	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getBoardId() {
		return boardId;
	}

	public void setBoardId(String boardId) {
		this.boardId = boardId;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getBoardNameEn() {
		return boardNameEn;
	}

	public void setBoardNameEn(String boardNameEn) {
		this.boardNameEn = boardNameEn;
	}

	public int getPicNum() {
		return picNum;
	}

	public void setPicNum(int picNum) {
		this.picNum = picNum;
	}

	/**
	 * Returns the stored list itself, so changes made through the result are seen by every holder
	 * of this bean; it is null until setPicList is called.
	 */
	public List<String> getPicList() {
		return picList;
	}

	public void setPicList(List<String> picList) {
		this.picList = picList;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWriter() {
		return writer;
	}

	public void setWriter(String writer) {
		this.writer = writer;
	}

	public String getReplyAndReading() {
		return replyAndReading;
	}

	public void setReplyAndReading(String replyAndReading) {
		this.replyAndReading = replyAndReading;
	}

	public String getBoardName() {
		return boardName;
	}

	public void setBoardName(String boardName) {
		this.boardName = boardName;
	}

	public String getWriterImg() {
		return writerImg;
	}

	public void setWriterImg(String writerImg) {
		this.writerImg = writerImg;
	}

	public boolean isSticked() {
		return isSticked;
	}

	public void setSticked(boolean isSticked) {
		this.isSticked = isSticked;
	}

	public boolean isHasImage() {
		return isHasImage;
	}

	public void setHasImage(boolean isHasImage) {
		this.isHasImage = isHasImage;
	}

	public String getFavId() {
		return favId;
	}

	public void setFavId(String favId) {
		this.favId = favId;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public boolean isHuifu() {
		return isHuifu;
	}

	public void setHuifu(boolean isHuifu) {
		this.isHuifu = isHuifu;
	}

	public String getFlagtype() {
		return flagtype;
	}

	public void setFlagtype(String flagtype) {
		this.flagtype = flagtype;
	}

	public String getAttflag() {
		return attflag;
	}

	public void setAttflag(String attflag) {
		this.attflag = attflag;
	}

	public String getArticleType() {
		return articleType;
	}

	public void setArticleType(String articleType) {
		this.articleType = articleType;
	}

	public String getComeFrom() {
		return comeFrom;
	}

	public void setComeFrom(String comeFrom) {
		this.comeFrom = comeFrom;
	}

	public String getFavtitle() {
		return favtitle;
	}

	public void setFavtitle(String favtitle) {
		this.favtitle = favtitle;
	}

	@Override
	public String toString() {
		// Lists most fields in declaration order for logging; id, favtitle, lawBean, contentText
		// and contentImg are left out, so a field added to the class must be appended here by hand
		// to appear.
		return "ArticleBean [picNum=" + picNum + ", picList=" + picList
				+ ", boardIconUrl=" + boardIconUrl + ", lawIconUrl="
				+ lawIconUrl + ", title=" + title + ", writer=" + writer
				+ ", replyAndReading=" + replyAndReading + ", boardName="
				+ boardName + ", groupId=" + groupId + ", replyNum="
				+ replyNum + ", picName=" + picName + ", bigpicName="
				+ bigpicName + ", postTime=" + postTime + ", readingNum="
				+ readingNum + ", boardId=" + boardId + ", articleId="
				+ articleId + ", boardNameEn=" + boardNameEn + ", source="
				+ source + ", flagtype=" + flagtype + ", attflag=" + attflag
				+ ", writerImg=" + writerImg + ", isSticked=" + isSticked
				+ ", isHasImage=" + isHasImage + ", favId=" + favId
				+ ", isHuifu=" + isHuifu + ", articleType=" + articleType
				+ ", comeFrom=" + comeFrom + ", newType=" + newType + "]";
	}
}
