/*
 * Defines the allCity table for the database: its name, an ordered map from column name to SQLite
 * type, and column-name constants that callers use to read and write rows.
 */
package com.syrono.model.dao.base;

import java.util.LinkedHashMap;
import java.util.Map;

public class DBTableAllCity extends DBTableBase {
	public static final String TableName = "allCity";

	@Override
	public String getTableName() {
		return TableName;
	}

	/**
	 * LinkedHashMap keeps insertion order, so iterating the map yields columns in the order of the
	 * puts below, with _id first.
	 */
	private static final Map<String, String> mTableMap = new LinkedHashMap<String, String>();

	// 建表的定义开始
	static {
		mTableMap.put("_id", "integer primary key autoincrement");
		mTableMap.put(TableField.CITY_ID, "integer");
		mTableMap.put(TableField.NAME, "text");
		mTableMap.put(TableField.ENNAME, "text");
		// This column is the only one that hotCity lacks.
		mTableMap.put(TableField.SORTLETTERS, "text");
	}

	@Override
	public Map<String, String> getTableMap() {
		return mTableMap;
	}

	public static class TableField {
		public static final String CITY_ID = "city_id";
		public static final String NAME = "name";
		public static final String ENNAME = "enName";
		public static final String SORTLETTERS = "sortLetters";
	}

}
