/*
 * Defines the newslist table for cached news items: its name, an insertion-ordered map from column
 * name to SQLite type, and the column-name constants used to read and write rows.
 */
package com.syrono.model.dao.base;

import java.util.LinkedHashMap;
import java.util.Map;

public class DBTableNews extends DBTableBase {
	public static final String TableName = "newslist";

	@Override
	public String getTableName() {
		return TableName;
	}

	private static final Map<String, String> mTableMap = new LinkedHashMap<String, String>();

	// 建表的定义开始
	static {
		// The autoincrement _id is separate from news_id, so the same news item can be stored
		// twice unless callers check news_id first.
		mTableMap.put("_id", "integer primary key autoincrement");
		mTableMap.put(TableField.NEWS_ID, "integer");
		mTableMap.put(TableField.TITLE, "text");
		mTableMap.put(TableField.SUMMARY, "text");
		mTableMap.put(TableField.LIST_IMAGE, "text");
		mTableMap.put(TableField.BIG_IMAGE, "text");
		mTableMap.put(TableField.URL, "text");
	}

	@Override
	public Map<String, String> getTableMap() {
		return mTableMap;
	}

	public static class TableField {
		public static final String NEWS_ID = "news_id";
		public static final String TITLE = "title";
		public static final String SUMMARY = "summary";
		public static final String LIST_IMAGE = "list_image";
		public static final String BIG_IMAGE = "big_image";
		public static final String URL = "url";
	}

}
