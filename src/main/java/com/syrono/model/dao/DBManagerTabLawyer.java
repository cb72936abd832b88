/*
 * Keeps a list of ArticleBean posts in the table named by DBTableManager.tabLawyerTable, behind
 * one shared instance created from a Context. insert copies thirteen bean properties into columns,
 * among them board names, icon, read and reply counts and picture names. query reads every row,
 * with no ordering or paging, and rebuilds beans through the matching setters. delect clears the
 * table and getCount returns the row count. Each method asks DBManager for its own database
 * handle.
 */
package com.syrono.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrono.bean.ArticleBean;
import com.syrono.model.dao.base.DBTableManager;

import java.util.ArrayList;

public class DBManagerTabLawyer {

    /** 此类唯一实例对象 */
    private static DBManagerTabLawyer tabLawyerDBManager;
    /** 数据库管理类实例对象 */
    private DBManager dbManager;
    /** 表名 */
    private String tableName;

    /**
     * 私有构造方法
     */
    private DBManagerTabLawyer(Context context) {
        dbManager = DBManager.getInstance(context);
        tableName = DBTableManager.tabLawyerTable.getTableName();
    }

    /**
     * 获得此类实例对象
     *
     * @param context
     * @return DBManagerTabLawyer
     */
    public static DBManagerTabLawyer getInstance(Context context) {
        // The lock is taken only while the instance is still null, and the repeated check inside
        // it keeps concurrent first callers from creating two instances.
        if (tabLawyerDBManager == null) {
            synchronized (DBManagerTabLawyer.class) {
                if (tabLawyerDBManager == null) {
                    tabLawyerDBManager = new DBManagerTabLawyer(context);
                }
            }
        }
        return tabLawyerDBManager;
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
        // count(*) always yields one row, so len becomes the number of stored posts.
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
        // Column names do not all follow the getters: BoardsName holds getBoardName, BoardsEngName
        // holds getBoardNameEn, readNum holds getReadingNum and relyNum holds getReplyNum, and
        // query reads them back under these same names.
        values.put("boardID", bean.getBoardId());
        values.put("groupID", bean.getGroupId());
        values.put("articleID", bean.getArticleId());
        values.put("author", bean.getWriter());
        values.put("title", bean.getTitle());
        values.put("BoardsName", bean.getBoardName());
        values.put("BoardsEngName", bean.getBoardNameEn());
        values.put("posttime", bean.getPostTime());
        values.put("boardicon", bean.getBoardIconUrl());
        values.put("readNum", bean.getReadingNum());
        values.put("relyNum", bean.getReplyNum());
        values.put("bigpicname", bean.getBigpicName());
        // The bean's id, newType and group-level data are not written, so beans read from this
        // table come back without them.
        values.put("picname", bean.getPicName());
        dbManager.insert(tableName, values);
    }

    /**
     * 删除所有数据
     */
    public void delect() {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        // Empties the table in one statement, leaving its schema in place.
        String sql = "delete from "+tableName;
        db.execSQL(sql);
    }

    /**
     * 查询帖子数据
     *
     * @return 返回表数据的ArrayList
     */
    public ArrayList<ArticleBean> query() {
        ArrayList<ArticleBean> list = new ArrayList<ArticleBean>();
        SQLiteDatabase database = dbManager.getReadableDatabase();

        // No order by clause, so the rows come back in whatever order the database returns them.
        String sql = "select * from " + tableName;

        Cursor cursor = database.rawQuery(sql, null);
        // With no stored rows, moveToFirst fails and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                ArticleBean bean = new ArticleBean();
                // Every column, including the read and reply counts, is read as a string to match
                // the bean's String setters.
                bean.setArticleId(cursor.getString(cursor.getColumnIndex("articleID")));
                bean.setGroupId(cursor.getString(cursor.getColumnIndex("groupID")));
                bean.setBoardId(cursor.getString(cursor.getColumnIndex("boardID")));
                bean.setWriter(cursor.getString(cursor.getColumnIndex("author")));
                bean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                bean.setBoardName(cursor.getString(cursor.getColumnIndex("BoardsName")));
                bean.setBoardNameEn(cursor.getString(cursor.getColumnIndex("BoardsEngName")));
                bean.setPostTime(cursor.getString(cursor.getColumnIndex("posttime")));
                bean.setBoardIconUrl(cursor.getString(cursor.getColumnIndex("boardicon")));
                bean.setReadingNum(cursor.getString(cursor.getColumnIndex("readNum")));
                bean.setReplyNum(cursor.getString(cursor.getColumnIndex("relyNum")));
                bean.setBigpicName(cursor.getString(cursor.getColumnIndex("bigpicname")));
                bean.setPicName(cursor.getString(cursor.getColumnIndex("picname")));
                list.add(bean);
            } while (cursor.moveToNext());
            cursor.close();
            database.close();
        }
        return list;
    }

}
