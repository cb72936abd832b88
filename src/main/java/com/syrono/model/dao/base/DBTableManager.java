/*
 * Holds one shared instance of each table definition and runs schema-wide SQL over them.
 * createAllTable executes each table's creation statement. deleteAllTable drops each table by
 * name. Both walk the same list from getAllDBTable, so a new table must be added there to be
 * created on first open or dropped on upgrade.
 */
package com.syrono.model.dao.base;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DBTableManager {

	public static DBTableNews newsDBTable = new DBTableNews();// 文章一览
    public static DBTableArticle articleDBTable = new DBTableArticle();
    public static DBTableHotCity cityDbTable=new DBTableHotCity();// 热门城市表
    public static DBTableAllCity allDbTable=new DBTableAllCity();// 全部城市表
    public static DBTableTabLawyer tabLawyerTable=new DBTableTabLawyer();// 我的版聊
    public static DBTableRecently recentlyTable=new DBTableRecently();// 最近浏览
    public static DBTableJoinLawyer joinLawyerTable=new DBTableJoinLawyer();// 我要加入
    
	/**
	 * 获取所有表
	 */
	private static ArrayList<DBTableBase> getAllDBTable() {
		// A fresh list is built on every call; its order is the order in which tables are created
		// and dropped.
		ArrayList<DBTableBase> list = new ArrayList<DBTableBase>();
		list.add(newsDBTable);
        list.add(articleDBTable);
        list.add(tabLawyerTable);
        list.add(recentlyTable);
        list.add(joinLawyerTable);
		list.add(allDbTable);
		list.add(cityDbTable);
		return list;
	}

	/**
	 * 创建所有表
	 */
	public static void createAllTable(SQLiteDatabase db) {
		for (DBTableBase dbTable : getAllDBTable()) {
			db.execSQL(dbTable.getTableCreateor());
		}
	}

	/**
	 * 删除所有表
	 */
	public static void deleteAllTable(SQLiteDatabase db) {
		for (DBTableBase dbTable : getAllDBTable()) {
			// IF EXISTS lets the drop succeed for a table that was never created, for example one
			// added to the list after the database first existed.
			String dropSql = "DROP TABLE IF EXISTS " + dbTable.getTableName();
			db.execSQL(dropSql);
		}
	}
}
