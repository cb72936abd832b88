/*
 * Defines the joinLawyer table: its name, an insertion-ordered map from column name to SQLite
 * type, and the column-name constants that callers use. Apart from the autoincrement _id,
 * lawyer_id is the only integer column, and every other field is stored as text.
 */
package com.syrono.model.dao.base;

import java.util.LinkedHashMap;
import java.util.Map;

public class DBTableJoinLawyer extends DBTableBase {
	public static final String TableName = "joinLawyer";

	@Override
	public String getTableName() {
		return TableName;
	}

	private static final Map<String, String> mTableMap = new LinkedHashMap<String, String>();

	// 建表的定义开始
	static {
		mTableMap.put("_id", "integer primary key autoincrement");
		// Constants keep their spelling as declared below (lAWYER_ID, lAWYER_NAME); the column
		// texts are lawyer_id and lawyer_name.
		mTableMap.put(TableField.lAWYER_ID, "integer");
		mTableMap.put(TableField.lAWYER_NAME, "text");
		mTableMap.put(TableField.OFFICE, "text");
		mTableMap.put(TableField.COUNTRY, "text");
		mTableMap.put(TableField.CITY, "text");
		mTableMap.put(TableField.STATE, "text");
		mTableMap.put(TableField.STREET, "text");
		mTableMap.put(TableField.TELEPHONE, "text");
		mTableMap.put(TableField.IDENTITY_FLAG, "text");
        // visit_num is a text column, so ordering by it compares strings: "10" sorts before "9".
        mTableMap.put(TableField.VISIT_NUM, "text");
        mTableMap.put(TableField.DESCRIPTION, "text");
        mTableMap.put(TableField.BUSINESS, "text");
        mTableMap.put(TableField.IMG, "text");
		// sort is also text, so the same string ordering applies if rows are ordered by it.
		mTableMap.put(TableField.SORT, "text");
		mTableMap.put(TableField.CREATOR, "text");
	}

	@Override
	public Map<String, String> getTableMap() {
		return mTableMap;
	}

	public static class TableField {
		public static final String lAWYER_ID = "lawyer_id";
		public static final String lAWYER_NAME = "lawyer_name";
		public static final String OFFICE = "office";
		public static final String COUNTRY = "country";
		public static final String CITY = "city";
		public static final String STATE = "state";
		public static final String STREET = "street";
		public static final String TELEPHONE = "telephone";
		public static final String IDENTITY_FLAG = "identity_flag";
		public static final String VISIT_NUM = "visit_num";
		public static final String DESCRIPTION = "description";
		public static final String BUSINESS = "business";
		public static final String IMG = "img";
		public static final String SORT = "sort";
		public static final String CREATOR = "creator";
	}

}
