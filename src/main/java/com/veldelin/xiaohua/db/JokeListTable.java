/*
 * Stores Joke objects as rows of the jokelist SQLite table and reads them back, over an
 * SQLiteDatabase given to the constructor. The static methods only build the create and drop
 * statements through SqlHelper from the column constants, and the table must exist in that
 * database before any instance method runs. Rows are keyed on the joke id: insert reports success
 * as a boolean, delete and deleteAll return row counts, one query rebuilds every joke and the
 * other looks one up by id.
 */
package com.veldelin.xiaohua.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.veldelin.xiaohua.model.Joke;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JokeListTable {
    private static final String TAG = "JokeListTable";
    public static final String TABLE_NAME = "jokelist";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ID_TYPE = "integer PRIMARY KEY";
    public static final String COLUMN_TITLE = "_title";
    public static final String COLUMN_TITLE_TYPE = "text";
    public static final String COLUMN_AUTHOR = "_author";
    public static final String COLUMN_AUTHOR_TYPE = "text";
    public static final String COLUMN_DATE = "_date";
    public static final String COLUMN_DATE_TYPE = "text";
    public static final String COLUMN_TYPE = "_type";
    public static final String COLUMN_TYPE_TYPE = "text";
    public static final String COLUMN_TYPEID = "_typeid";
    public static final String COLUMN_TYPEID_TYPE = "integer";
    public static final String COLUMN_CONTENT = "_content";
    public static final String COLUMN_CONTENT_TYPE = "text";
    public static final String COLUMN_CONTENT_DETAIL = "_contentdetail";
    public static final String COLUMN_CONTENT_DETAIL_TYPE = "text";
    public static final String COLUMN_RENQI = "_renqi";
    public static final String COLUMN_RENQI_TYPE = "integer";

    private SQLiteDatabase mDBStore;

    public JokeListTable(SQLiteDatabase db) {
        mDBStore = db;
    }

    /**
     * 返回删除表的 sql 语句
     */
    public static String getDeleteTableSQLString() {
        return SqlHelper.formDeleteTableSqlString(JokeListTable.TABLE_NAME);
    }

    /**
     * 返回建表的 sql 语句
     */
    public static String getCreateTableString() {
        // Entries reach SqlHelper in HashMap iteration order, not in the order of the put calls.
        HashMap<String, String> columnNameAndType = new HashMap<String, String>();

        columnNameAndType.put(JokeListTable.COLUMN_ID, JokeListTable.COLUMN_ID_TYPE);
        columnNameAndType.put(JokeListTable.COLUMN_TITLE, JokeListTable.COLUMN_TITLE_TYPE);
        columnNameAndType.put(JokeListTable.COLUMN_AUTHOR, JokeListTable.COLUMN_AUTHOR_TYPE);
        columnNameAndType.put(JokeListTable.COLUMN_DATE, JokeListTable.COLUMN_DATE_TYPE);
        columnNameAndType.put(JokeListTable.COLUMN_TYPE, JokeListTable.COLUMN_TYPE_TYPE);
        columnNameAndType.put(JokeListTable.COLUMN_TYPEID, JokeListTable.COLUMN_TYPEID_TYPE);
        columnNameAndType.put(JokeListTable.COLUMN_CONTENT, JokeListTable.COLUMN_CONTENT_TYPE);
        columnNameAndType.put(JokeListTable.COLUMN_CONTENT_DETAIL, JokeListTable.COLUMN_CONTENT_DETAIL_TYPE);
        columnNameAndType.put(JokeListTable.COLUMN_RENQI, JokeListTable.COLUMN_RENQI_TYPE);

        return SqlHelper.formCreateTableSqlString(
                JokeListTable.TABLE_NAME, columnNameAndType);
    }

    /**
     * Returns true only when a new row was written; a null joke, a duplicate id or -1 from the
     * insert leaves it false.
     */
    public boolean insert(Joke joke) {
        boolean retValue = false;

        if (joke != null) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_ID, joke.id);
            values.put(COLUMN_TITLE, joke.title);
            values.put(COLUMN_AUTHOR, joke.author);
            values.put(COLUMN_DATE, joke.date);
            values.put(COLUMN_TYPE, joke.type);
            values.put(COLUMN_TYPEID, joke.typeID);
            values.put(COLUMN_CONTENT, joke.content);
            // The popularity field is stored in the _renqi column and read back as the last
            // constructor argument in both queries.
            values.put(COLUMN_RENQI, joke.popularity);
            // A missing detail is replaced by the content, and the passed joke itself is changed,
            // so the caller sees contentDetail filled in afterwards.
            if (null == joke.contentDetail)
                joke.contentDetail = joke.content;
            values.put(COLUMN_CONTENT_DETAIL, joke.contentDetail);

            try {
                // COLUMN_AUTHOR serves only as the null-column hack for an empty values set, which
                // cannot occur since all nine columns are put; a duplicate _id throws
                // SQLiteConstraintException rather than returning -1.
                long row = mDBStore.insertOrThrow(TABLE_NAME, COLUMN_AUTHOR, values);
                if (-1 == row)
                    Log.e(TAG, "Insert a new joke failed! id = " + joke.id);
                else
                    retValue = true;
            } catch (SQLiteConstraintException siex) {
                // The constraint failure is printed and swallowed, and the existing row with that
                // id stays as it was.
                siex.printStackTrace();
            }
        }

        return retValue;
    }

    public int delete(Joke joke) {
        if (joke != null) {
            // Removes the row whose _id equals the joke id, returning 1 if it existed and 0
            // otherwise; a null joke also returns 0.
            return mDBStore.delete(TABLE_NAME, COLUMN_ID + "=" + joke.id, null);
        } else {
            return 0;
        }
    }

    public int deleteAll() {
        // A null where clause deletes every row, and the return value is the number removed.
        return mDBStore.delete(TABLE_NAME, null, null);
    }

    public List<Joke> query() {
        List<Joke> jokes = new ArrayList<Joke> ();

        Cursor mCursor = null;
        try {
            // Reads the whole table; an empty table makes moveToFirst fail and yields an empty
            // list.
            mCursor = mDBStore.rawQuery("SELECT * FROM " + TABLE_NAME + ";", null);

            if(null != mCursor ) {
                if(!mCursor.moveToFirst()) {
                    Log.i(TAG, "cursor is null");
                } else {
                    int indexID = mCursor.getColumnIndex(COLUMN_ID);
                    int indexTitle = mCursor.getColumnIndex(COLUMN_TITLE);
                    int indexAuthor = mCursor.getColumnIndex(COLUMN_AUTHOR);
                    int indexDate = mCursor.getColumnIndex(COLUMN_DATE);
                    int indexType = mCursor.getColumnIndex(COLUMN_TYPE);
                    int indexTypeID = mCursor.getColumnIndex(COLUMN_TYPEID);
                    int indexJokeContent = mCursor.getColumnIndex(COLUMN_CONTENT);
                    int indexRenqi = mCursor.getColumnIndex(COLUMN_RENQI);
                    int indexContentDetail = mCursor.getColumnIndex(COLUMN_CONTENT_DETAIL);

                    do {
                        int id = mCursor.getInt(indexID);
                        String title = mCursor.getString(indexTitle);
                        String author = mCursor.getString(indexAuthor);
                        String date = mCursor.getString(indexDate);
                        String jokeType = mCursor.getString(indexType);
                        int typeid = mCursor.getInt(indexTypeID);
                        String jokeContent = mCursor.getString(indexJokeContent);
                        String contentDetail = mCursor.getString(indexContentDetail);
                        int renqi = mCursor.getInt(indexRenqi);

                        // The two zeros are fixed values, since the table has no columns for them;
                        // the detail text is assigned after construction rather than passed in.
                        Joke joke = new Joke(id, title, author, date, jokeType, typeid, jokeContent, 0, 0, renqi);
                        joke.contentDetail = contentDetail;
                        // Inserting at index 0 reverses cursor order, so rows read as ids 5, 7, 9
                        // come back as 9, 7, 5.
                        jokes.add(0, joke);
                    } while(mCursor.moveToNext());
                }
            }
         } catch (Exception e) {
             // An exception part-way returns the jokes gathered so far.
             e.printStackTrace();
         } finally {
            if (null != mCursor) {
                mCursor.close();
                mCursor = null;
            }
        }

        return jokes;
    }

    /**
     * Returns the joke with this primary key, or null when no row matches or reading fails.
     */
    public Joke query(int jokeID) {
        Joke joke = null;

        Cursor mCursor = null;
        try {
            mCursor = mDBStore.rawQuery("SELECT * FROM " + TABLE_NAME
                    + " WHERE " + COLUMN_ID + "=" + jokeID + ";", null);

            if(null != mCursor ) {
                if(!mCursor.moveToFirst()) {
                    Log.i(TAG, "cursor is null");
                } else {
                    int indexID = mCursor.getColumnIndex(COLUMN_ID);
                    int indexTitle = mCursor.getColumnIndex(COLUMN_TITLE);
                    int indexAuthor = mCursor.getColumnIndex(COLUMN_AUTHOR);
                    int indexDate = mCursor.getColumnIndex(COLUMN_DATE);
                    int indexType = mCursor.getColumnIndex(COLUMN_TYPE);
                    int indexTypeID = mCursor.getColumnIndex(COLUMN_TYPEID);
                    int indexJokeContent = mCursor.getColumnIndex(COLUMN_CONTENT);
                    int indexRenqi = mCursor.getColumnIndex(COLUMN_RENQI);
                    int indexContentDetail = mCursor.getColumnIndex(COLUMN_CONTENT_DETAIL);


                    // Only the first row is read; since _id is the primary key at most one row can
                    // match.
                    int id = mCursor.getInt(indexID);
                    String title = mCursor.getString(indexTitle);
                    String author = mCursor.getString(indexAuthor);
                    String date = mCursor.getString(indexDate);
                    String jokeType = mCursor.getString(indexType);
                    int typeid = mCursor.getInt(indexTypeID);
                    String jokeContent = mCursor.getString(indexJokeContent);
                    String contentDetail = mCursor.getString(indexContentDetail);
                    int renqi = mCursor.getInt(indexRenqi);

                    joke = new Joke(id, title, author, date, jokeType, typeid, jokeContent, 0, 0, renqi);
                    joke.contentDetail = contentDetail;
                }
            }
         } catch (Exception e) {
             e.printStackTrace();
         } finally {
            if (null != mCursor) {
                // The cursor is released on every path, including after an exception.
                mCursor.close();
                mCursor = null;
            }
        }

        return joke;
    }
}
