/*
 * Opens the app database through SQLiteOpenHelper, which calls onCreate for a new file and
 * onUpgrade when the version passed in is higher than the stored one. The table statements come
 * from JokeListTable and ImageListTable.
 */
package com.veldelin.xiaohua.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the saved-jokes and saved-images tables; an upgrade drops and recreates them.
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(JokeListTable.getCreateTableString());
		db.execSQL(ImageListTable.getCreateTableString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every upgrade loses all saved rows, whatever oldVersion and newVersion are.
		db.execSQL(JokeListTable.getDeleteTableSQLString());
		db.execSQL(ImageListTable.getDeleteTableSQLString());
		// Reusing onCreate keeps the schema defined in one place.
		onCreate(db);
	}
}
