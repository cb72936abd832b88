/*
 * Reuses the news list for the visa board by changing the board, flag and title in the
 * constructor.
 */
package com.syrono.more;

/**
 * 签证资讯：签证版面的文章列表
 */
public class SyroNoVisaActivity extends SyroNoNewsActivity {

	public SyroNoVisaActivity() {
		boardId = 11;// 签证版面
		flag = "visa";
		title = "签证资讯";
	}
}
