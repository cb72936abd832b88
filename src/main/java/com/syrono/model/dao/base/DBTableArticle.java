/*
 * Defines the article table: its name, an ordered map from column name to SQLite type, and the
 * matching column-name constants for queries and inserts.
 */
package com.syrono.model.dao.base;

import java.util.LinkedHashMap;
import java.util.Map;

public class DBTableArticle extends DBTableBase {
	public static final String TableName = "article";

	@Override
	public String getTableName() {
		return TableName;
	}

	private static final Map<String, String> mTableMap = new LinkedHashMap<String, String>();

	// 建表的定义开始
	static {
		// This is the only table registered in DBTableManager whose autoincrement key is named id
		// rather than _id, so anything that expects an _id column does not apply here.
		mTableMap.put(TableField.ID, "integer primary key autoincrement");
		mTableMap.put(TableField.TITLE, "text");
		// The board, group and article IDs are integer columns here, while tabLawyer stores
		// columns with the same names as text.
		mTableMap.put(TableField.BOARDID, "integer");
		mTableMap.put(TableField.GROUPID, "integer");
		mTableMap.put(TableField.ARTICLEID, "integer");
		mTableMap.put(TableField.NEWTYPE, "text");
		mTableMap.put(TableField.POSTTIME, "text");
		mTableMap.put(TableField.AUTHOR, "text");
	}

	@Override
	public Map<String, String> getTableMap() {
		return mTableMap;
	}

	public static class TableField {
		public static final String ID = "id";
		public static final String TITLE = "title";
		public static final String BOARDID = "boardID";
		public static final String GROUPID = "groupID";
		public static final String ARTICLEID = "articleID";
		public static final String NEWTYPE = "newType";
		public static final String POSTTIME = "postTime";
		public static final String AUTHOR = "author";
	}

}
