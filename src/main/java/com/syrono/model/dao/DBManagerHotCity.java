/*
 * Keeps the hot-city table behind one shared instance that holds the DBManager and the table name
 * from DBTableManager.cityDbTable. insertCity writes a CityBean's id, Chinese name and English
 * name as the city_id, name and enName columns. queryCity reads every row back into CityBean
 * objects using those names, without sortLetters. getCount returns the row count and delect
 * removes all rows.
 */
package com.syrono.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrono.bean.CityBean;
import com.syrono.model.dao.base.DBTableManager;

import java.util.ArrayList;

public class DBManagerHotCity {

    /** 此类唯一实例对象 */
    private static DBManagerHotCity cityDBManager;
    /** 数据库管理类实例对象 */
    private DBManager dbManager;
    /** 表名 */
    private String tableName;

    /**
     * 私有构造方法
     */
    private DBManagerHotCity(Context context) {
        dbManager = DBManager.getInstance(context);
        // This is cityDbTable, a different table from the allDbTable used by DBManagerAllCity,
        // although both hold CityBean rows.
        tableName = DBTableManager.cityDbTable.getTableName();
    }

    /**
     * 获得此类实例对象
     *
     * @param context
     * @return DBManagerHotCity
     */
    public static DBManagerHotCity getInstance(Context context) {
        // Double check around the class lock: the first check avoids locking on later calls, the
        // second stops a duplicate instance when two threads race.
        if (cityDBManager == null) {
            synchronized (DBManagerHotCity.class) {
                if (cityDBManager == null) {
                    cityDBManager = new DBManagerHotCity(context);
                }
            }
        }
        return cityDBManager;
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
        // count(*) returns exactly one row, so len becomes the table's row count.
        if (cursor.moveToFirst()) {
            len = cursor.getLong(0);
        }
        cursor.close();
        db.close();
        return len;
    }

    /**
     * 插入城市详情
     *
     * @param city 城市bean对象
     */
    public void insertCity(CityBean city) {
        ContentValues values = new ContentValues();
        // Only three columns are written, so any sort letters set on the bean are not stored in
        // this table.
        values.put("city_id",city.getId());
        values.put("name", city.getCnName());
        values.put("enName", city.getEnName());
        dbManager.insert(tableName, values);
    }

    /**
     * 删除所有数据
     */
    public void delect() {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        // Deletes every row; the table definition is kept.
        String sql = "delete from "+tableName;
        db.execSQL(sql);
    }

    /**
     * 查询热门城市数据
     *
     * @return 返回表数据的ArrayList
     */
    public ArrayList<CityBean> queryCity() {
        ArrayList<CityBean> list = new ArrayList<CityBean>();
        SQLiteDatabase database = dbManager.getReadableDatabase();
        String sql = "select " + " * " + " from " + tableName;
        Cursor cursor = database.rawQuery(sql, null);
        // With no rows, the loop is skipped and the returned list is empty.
        if (cursor.moveToFirst()) {
            do {

                CityBean entity = new CityBean();
                // The same three column names used in insertCity map back onto the bean's id,
                // Chinese name and English name.
                entity.setId(cursor.getInt(cursor.getColumnIndex("city_id")));
                entity.setCnName(cursor.getString(cursor.getColumnIndex("name")));
                entity.setEnName(cursor.getString(cursor.getColumnIndex("enName")));
                list.add(entity);
            } while (cursor.moveToNext());
            cursor.close();
            database.close();
        }
        return list;
    }

}
