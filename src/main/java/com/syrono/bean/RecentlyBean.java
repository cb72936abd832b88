/*
 * Public string fields for ids and display text, set directly or through one constructor call.
 */
package com.syrono.bean;

public class RecentlyBean{

	public String board_id;
	public String article_id;
	public String title;
	public String time;
	public String source;
	public String type;
	public String boardName;
	public String group_id;
	public String syronoFlag;
	
	public RecentlyBean(){
		
	}
	/**
	 * Parameter order differs from field order: group_id and syronoFlag come third and fourth, so
	 * positional callers must follow this signature.
	 */
	public RecentlyBean(String board_id,String article_id,String group_id,String syronoFlag,String title,
			String time,String source,String type,String boardName ) {
		super();
		this.board_id=board_id;
		this.article_id=article_id;
		this.group_id=group_id;
		this.syronoFlag=syronoFlag;
		this.title=title;
		this.time=time;
		this.source=source;
		this.type=type;
		this.boardName=boardName;
	}
}
