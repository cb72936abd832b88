/*
 * Defines the recently table, which holds recently viewed articles: its name, an insertion-ordered
 * map from column name to SQLite type, and the column-name constants for callers.
 */
package com.syrono.model.dao.base;

import java.util.LinkedHashMap;
import java.util.Map;

public class DBTableRecently extends DBTableBase {
	public static final String TableName = "recently";

	@Override
	public String getTableName() {
		return TableName;
	}

	private static final Map<String, String> mTableMap = new LinkedHashMap<String, String>();

	// 建表的定义开始
	static {
		mTableMap.put("_id", "integer primary key autoincrement");
		// Board, article and group IDs are text here, unlike the integer columns in the article
		// table, so values stored and matched in this table compare as strings.
		mTableMap.put(TableField.BOARD_ID, "text");
		mTableMap.put(TableField.ARTICLE_ID, "text");
		mTableMap.put(TableField.GROUP_ID, "text");
		// Column syronoFlag is reached through the constant SYRONO; the names differ.
		mTableMap.put(TableField.SYRONO, "text");
		mTableMap.put(TableField.TITLE, "text");
		mTableMap.put(TableField.TIME, "text");
		mTableMap.put(TableField.SOURCE, "text");
		mTableMap.put(TableField.TYPE, "text");
		// board_name is the last column, so it is the last entry when the map is iterated.
		mTableMap.put(TableField.BOARD_NAME, "text");
	}

	@Override
	public Map<String, String> getTableMap() {
		return mTableMap;
	}

	public static class TableField {
		public static final String BOARD_ID = "board_id";
		public static final String ARTICLE_ID = "article_id";
		public static final String GROUP_ID = "group_id";
		public static final String SYRONO = "syronoFlag";
		public static final String TITLE = "title";
		public static final String TIME = "time";
		public static final String SOURCE = "source";
		public static final String TYPE = "type";
		public static final String BOARD_NAME = "board_name";
	}

}
