/*
 * Opens the app's SQLite database through a lazily created singleton helper. On first creation it
 * builds every table through DBTableManager. When the database version rises, it drops and
 * rebuilds all of them, so stored rows are lost on upgrade.
 */
package com.syrono.model.dao.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelp extends SQLiteOpenHelper {

	static final String DB_NAME = "syrono9.db";
	private static DBHelp dbHelp = null;
	/**
	 * Raising this value triggers onUpgrade, which deletes and recreates every table.
	 */
	static final int DB_VERSION = 1;// DB版本号

	public static DBHelp getInstance(Context context) {
		if (DBHelp.dbHelp == null) {
			synchronized (DBHelp.class) {
				if (DBHelp.dbHelp == null) {
					DBHelp.dbHelp = new DBHelp(context);
				}
			}
		}
		return DBHelp.dbHelp;
	}

	private DBHelp(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DBTableManager.createAllTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < newVersion) {
			DBTableManager.deleteAllTable(db);
			DBTableManager.createAllTable(db);
		}
	}

}
