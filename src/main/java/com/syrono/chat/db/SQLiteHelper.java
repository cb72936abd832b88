package com.syrono.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syrono.manager.MyApplication;

public class SQLiteHelper extends SQLiteOpenHelper {
    private static final int DBVERSON = 1;

    public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * All DAOs use this constructor: the application context, database file jiaoyou and version
     * DBVERSON.
     */
    public SQLiteHelper() {
        super(MyApplication.getInstance(), "jiaoyou", null, SQLiteHelper.DBVERSON);
    }

    /**
     * Runs once, when the file is first created. The index must follow its table. The user table
     * is the one query() joins on user_id.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(MsgDao.TABLE_CREATE);
        db.execSQL(ChatUserListDao.TABLE_CREATE);
        db.execSQL(ChatUserListDao.INDEX_CREATE);
        db.execSQL("CREATE TABLE [user] ([user_id] TEXT  NULL PRIMARY KEY,[user_name] TEXT  NULL,[avatar] TEXT  NULL,[sex] TEXT  NULL,[age] TEXT  NULL,[height] TEXT  NULL,[degree] TEXT  NULL,[content] TEXT  NULL,[resident_country] TEXT  NULL,[resident_state] TEXT  NULL,[income] TEXT  NULL)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
