/*
 * Holder for a news article or a reply, kept entirely as strings: author, content, time, counts,
 * title, board, image, source, favourite state, news type and board, group and article ids. Counts
 * such as readNum and replyNum are strings too, so callers must parse them when they need numbers.
 */
package com.syrono.bean;

/**
 * A news article or a news reply.
 */
public class NewsBean {

	private String author;
	private String content;
	private String time;
	private String readNum;
	private String title;
	private String boardName;
	/**
	 * Starts as an empty string, not null, so getImg returns non-null unless setImg is called with
	 * null.
	 */
	private String img = "";
	/**
	 * Its getter, like those of favId and isfav, comes after the setters below; source,
	 * boardsEngName, groupId, articleId and boardId have setters only.
	 */
	private String replyNum;
	private String source;
	private String favId;
	/**
	 * A string; this class does not define which values mean favourited.
	 */
	private String isfav;
	private String boardsEngName;
	private String groupId;
	private String articleId;
	private String boardId;
	private String newsType;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getReadNum() {
		return readNum;
	}

	public void setReadNum(String readNum) {
		this.readNum = readNum;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBoardName() {
		return boardName;
	}

	public void setBoardName(String boardName) {
		this.boardName = boardName;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setReplyNum(String replyNum) {
		this.replyNum = replyNum;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setFavId(String favId) {
		this.favId = favId;
	}

	public void setIsfav(String isfav) {
		this.isfav = isfav;
	}

	public void setBoardsEngName(String boardsEngName) {
		this.boardsEngName = boardsEngName;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public void setBoardId(String boardId) {
		this.boardId = boardId;
	}

	public String getNewsType() {
		return newsType;
	}

	public void setNewsType(String newsType) {
		this.newsType = newsType;
	}

	public String getReplyNum() {
		return replyNum;
	}

	public String getFavId() {
		return favId;
	}

	public String getIsfav() {
		return isfav;
	}
}
