/*
 * Opens one writable database file named by mDBName at version 1 through DBHelper when
 * constructed, and keeps that single SQLiteDatabase for getDatabase to hand out until close is
 * called.
 */
package com.veldelin.xiaohua.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class JokeDB {
    public static String mDBName = "laifujoke.db";
    private int mDBVersion = 1;
    private Context mContext = null;
    private DBHelper mDBHelper = null;
    private SQLiteDatabase mDB = null;

    public JokeDB(Context context) {
        mContext = context;
        createDatabase(mContext);
    }

    private void createDatabase(Context context) {
        if (mDBHelper == null) {
            mDBHelper = new DBHelper(context, mDBName, null, mDBVersion);
        }

        if (mDB == null && mDBHelper != null) {
            mDB = mDBHelper.getWritableDatabase();
        }
    }

    public SQLiteDatabase getDatabase() {
        return mDB;
    }

    public void close() {
        // The field keeps the closed handle and nothing here reopens it.
        mDB.close();
    }
}
