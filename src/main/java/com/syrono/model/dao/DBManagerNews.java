/*
 * Keeps news items in the table named by DBTableManager.newsDBTable, behind one shared instance
 * created from a Context. insertNews copies a NewsEntity's public fields into the news_id, title,
 * summary, list_image, big_image and url columns. queryNews reads one page of rows in ascending
 * news_id order and rebuilds NewsEntity objects through their six-argument constructor. getCount
 * returns the number of stored rows. Each method asks DBManager for its own database handle.
 */
package com.syrono.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrono.bean.NewsEntity;
import com.syrono.model.dao.base.DBTableManager;

import java.util.ArrayList;

public class DBManagerNews {

    /** 此类唯一实例对象 */
    private static DBManagerNews newsDBManager;
    /** 数据库管理类实例对象 */
    private DBManager dbManager;
    /** 表名 */
    private String tableName;

    /**
     * 私有构造方法
     */
    private DBManagerNews(Context context) {
        dbManager = DBManager.getInstance(context);
        tableName = DBTableManager.newsDBTable.getTableName();
    }

    /**
     * 获得此类实例对象
     *
     * @param context
     * @return DBManagerNews
     */
    public static DBManagerNews getInstance(Context context) {
        // Check, lock and check again, so the lock is taken only before the instance exists and
        // racing threads still end up sharing one instance.
        if (newsDBManager == null) {
            synchronized (DBManagerNews.class) {
                if (newsDBManager == null) {
                    newsDBManager = new DBManagerNews(context);
                }
            }
        }
        return newsDBManager;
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
        // count(*) returns one row, so len takes the table's row count.
        if (cursor.moveToFirst()) {
            len = cursor.getLong(0);
        }
        cursor.close();
        db.close();
        return len;
    }

    /**
     * 插入新闻详情
     *
     * @param news 新闻详情bean对象
     */
    public void insertNews(NewsEntity news) {
        ContentValues values = new ContentValues();
        // Values are read straight from the entity's fields, and the column names here are the
        // ones queryNews uses to read them back.
        values.put("news_id", news.id);
        values.put("title", news.title);
        values.put("summary",news.summary);
        values.put("list_image", news.list_image);
        values.put("big_image", news.big_image);
        values.put("url", news.url);
        dbManager.insert(tableName, values);
    }

    /**
     * 查询新闻数据
     *
     * @param count
     *            每页条数
     * @param offset
     *            偏移量
     * @return 返回表数据的ArrayList
     */
    public ArrayList<NewsEntity> queryNews(int count, int offset) {
        ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
        SQLiteDatabase database = dbManager.getReadableDatabase();
        // count and offset are appended as numbers: count 10 with offset 0 gives the first ten
        // rows by news_id, and offset 10 gives the next ten.
        String sql = "select " + " * " + " from "
                + tableName  + " order by news_id asc limit "
                + count + " offset " + offset;
        Cursor cursor = database.rawQuery(sql, null);
        // An empty page skips the loop and returns an empty list.
        if (cursor.moveToFirst()) {
            do {

                int newsID = cursor.getInt(cursor
                        .getColumnIndex("news_id"));
                String  title = cursor.getString(cursor
                        .getColumnIndex("title"));
                String summary = cursor.getString(cursor
                        .getColumnIndex("summary"));
                String list_image = cursor.getString(cursor
                        .getColumnIndex("list_image"));
                String big_image = cursor.getString(cursor
                        .getColumnIndex("big_image"));
                String url = cursor.getString(cursor
                        .getColumnIndex("url"));
                // The constructor takes the values in the order id, title, summary, list_image,
                // big_image, url, so the arguments here must keep that order.
                NewsEntity newsEntity = new NewsEntity(newsID,title,summary,list_image,big_image,url);
                newsList.add(newsEntity);
            } while (cursor.moveToNext());
            cursor.close();
            database.close();
        }
        return newsList;
    }

}
