/*
 * Defines the tabLawyer table: its name, an insertion-ordered map from column name to SQLite type,
 * and the column-name constants that callers use. Apart from _id, every column is text, including
 * the IDs and the counters.
 */
package com.syrono.model.dao.base;

import java.util.LinkedHashMap;
import java.util.Map;

public class DBTableTabLawyer extends DBTableBase {
	public static final String TableName = "tabLawyer";

	@Override
	public String getTableName() {
		return TableName;
	}

	private static final Map<String, String> mTableMap = new LinkedHashMap<String, String>();

	// 建表的定义开始
	static {
		mTableMap.put("_id", "integer primary key autoincrement");
		// boardID, groupID and articleID are text here, although the article table stores columns
		// with the same names as integers.
		mTableMap.put(TableField.BOARDID, "text");
		mTableMap.put(TableField.GROUPID, "text");
		mTableMap.put(TableField.ARTICLEID, "text");
		mTableMap.put(TableField.AUTHOR, "text");
		mTableMap.put(TableField.TITLE, "text");
		// Column texts are mixed case (BoardsName, BoardsEngName) and must be matched exactly as
		// declared in TableField.
		mTableMap.put(TableField.BOARDSName, "text");
		mTableMap.put(TableField.BOARDSENGNAME, "text");
		// Constant POSITIME maps to column posttime.
		mTableMap.put(TableField.POSITIME, "text");
		mTableMap.put(TableField.BOARDICON, "text");
		// readNum and relyNum are text, so sorting by them compares strings: "100" comes before
		// "20".
		mTableMap.put(TableField.READNUM, "text");
		mTableMap.put(TableField.RELYNUM, "text");
		mTableMap.put(TableField.BIGPICNAME, "text");
		mTableMap.put(TableField.PICNAME, "text");
	}

	@Override
	public Map<String, String> getTableMap() {
		return mTableMap;
	}

	public static class TableField {
		public static final String BOARDID = "boardID";
		public static final String GROUPID = "groupID";
		public static final String ARTICLEID = "articleID";
		public static final String AUTHOR = "author";
		public static final String TITLE = "title";
		public static final String BOARDSName = "BoardsName";
		public static final String BOARDSENGNAME = "BoardsEngName";
		public static final String POSITIME = "posttime";
		public static final String BOARDICON = "boardicon";
		public static final String READNUM = "readNum";
		public static final String RELYNUM = "relyNum";
		public static final String BIGPICNAME = "bigpicname";
		public static final String PICNAME = "picname";
	}

}
