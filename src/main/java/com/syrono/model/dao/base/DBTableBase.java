/*
 * Base class for table definitions: subclasses supply a name and a map from column name to SQL
 * type, and getTableCreateor joins them into a create statement.
 */
package com.syrono.model.dao.base;

import java.util.Map;

/**
 * A table: its name and its column map (column name to SQL type), from which the create statement
 * is built.
 */
public abstract class DBTableBase {

	public abstract String getTableName();

	public abstract Map<String, String> getTableMap();

	/**
	 * 建表语句，如 CREATE TABLE IF NOT EXISTS t (_id integer primary key autoincrement, title text)
	 */
	public String getTableCreateor() {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + getTableName() + " (");
		// sep is empty before the first column and ", " after it. For example, {_id: "integer
		// primary key autoincrement", title: "text"} gives the statement in the javadoc, with
		// columns in the map's iteration order.
		String sep = "";
		for (Map.Entry<String, String> column : getTableMap().entrySet()) {
			sql.append(sep).append(column.getKey()).append(" ").append(column.getValue());
			sep = ", ";
		}
		return sql.append(")").toString();
	}
}
