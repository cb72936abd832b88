/*
 * Stores one post's board names, content, author, time and ids in package-private fields that
 * classes in the same package can also write directly. Most text fields start empty, but poster
 * and time start with fixed non-empty values and title starts as null, so a post read before its
 * setters run reports that fixed author and time.
 */
package com.syrono.bean;

/**
 * 存储帖子信息的Bean
 */
public class PostBean {
	String boardsName = "";
	String boardsNameEn = "";
	String content = "";
	String poster = "Lily";
	String nickName = "";
	/**
	 * A preset timestamp text, not the current time; it stays until setTime is called.
	 */
	String time = "2014/05/03 13:17:48";
	String headImg = "";
	String title;
	String replyAndReadNum = "";
	/**
	 * The ids are ints here, whereas ArticleBean keeps groupId, articleId and boardId as strings,
	 * so moving data between the two needs conversion; unset ids read as 0.
	 */
	int groupId;
	int articleId ;
	int boardId ;
	/**
	 * Favourite state is held as text, not a boolean, and starts empty.
	 */
	String isfav = "";
	String favId = "";
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPoster() {
		return poster;
	}
	public void setPoster(String poster) {
		this.poster = poster;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getHeadImg() {
		return headImg;
	}
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public int getArticleId() {
		return articleId;
	}
	public void setArticleId(int articleId) {
		this.articleId = articleId;
	}
	public String getIsfav() {
		return isfav;
	}
	public void setIsfav(String isfav) {
		this.isfav = isfav;
	}
	public String getFavId() {
		return favId;
	}
	public void setFavId(String favId) {
		this.favId = favId;
	}
	public String getBoardsName() {
		return boardsName;
	}
	public void setBoardsName(String boardsName) {
		this.boardsName = boardsName;
	}
	public int getBoardId() {
		return boardId;
	}
	public void setBoardId(int boardId) {
		this.boardId = boardId;
	}
	public String getReplyAndReadNum() {
		return replyAndReadNum;
	}
	public void setReplyAndReadNum(String replyAndReadNum) {
		this.replyAndReadNum = replyAndReadNum;
	}
	public String getBoardsNameEn() {
		return boardsNameEn;
	}
	public void setBoardsNameEn(String boardsNameEn) {
		this.boardsNameEn = boardsNameEn;
	}
	@Override
	public String toString() {
		// Prints all fourteen fields, so the full content text ends up in any log that uses it.
		return "PostBean [boardsName=" + boardsName + ", boardsNameEn=" + boardsNameEn + ", content=" + content
				+ ", poster=" + poster + ", nickName=" + nickName + ", time=" + time + ", headImg=" + headImg
				+ ", title=" + title + ", replyAndReadNum=" + replyAndReadNum + ", groupId=" + groupId + ", articleId="
				+ articleId + ", boardId=" + boardId + ", isfav=" + isfav + ", favId=" + favId + "]";
	}
	
	
}
