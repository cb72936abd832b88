/*
 * Gives the app one shared access object for the all-city table, built from the shared DBManager
 * and the table name held by DBTableManager.allDbTable. insertCity turns a CityBean into a row of
 * city_id, name, enName and sortLetters. queryCity reads every row back into CityBean objects
 * under those same column names. getCount and delect work on the table as a whole, returning its
 * row count or removing all rows. Each call asks DBManager for its own database handle.
 */
package com.syrono.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrono.bean.CityBean;
import com.syrono.model.dao.base.DBTableManager;

import java.util.ArrayList;

public class DBManagerAllCity {

    /** 此类唯一实例对象 */
    private static DBManagerAllCity cityDBManager;
    /** 数据库管理类实例对象 */
    private DBManager dbManager;
    /** 表名 */
    private String tableName;

    /**
     * 私有构造方法
     */
    private DBManagerAllCity(Context context) {
        dbManager = DBManager.getInstance(context);
        tableName = DBTableManager.allDbTable.getTableName();
    }

    /**
     * 获得此类实例对象
     *
     * @param context
     * @return DBManagerAllCity
     */
    public static DBManagerAllCity getInstance(Context context) {
        // The outer null check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each building an instance.
        if (cityDBManager == null) {
            synchronized (DBManagerAllCity.class) {
                if (cityDBManager == null) {
                    // Only the Context from the first call is used; contexts passed on later calls
                    // are ignored.
                    cityDBManager = new DBManagerAllCity(context);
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
        // A count(*) without grouping returns one row, so len takes the table's row count here,
        // e.g. 0 for an empty table.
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
        // Keys are the table's column names, and queryCity reads the row back under exactly these
        // names.
        values.put("city_id",city.getId());
        values.put("name", city.getCnName());
        values.put("enName", city.getEnName());
        values.put("sortLetters", city.getSortLetters());
        dbManager.insert(tableName, values);
    }

    /**
     * 删除所有数据
     */
    public void delect() {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        // No where clause, so every row is removed while the table itself remains.
        String sql = "delete from "+tableName;
        db.execSQL(sql);
    }

    /**
     * 查询城市数据
     *
     * @return 返回表数据的ArrayList
     */
    public ArrayList<CityBean> queryCity() {
        ArrayList<CityBean> list = new ArrayList<CityBean>();
        SQLiteDatabase database = dbManager.getReadableDatabase();
        String sql = "select " + " * " + " from " + tableName;
        Cursor cursor = database.rawQuery(sql, null);
        // On an empty table moveToFirst returns false, the loop is skipped, and an empty list is
        // returned rather than null.
        if (cursor.moveToFirst()) {
            do {
                CityBean entity = new CityBean();
                // Columns are looked up by name on each row, so their order in the table does not
                // affect the mapping.
                entity.setId(cursor.getInt(cursor.getColumnIndex("city_id")));
                entity.setCnName(cursor.getString(cursor.getColumnIndex("name")));
                entity.setEnName(cursor.getString(cursor.getColumnIndex("enName")));
                entity.setSortLetters(cursor.getString(cursor.getColumnIndex("sortLetters")));
                list.add(entity);
            } while (cursor.moveToNext());
            cursor.close();
            database.close();
        }
        return list;
    }

}
