/*
 * Keeps User profiles in a local SQLite table named "user", keyed by user_id, with eleven text
 * columns. Each static method opens its own SQLiteHelper, runs one statement and closes the
 * helper, so no connection is shared between calls. insert writes the columns by name. getUser and
 * getOldUser read them back by position 0 to 10, so the column order in TABLE_CREATE and the order
 * of the setter calls must stay in step. getOldUser reports whether a stored row matches a user
 * exactly, and deleteUser removes a row by id.
 */
package com.syrono.chat.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.syrono.chat.entity.User;

public class UserDao {
    public static final String TABLE_NAME = "user";

    /**
     * The positional getString(0..10) reads in both readers depend on this column order. Adding or
     * reordering a column means changing those reads too.
     */
    public static final String TABLE_CREATE = "CREATE TABLE " + "[" + TABLE_NAME + "]" +
            " ([user_id] TEXT  NULL PRIMARY KEY," +
            "[user_name] TEXT  NULL," +
            "[avatar] TEXT  NULL," +
            "[sex] TEXT  NULL," +
            "[age] TEXT  NULL," +
            "[height] TEXT  NULL," +
            "[degree] TEXT  NULL," +
            "[content] TEXT  NULL," +
            "[resident_country] TEXT  NULL," +
            "[resident_state] TEXT  NULL," +
            "[income] TEXT  NULL" +
            ")";

    /**
     * user_name holds the login id and avatar holds the small head picture URL, which mirrors the
     * setters in getUser so a stored user reads back the same. SQLiteDatabase.insert returns -1 on
     * a constraint conflict instead of throwing, so an existing row with the same user_id is left
     * unchanged.
     */
    public static void insert(User u) {
        ContentValues values = new ContentValues();
        values.put("user_id", u.getUser_id());
        values.put("user_name", u.getLogin_id());
        values.put("avatar", u.getHead_pic_small_url());
        values.put("sex", u.getGender());
        values.put("age", u.getAge());
        values.put("height", u.getHeight());
        values.put("degree", u.getDegree());
        values.put("content", u.getContent());
        values.put("resident_country", u.getResident_country());
        values.put("resident_state", u.getResident_state());
        values.put("income", u.getIncome());

        SQLiteHelper helper = new SQLiteHelper();
        helper.getWritableDatabase().insert(TABLE_NAME, null, values);
        helper.close();
    }

    public static User getUser(String user_id) {
        User u = null;
        SQLiteHelper helper = new SQLiteHelper();
        Cursor c = helper.getWritableDatabase().rawQuery("select * from user where user_id=?", new String[]{user_id});

        // user_id is the primary key, so at most one row matches. When none matches, u stays null
        // and null is returned.
        while (c.moveToNext()) {
            u = new User();

            u.setUser_id(c.getString(0));
            u.setLogin_id(c.getString(1));
            u.setHead_pic_small_url(c.getString(2));
            u.setGender(c.getString(3));
            u.setAge(c.getString(4));
            u.setHeight(c.getString(5));
            u.setDegree(c.getString(6));
            u.setContent(c.getString(7));
            u.setResident_country(c.getString(8));
            u.setResident_state(c.getString(9));
            u.setIncome(c.getString(10));
        }

        // The cursor is closed before the helper that owns its database.
        c.close();
        helper.close();
        return u;
    }

    /**
     * Returns the stored row only when all eleven columns equal the given user's fields, and null
     * if any one differs. rawQuery rejects null bind arguments, so a null field is bound as "" and
     * compared with the stored value read as "" when NULL.
     */
    public static User getOldUser(User user) {
        User u = null;
        SQLiteHelper helper = new SQLiteHelper();
        // The order of the array must match the order of the eleven placeholders in the query
        // below. For example, a user with id "42" and a null income binds "" last, which matches a
        // stored NULL or a stored "".
        String[] args = new String[]{user.getUser_id(), user.getLogin_id(), user.getHead_pic_small_url(), user.getGender(), user.getAge(), user.getHeight(), user.getDegree(), user.getContent(), user.getResident_country(), user.getResident_state(), user.getIncome()};
        for (int i = 0; i < args.length; i++) {
            args[i] = args[i] == null ? "" : args[i];
        }
        Cursor c = helper.getWritableDatabase().rawQuery("select * from user where user_id=? and ifnull(user_name,'')=? and ifnull(avatar,'')=? and ifnull(sex,'')=? and ifnull(age,'')=? and ifnull(height,'')=? and ifnull(degree,'')=? and ifnull(content,'')=? and ifnull(resident_country,'')=? and ifnull(resident_state,'')=? and ifnull(income,'')=?", args);

        while (c.moveToNext()) {
            u = new User();

            u.setUser_id(c.getString(0));
            u.setLogin_id(c.getString(1));
            u.setHead_pic_small_url(c.getString(2));
            u.setGender(c.getString(3));
            u.setAge(c.getString(4));
            u.setHeight(c.getString(5));
            u.setDegree(c.getString(6));
            u.setContent(c.getString(7));
            u.setResident_country(c.getString(8));
            u.setResident_state(c.getString(9));
            u.setIncome(c.getString(10));
        }

        c.close();
        helper.close();
        return u;
    }

    /**
     * Deleting an id that is not stored changes nothing and raises no error.
     */
    public static void deleteUser(String user_id) {
        SQLiteHelper helper = new SQLiteHelper();
        helper.getWritableDatabase().delete(TABLE_NAME, "user_id = ?", new String[]{user_id});
        helper.close();
    }

}
