/*
 * Maps Picture objects to rows of the imagelist SQLite table and back, over an SQLiteDatabase
 * given to the constructor. The static methods only build the create and drop statements through
 * SqlHelper from the column constants, and the table must already exist in the held database
 * before insert, delete or query runs. Rows are keyed on the picture id, and queries select them
 * by type id.
 */
package com.veldelin.xiaohua.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.veldelin.xiaohua.model.Picture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageListTable {
    private static final String TAG = "ImageListTable";
    public static final String TABLE_NAME = "imagelist";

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
    public static final String COLUMN_URL = "_url";
    public static final String COLUMN_URL_TYPE = "text";
    public static final String COLUMN_THUMBNAIL = "_thumbnail";
    public static final String COLUMN_THUMBNAIL_TYPE = "text";

    /**
     * Set once by the constructor; every instance method runs on it.
     */
    private SQLiteDatabase mDBStore;

    public ImageListTable(SQLiteDatabase db) {
        mDBStore = db;
    }

    /**
     * 返回删除表的 sql 语句
     */
    public static String getDeleteTableSQLString() {
        return SqlHelper.formDeleteTableSqlString(ImageListTable.TABLE_NAME);
    }

    /**
     * 返回建表的 sql 语句
     */
    public static String getCreateTableString() {
        // HashMap does not keep insertion order, so the column entries reach SqlHelper in hash
        // order rather than the order of the put calls below.
        HashMap<String, String> columnNameAndType = new HashMap<String, String>();

        columnNameAndType.put(ImageListTable.COLUMN_ID, ImageListTable.COLUMN_ID_TYPE);
        columnNameAndType.put(ImageListTable.COLUMN_TITLE, ImageListTable.COLUMN_TITLE_TYPE);
        columnNameAndType.put(ImageListTable.COLUMN_AUTHOR, ImageListTable.COLUMN_AUTHOR_TYPE);
        columnNameAndType.put(ImageListTable.COLUMN_DATE, ImageListTable.COLUMN_DATE_TYPE);
        columnNameAndType.put(ImageListTable.COLUMN_TYPE, ImageListTable.COLUMN_TYPE_TYPE);
        columnNameAndType.put(ImageListTable.COLUMN_TYPEID, ImageListTable.COLUMN_TYPEID_TYPE);
        columnNameAndType.put(ImageListTable.COLUMN_URL, ImageListTable.COLUMN_URL_TYPE);
        columnNameAndType.put(ImageListTable.COLUMN_THUMBNAIL, ImageListTable.COLUMN_THUMBNAIL_TYPE);

        return SqlHelper.formCreateTableSqlString(
                ImageListTable.TABLE_NAME, columnNameAndType);
    }

    public void insert(Picture image) {
        if (image != null) {
            ContentValues values = new ContentValues();
            // The picture id goes into the integer primary key column, so inserting a second
            // picture with the same id violates the key constraint.
            values.put(COLUMN_ID, image.id);
            values.put(COLUMN_TITLE, image.title);
            values.put(COLUMN_AUTHOR, image.author);
            values.put(COLUMN_DATE, image.date);
            values.put(COLUMN_TYPE, image.type);
            values.put(COLUMN_TYPEID, image.typeID);
            values.put(COLUMN_URL, image.imageUrl);
            values.put(COLUMN_THUMBNAIL, image.imageThumbnailUrl);

            try {
                // insertOrThrow signals a constraint failure by throwing instead of returning -1;
                // COLUMN_AUTHOR is only the null-column hack for an empty values set, which cannot
                // occur since all eight columns are put.
                long row = mDBStore.insertOrThrow(TABLE_NAME, COLUMN_AUTHOR, values);
                if (-1 == row)
                    Log.e(TAG, "Insert a new joke failed! id = " + image.id);
            } catch (SQLiteConstraintException siex) {
                // A duplicate id ends up here: the trace is printed and the method returns
                // quietly, leaving the existing row unchanged.
                siex.printStackTrace();
            }
        }
    }

    public int delete(Picture image) {
        if (image != null) {
            // Deletes the row whose _id equals the picture id and returns how many rows went, 0 or
            // 1 since _id is the primary key; a null picture deletes nothing and returns 0.
            return mDBStore.delete(TABLE_NAME, COLUMN_ID + "=" + image.id, null);
        } else {
            return 0;
        }
    }

    public List<Picture> query(int typeID) {
        List<Picture> pictures = new ArrayList<Picture> ();

        Cursor mCursor = null;
        try {
            // Selects every row whose _typeid equals typeID; with no match the cursor is empty,
            // moveToFirst fails and the empty list is returned.
            mCursor = mDBStore.rawQuery("SELECT * FROM " + TABLE_NAME
                    + " WHERE " + COLUMN_TYPEID + "=" + typeID + ";", null);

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
                    int indexUrl = mCursor.getColumnIndex(COLUMN_URL);
                    int indexThumbnail = mCursor.getColumnIndex(COLUMN_THUMBNAIL);

                    do {
                        int id = mCursor.getInt(indexID);
                        String title = mCursor.getString(indexTitle);
                        String author = mCursor.getString(indexAuthor);
                        String date = mCursor.getString(indexDate);
                        String jokeType = mCursor.getString(indexType);
                        int typeid = mCursor.getInt(indexTypeID);
                        String url = mCursor.getString(indexUrl);
                        String thumbnail = mCursor.getString(indexThumbnail);

                        Picture image = new Picture(id, title, author, date, jokeType, typeid, thumbnail, url);
                        // Adding at index 0 reverses the cursor order: rows returned with ids 1,
                        // 2, 3 give a list holding 3, 2, 1.
                        pictures.add(0, image);
                    } while(mCursor.moveToNext());
                }
            }
         } catch (Exception e) {
             // Any failure while reading ends the loop and returns the pictures built so far,
             // possibly none.
             e.printStackTrace();
         } finally {
            if (null != mCursor) {
                // The cursor is closed on every path, including after an exception.
                mCursor.close();
                mCursor = null;
            }
        }

        return pictures;
    }
}
