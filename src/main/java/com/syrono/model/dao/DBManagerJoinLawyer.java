/*
 * Caches lawyer records as User objects in the table named by DBTableManager.joinLawyerTable,
 * through one shared instance created from a Context. insert copies fifteen User properties into
 * columns and logs the city and the value DBManager.insert returns. query returns either every row
 * or only the rows whose city column equals the given name, and rebuilds a User from the same
 * fifteen columns. Several column names differ from the bean's property names, and insert and
 * query share one mapping between them. getCount and delect act on the whole table.
 */
package com.syrono.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syrono.chat.entity.User;
import com.syrono.model.dao.base.DBTableManager;

import java.util.ArrayList;

public class DBManagerJoinLawyer {

    /** 此类唯一实例对象 */
    private static DBManagerJoinLawyer joinLawyerDBManager;
    /** 数据库管理类实例对象 */
    private DBManager dbManager;
    /** 表名 */
    private String tableName;

    /**
     * 私有构造方法
     */
    private DBManagerJoinLawyer(Context context) {
        dbManager = DBManager.getInstance(context);
        tableName = DBTableManager.joinLawyerTable.getTableName();
    }

    /**
     * 获得此类实例对象
     *
     * @param context
     * @return DBManagerJoinLawyer
     */
    public  static DBManagerJoinLawyer getInstance(Context context) {
        // The first null test skips the lock after creation; the second, inside the lock, keeps
        // two threads that both passed the first test from each constructing an instance.
        if (joinLawyerDBManager == null) {
            synchronized (DBManagerJoinLawyer.class) {
                if (joinLawyerDBManager == null) {
                    joinLawyerDBManager = new DBManagerJoinLawyer(context);
                }
            }
        }
        return joinLawyerDBManager;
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
        // count(*) gives a single row, so len is the table's row count.
        if (cursor.moveToFirst()) {
            len = cursor.getLong(0);
        }
        cursor.close();
        db.close();
        return len;
    }

    /**
     * 插入律师信息
     *
     * @param bean 律师信息bean对象
     */
    public void insert(User bean) {
        ContentValues values = new ContentValues();
        // The mapping is not name for name: img holds the icon URL, sort holds the sort letters
        // and creator holds the user id, and query reverses exactly these pairs.
        values.put("lawyer_id", bean.getLaywerId());
        values.put("lawyer_name", bean.getLawName());
        values.put("business", bean.getBusiness());
        values.put("city", bean.getCity());
        Log.i("tableFile", "--->tableFile.City:" + bean.getCity());
        values.put("country", bean.getCountry());
        values.put("description", bean.getDescription());
        values.put("identity_flag", bean.getIdentity_flag());
        values.put("img", bean.getLawIconUrl());
        values.put("office", bean.getOffice());
        values.put("state", bean.getState());
        values.put("street", bean.getStreet());
        values.put("telephone", bean.getTelephone());
        values.put("visit_num", bean.getVisit_num());
        values.put("sort", bean.getSortLetters());
        values.put("creator", bean.getUser_id());
        // The value DBManager.insert returns is only logged, and insert itself returns nothing to
        // the caller.
        long insertnum =  dbManager.insert(tableName, values);
        Log.e("msg", "insertnum"+insertnum);
        Log.e("msg", "country"+bean.getCity());
    }

    /**
     * 删除所有数据
     */
    public void delect() {
        // Removes every row in one statement.
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String sql = "delete from "+tableName;
        db.execSQL(sql);
    }

    /**
     * 查询律师数据
     *
     * @param city
     *            城市名
     * @return 返回表数据的ArrayList
     */
    public ArrayList<User> query(String city) {
        ArrayList<User> list = new ArrayList<User>();
        SQLiteDatabase database = dbManager.getReadableDatabase();
        String sql;
        String[] selectionArgs = null;
        // 未选择具体城市时查询全部
        if(city.equals("按地区选择")){
            sql = "select * from " + tableName;
        }else {
            // The city is bound to the ? placeholder through selectionArgs. For example, a city of
            // Boston gives only the rows whose city column is exactly Boston.
            sql = "select * from "+ tableName + " where city = ?";
            selectionArgs = new String[]{city};
        }
        Log.e("msg","sql--------->"+sql);
        // selectionArgs stays null on the unfiltered path, because that SQL has no placeholder to
        // fill.
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        Log.e("msg","cursor"+cursor.getCount()+"");
        // When no rows match, moveToFirst is false and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                User bean = new User();
                bean.setBusiness(cursor.getString(cursor.getColumnIndex("business")));
                bean.setCity(cursor.getString(cursor.getColumnIndex("city")));
                bean.setCountry(cursor.getString(cursor.getColumnIndex("country")));
                bean.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                bean.setIdentity_flag(cursor.getString(cursor.getColumnIndex("identity_flag")));
                bean.setLawIconUrl(cursor.getString(cursor.getColumnIndex("img")));
                bean.setLawName(cursor.getString(cursor.getColumnIndex("lawyer_name")));
                // lawyer_id is read as an int while every other column is read as a string,
                // matching how setLaywerId and the other setters are called.
                bean.setLaywerId(cursor.getInt(cursor.getColumnIndex("lawyer_id")));
                bean.setOffice(cursor.getString(cursor.getColumnIndex("office")));
                bean.setSortLetters(cursor.getString(cursor.getColumnIndex("sort")));
                bean.setState(cursor.getString(cursor.getColumnIndex("state")));
                bean.setStreet(cursor.getString(cursor.getColumnIndex("street")));
                bean.setTelephone(cursor.getString(cursor.getColumnIndex("telephone")));
                bean.setVisit_num(cursor.getString(cursor.getColumnIndex("visit_num")));
                bean.setUser_id(cursor.getString(cursor.getColumnIndex("creator")));
                list.add(bean);
            } while (cursor.moveToNext());
            cursor.close();
            database.close();
        }
        return list;
    }

}
