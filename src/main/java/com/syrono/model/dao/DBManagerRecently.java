/*
 * Records recently viewed items in the table named by DBTableManager.recentlyTable, through one
 * shared instance built from a Context. insert writes a RecentlyBean's public fields as one row.
 * queryRecently returns a page of rows, highest _ID first. Rows can be removed singly by their
 * board, group and article ids through delectItem, or all at once through delect. getCount returns
 * the row count.
 */
package com.syrono.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrono.bean.RecentlyBean;
import com.syrono.model.dao.base.DBTableManager;

import java.util.ArrayList;

public class DBManagerRecently {

	/** 此类唯一实例对象 */
	private static DBManagerRecently recentlyDBManager;
	/** 数据库管理类实例对象 */
	private DBManager dbManager;
	/** 表名 */
	private String tableName;

	/**
	 * 私有构造方法
	 */
	private DBManagerRecently(Context context) {
		dbManager = DBManager.getInstance(context);
		tableName = DBTableManager.recentlyTable.getTableName();
	}

	/**
	 * 获得此类实例对象
	 *
	 * @param context
	 * @return DBManagerRecently
	 */
	public static DBManagerRecently getInstance(Context context) {
		// The outer test avoids locking after the instance is built; the inner test prevents a
		// second instance when two threads both find it null.
		if (recentlyDBManager == null) {
			synchronized (DBManagerRecently.class) {
				if (recentlyDBManager == null) {
					recentlyDBManager = new DBManagerRecently(context);
				}
			}
		}
		return recentlyDBManager;
	}

	/**
	 * 获取数据表总条数
	 *
	 * @return 总条数
	 */
	public long getCount() {
		String sql = "select count(*) from " + tableName;
		SQLiteDatabase db = dbManager.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		long len = 0;
		// A count(*) query yields one row, so len takes the total number of rows.
		if (cursor.moveToFirst()) {
			len = cursor.getLong(0);
		}
		cursor.close();
		db.close();
		return len;
	}

	/**
	 * 插入浏览详情
	 *
	 * @param entity 浏览详情bean对象
	 */
	public void insert(RecentlyBean entity) {
		ContentValues values = new ContentValues();
		// Each column is filled from the bean field of the matching name, except board_name, which
		// comes from boardName.
		values.put("board_id", entity.board_id);
		values.put("article_id", entity.article_id);
		values.put("group_id", entity.group_id);
		values.put("syronoFlag", entity.syronoFlag);
		values.put("time", entity.time);
		values.put("title", entity.title);
		values.put("source", entity.source);
		values.put("type", entity.type);
		values.put("board_name", entity.boardName);
		dbManager.insert(tableName, values);
	}

	/**
	 * 删除所有数据
	 */
	public void delect() {
		SQLiteDatabase db = dbManager.getReadableDatabase();
		// Clears the entire table, not a single item.
		String sql = "delete from "+tableName;
		db.execSQL(sql);
	}

	/**
	 * 删除单条数据
	 *
	 */
	public void delectItem(int boardId,int groupId,int articleId) {
		SQLiteDatabase db = dbManager.getReadableDatabase();
		// The three ids are appended as bare numbers: boardId 3, groupId 5 and articleId 7 give
		// "where board_id=3 and group_id=5 and article_id=7", removing every row that matches all
		// three.
		String sql = "delete from "+tableName
				+ " where board_id="+boardId
				+" and group_id="+groupId
				+" and article_id="+articleId;
		db.execSQL(sql);
	}

	/**
	 * 查询浏览记录数据
	 *
	 */
	public ArrayList<RecentlyBean> queryRecently(int count, int offset) {
		ArrayList<RecentlyBean> list = new ArrayList<RecentlyBean>();
		SQLiteDatabase database = dbManager.getReadableDatabase();
		// Sorting by _ID descending puts the highest _ID first; count 20 with offset 0 gives the
		// twenty highest _ID values.
		String sql = "select " + " * " + " from "
				+ tableName  + " order by _ID desc limit "
				+ count + " offset " + offset;
		Cursor cursor = database.rawQuery(sql, null);
		// If the page is empty, the loop is skipped and the list comes back empty.
		if (cursor.moveToFirst()) {
			do {
				RecentlyBean entity = new RecentlyBean();
				// All fields are read back as strings, including the three ids that delectItem
				// matches as integers.
				entity.board_id = cursor.getString(cursor.getColumnIndex("board_id"));
				entity.group_id = cursor.getString(cursor.getColumnIndex("group_id"));
				entity.article_id = cursor.getString(cursor.getColumnIndex("article_id"));
				entity.title = cursor.getString(cursor.getColumnIndex("title"));
				entity.time = cursor.getString(cursor.getColumnIndex("time"));
				entity.source = cursor.getString(cursor.getColumnIndex("source"));
				// syronoFlag, type and board_name are read back under the same names used in
				// insert.
				entity.syronoFlag = cursor.getString(cursor.getColumnIndex("syronoFlag"));
				entity.type = cursor.getString(cursor.getColumnIndex("type"));
				entity.boardName = cursor.getString(cursor.getColumnIndex("board_name"));
				list.add(entity);

			} while (cursor.moveToNext());
			cursor.close();
			database.close();
		}
		return list;
	}
}
