/*
 * A process-wide singleton around DBHelp that hands out the database and does plain inserts for
 * the table managers.
 */
package com.syrono.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.syrono.model.dao.base.DBHelp;

/**
 * Shared access to the app database (DBHelp); the table managers go through it.
 */
public class DBManager {

	private static DBManager dbManager;
	private DBHelp dbHelp;

	private DBManager(Context context) {
		dbHelp = DBHelp.getInstance(context);
	}

	/**
	 * Created lazily under the class lock; only the first caller's context is used, and later
	 * contexts are ignored.
	 */
	public static synchronized DBManager getInstance(Context context) {
		if (dbManager == null) {
			dbManager = new DBManager(context);
		}
		return dbManager;
	}

	/**
	 * The open database; after a caller has closed it, the next call opens it again.
	 */
	public SQLiteDatabase getReadableDatabase() {
		// Returns the writable database even though the method is named for reading, so inserts
		// through the same handle work.
		return dbHelp.getWritableDatabase();
	}

	/**
	 * @return the new row id, or -1 on failure
	 */
	public long insert(String table, ContentValues values) {
		// The null column hack is null, so a ContentValues with no entries cannot be inserted and
		// yields -1.
		return getReadableDatabase().insert(table, null, values);
	}
}
