/*
 * Stores and pages article rows through one shared instance that holds the DBManager and the table
 * name from DBTableManager.articleDBTable. insert maps an ArticleBean to the columns id, boardID,
 * title, groupID, articleID, newType, postTime and author. query reads a page of rows in ascending
 * id order and rebuilds beans from those columns. getCount returns the number of rows. Each method
 * asks DBManager for its own database handle.
 */
package com.syrono.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syrono.bean.ArticleBean;
import com.syrono.model.dao.base.DBTableManager;

import java.util.ArrayList;

public class DBManagerArticle {

	/** 此类唯一实例对象 */
	private static DBManagerArticle articleDBManager;
	/** 数据库管理类实例对象 */
	private DBManager dbManager;
	/** 表名 */
	private String tableName;

	/**
	 * 私有构造方法
	 */
	private DBManagerArticle(Context context) {
		dbManager = DBManager.getInstance(context);
		tableName = DBTableManager.articleDBTable.getTableName();
	}

	/**
	 * 获得此类实例对象
	 *
	 * @param context
	 * @return DBManagerArticle
	 */
	public static DBManagerArticle getInstance(Context context) {
		// The unlocked check avoids synchronizing after creation; the locked re-check keeps two
		// racing first callers from creating two instances.
		if (articleDBManager == null) {
			synchronized (DBManagerArticle.class) {
				if (articleDBManager == null) {
					articleDBManager = new DBManagerArticle(context);
				}
			}
		}
		return articleDBManager;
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
		// count(*) yields a single row, so len ends up as the row count.
		if (cursor.moveToFirst()) {
			len = cursor.getLong(0);
		}
		cursor.close();
		db.close();
		return len;
	}

	/**
	 * 插入帖子详情
	 *
	 * @param bean 帖子详情bean对象
	 */
	public void insert(ArticleBean bean) {
		ContentValues values = new ContentValues();
		// id is taken from the bean's field directly, while the other values come through getters.
		values.put("id", bean.id);
		values.put("boardID", bean.getBoardId());//ArticleID（帖子ID）GroupID（主贴ID）BoardID（版面ID）
		values.put("title", bean.getTitle());
		values.put("groupID", bean.getGroupId());
		values.put("articleID", bean.getArticleId());
		values.put("newType", bean.getNewType());
		values.put("postTime", bean.getPostTime());
		values.put("author", bean.getWriter());
		dbManager.insert(tableName, values);
	}
	
	/**
	 * Selects the given column expression from the table, logs whether the cursor is null, closes
	 * both handles and returns 1 whatever the query found.
	 */
	public long query1(String title)
	{
		SQLiteDatabase database = dbManager.getReadableDatabase();
		String sql = "select " + title +" from "+ tableName;
		Cursor cursor = database.rawQuery(sql, null);
		Log.e("error", (cursor==null)+"");
		cursor.close();
		database.close();
		return 1;
	}

	/**
	 * 查询帖子数据
	 *
	 * @param count
	 *            每页条数
	 * @param offset
	 *            偏移量
	 * @return 返回表数据的ArrayList
	 */
	public ArrayList<ArticleBean> query(int count, int offset) {
		ArrayList<ArticleBean> list = new ArrayList<ArticleBean>();
		SQLiteDatabase database = dbManager.getReadableDatabase();
		// count and offset are appended as numbers; e.g. count 10, offset 20 returns the 21st to
		// 30th rows by ascending id.
		String sql = "select * from "
				+ tableName+ " order by id asc limit "+ count + " offset " + offset;
		Cursor cursor = database.rawQuery(sql, null);
		// An empty page makes moveToFirst false, so an empty list is returned.
		if (cursor.moveToFirst()) {
			do {

				cursor.getInt(cursor.getColumnIndex("id"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String groupId = cursor.getString(cursor.getColumnIndex("groupID"));
				String boardId = cursor.getString(cursor.getColumnIndex("boardID"));
				String articleId = cursor.getString(cursor.getColumnIndex("articleID"));
				String writer = cursor.getString(cursor.getColumnIndex("author"));
				String newType = cursor.getString(cursor.getColumnIndex("newType"));
				String postTime = cursor.getString(cursor.getColumnIndex("postTime"));
				// Each bean is built from the column values read above, with author going to the
				// writer property.
				ArticleBean entity = new ArticleBean();
				entity.setArticleId(articleId);
				entity.setBoardId(boardId);
				entity.setGroupId(groupId);
				entity.setWriter(writer);
				entity.setTitle(title);
				entity.setNewType(newType);
				entity.setPostTime(postTime);
				list.add(entity);

			} while (cursor.moveToNext());
			cursor.close();
			database.close();
		}
		return list;
	}


}
