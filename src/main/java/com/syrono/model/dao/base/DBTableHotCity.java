/*
 * Defines the hotCity table: its name, an ordered column-to-type map, and column-name constants
 * for callers.
 */
package com.syrono.model.dao.base;

import java.util.LinkedHashMap;
import java.util.Map;

public class DBTableHotCity extends DBTableBase {
	public static final String TableName = "hotCity";

	@Override
	public String getTableName() {
		return TableName;
	}

	private static final Map<String, String> mTableMap = new LinkedHashMap<String, String>();

	// 建表的定义开始
	static {
		// Same columns as allCity, without sortLetters.
		mTableMap.put("_id", "integer primary key autoincrement");
		mTableMap.put(TableField.CITY_ID, "integer");
		mTableMap.put(TableField.NAME, "text");
		mTableMap.put(TableField.ENNAME, "text");
	}

	@Override
	public Map<String, String> getTableMap() {
		return mTableMap;
	}

	public static class TableField {
		public static final String CITY_ID = "city_id";
		public static final String NAME = "name";
		public static final String ENNAME = "enName";
	}

}
