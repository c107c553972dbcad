/*
 * Reads and writes video records in the three tables through short-lived helpers: each method
 * makes a YoutubeDataDbHelper, opens a database, runs its query, insert or delete, and closes it
 * before returning. Rows are matched by youtubeId with LIKE, and by playlist text in the main and
 * temporary tables. like toggles a video in the liked table through addYoutubeData, and
 * swapYoutubeData exchanges the _ID values of two liked rows by chaining deleteYoutubeData and
 * reinsertYoutubeData. Every method assigns the shared static mDb, so each call overwrites the
 * handle left by the previous one.
 */
package com.studio.mhunter.flutter.dataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.studio.mhunter.flutter.youtubeData.YoutubeVideo;

import java.util.ArrayList;

public class YoutubeDataUtils {

    /**
     * Holds only the handle of the most recent call; nested calls such as like into addYoutubeData
     * replace it, so do not rely on it after another method runs.
     */
    private static SQLiteDatabase mDb;

    /**
     * Inserts one row into the named table and returns the new rowid, or -1 if the insert fails,
     * as it does when youtubeId is null; date is left to its column default.
     */
    public static long addYoutubeData(YoutubeVideo youtubeData, String playlist, String table, Context context) {
        YoutubeDataDbHelper dbHelper = new YoutubeDataDbHelper(context);

        mDb = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(YoutubeDataContract.YoutubeDataEntry.COLUMN_ID, youtubeData.getId());
        cv.put(YoutubeDataContract.YoutubeDataEntry.COLUMN_TITLE, youtubeData.getTitle());
        cv.put(YoutubeDataContract.YoutubeDataEntry.COLUMN_DESCRIPTION, youtubeData.getDescription());
        cv.put(YoutubeDataContract.YoutubeDataEntry.COLUMN_CHANNEL_TITLE, youtubeData.getChannelTitle());
        cv.put(YoutubeDataContract.YoutubeDataEntry.COLUMN_THUMBNAIL_URL, youtubeData.getThumbnailURL());
        cv.put(YoutubeDataContract.YoutubeDataEntry.COLUMN_DURATION, youtubeData.getDuration());
        cv.put(YoutubeDataContract.YoutubeDataEntry.COLUMN_VIEWS, youtubeData.getViews());
        cv.put(YoutubeDataContract.YoutubeDataEntry.COLUMN_POSITION, youtubeData.getPosition());
        cv.put(YoutubeDataContract.YoutubeDataEntry.COLUMN_PAGES, youtubeData.getPages());
        // playlist may be null, as like passes it; such rows are never matched by a playlist LIKE
        // query or by the != tests in deleteOldYoutubeData.
        cv.put(YoutubeDataContract.YoutubeDataEntry.COLUMN_PLAYLIST, playlist);

        long rowId = mDb.insert(table, null, cv);
        dbHelper.close();
        return rowId;
    }

    /**
     * Inserts into the liked table with a caller-chosen _ID and the fixed playlist 'Favorite'. An
     * _ID already in the table makes the insert return -1, so the old row must be deleted first,
     * as swapYoutubeData does.
     */
    public static long reinsertYoutubeData(YoutubeVideo yData, int id, Context context) {
        YoutubeDataDbHelper dbHelper = new YoutubeDataDbHelper(context);

        mDb = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(YoutubeDataContract.YoutubeDataEntry._ID, id);
        cv.put(YoutubeDataContract.YoutubeDataEntry.COLUMN_ID, yData.getId());
        cv.put(YoutubeDataContract.YoutubeDataEntry.COLUMN_TITLE, yData.getTitle());
        cv.put(YoutubeDataContract.YoutubeDataEntry.COLUMN_DESCRIPTION, yData.getDescription());
        cv.put(YoutubeDataContract.YoutubeDataEntry.COLUMN_CHANNEL_TITLE, yData.getChannelTitle());
        cv.put(YoutubeDataContract.YoutubeDataEntry.COLUMN_THUMBNAIL_URL, yData.getThumbnailURL());
        cv.put(YoutubeDataContract.YoutubeDataEntry.COLUMN_DURATION, yData.getDuration());
        cv.put(YoutubeDataContract.YoutubeDataEntry.COLUMN_VIEWS, yData.getViews());
        cv.put(YoutubeDataContract.YoutubeDataEntry.COLUMN_POSITION, yData.getPosition());
        cv.put(YoutubeDataContract.YoutubeDataEntry.COLUMN_PAGES, yData.getPages());
        cv.put(YoutubeDataContract.YoutubeDataEntry.COLUMN_PLAYLIST, "Favorite");

        long rowId = mDb.insert(YoutubeDataContract.YoutubeDataEntry.TABLE_NAME_LIKE, null, cv);
        dbHelper.close();
        return rowId;
    }

    /**
     * Builds one YoutubeVideo per row, with no ORDER BY. A null playlist returns every row;
     * otherwise playlist is matched with LIKE, so '%' and '_' in it act as wildcards and ASCII
     * letters match regardless of case.
     */
    public static ArrayList<YoutubeVideo> getYoutubeData(String playlist, String table, Context context) {
        ArrayList<YoutubeVideo> youtubeDatas = new ArrayList<YoutubeVideo>();

        YoutubeDataDbHelper dbHelper = new YoutubeDataDbHelper(context);

        mDb = dbHelper.getReadableDatabase();

        Cursor cursor;

       if (null == playlist) {
           cursor = mDb.query(table, null, null, null, null, null, null);
       } else {
           String selection = YoutubeDataContract.YoutubeDataEntry.COLUMN_PLAYLIST + " LIKE ?";
           String[] selectionArgs = {playlist};

           cursor = mDb.query(table, null, selection, selectionArgs, null, null, null);
       }

        while(cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(YoutubeDataContract.YoutubeDataEntry.COLUMN_ID));
            String title = cursor.getString(cursor.getColumnIndex(YoutubeDataContract.YoutubeDataEntry.COLUMN_TITLE));
            String description = cursor.getString(cursor.getColumnIndex(YoutubeDataContract.YoutubeDataEntry.COLUMN_DESCRIPTION));
            String channelTitle = cursor.getString(cursor.getColumnIndex(YoutubeDataContract.YoutubeDataEntry.COLUMN_CHANNEL_TITLE));
            String thumbnailURL = cursor.getString(cursor.getColumnIndex(YoutubeDataContract.YoutubeDataEntry.COLUMN_THUMBNAIL_URL));
            String duration = cursor.getString(cursor.getColumnIndex(YoutubeDataContract.YoutubeDataEntry.COLUMN_DURATION));
            String views = cursor.getString(cursor.getColumnIndex(YoutubeDataContract.YoutubeDataEntry.COLUMN_VIEWS));
            int position = cursor.getInt(cursor.getColumnIndex(YoutubeDataContract.YoutubeDataEntry.COLUMN_POSITION));
            String pages = cursor.getString(cursor.getColumnIndex(YoutubeDataContract.YoutubeDataEntry.COLUMN_PAGES));

            youtubeDatas.add(new YoutubeVideo(id, title, description, channelTitle, thumbnailURL, duration, views, position, pages, context));
        }

        cursor.close();

        mDb.close();

        return  youtubeDatas;
    }

    /**
     * The method string picks the table and the filter: 'main' deletes main rows dated seven or
     * more days ago, 'search' deletes temporary rows a day or more old, 'searchDelete' empties the
     * temporary table, and any other value deletes main rows a day or more old whose playlist is
     * neither 'main' nor 'search'. Returns the number of rows deleted.
     */
    public static int deleteOldYoutubeData(String method, Context context) {
        YoutubeDataDbHelper dbHelper = new YoutubeDataDbHelper(context);

        mDb = dbHelper.getWritableDatabase();

        String table = YoutubeDataContract.YoutubeDataEntry.TABLE_NAME;
        String whereNot = null;
        String where = null;

        if ("main".equals(method)) {
            where = YoutubeDataContract.YoutubeDataEntry.COLUMN_DATE + " <= date('now','-7 day')";
        } else if ("search".equals(method)) {
            table = YoutubeDataContract.YoutubeDataEntry.TABLE_NAME_TEMP;
            where = YoutubeDataContract.YoutubeDataEntry.COLUMN_DATE + " <= date('now','-1 day')";
        } else if ("searchDelete".equals(method)) {
            table = YoutubeDataContract.YoutubeDataEntry.TABLE_NAME_TEMP;
        } else {
            // A row with a null playlist fails both != tests in SQL, so this branch keeps it.
            whereNot = YoutubeDataContract.YoutubeDataEntry.COLUMN_PLAYLIST + " != 'main' AND "
                    + YoutubeDataContract.YoutubeDataEntry.COLUMN_PLAYLIST + " != 'search' AND "
                    + YoutubeDataContract.YoutubeDataEntry.COLUMN_DATE + " <= date('now','-1 day')";
        }

        // whereNot is set only in the last branch; for 'searchDelete' both are null, and a null
        // where clause deletes every row.
        int deletedRows = mDb.delete(table, whereNot != null ? whereNot : where, null);
        dbHelper.close();
        return deletedRows;
    }

    /**
     * Returns the _ID of the last matching row the cursor visits, or -1 when none match, then
     * deletes every match; if the id is stored twice, both rows go but only one _ID comes back.
     */
    public static int deleteYoutubeData(String youtubeId, String table, Context context) {
        YoutubeDataDbHelper dbHelper = new YoutubeDataDbHelper(context);

        mDb = dbHelper.getWritableDatabase();

        String selection = YoutubeDataContract.YoutubeDataEntry.COLUMN_ID + " LIKE ?";
        String[] selectionArgs = { youtubeId };

        Cursor cursor = mDb.query(table, null, selection, selectionArgs, null, null, null);

        int index = -1;
        while(cursor.moveToNext()) {
            index = cursor.getInt(cursor.getColumnIndex(YoutubeDataContract.YoutubeDataEntry._ID));
        }

        cursor.close();

        mDb.delete(table, selection, selectionArgs);
        dbHelper.close();

        return index;
    }

    /**
     * Both deletes must run before the reinserts, or inserting a still-used _ID would fail.
     * Example: if the disliked video has _ID 3 and the liked one 7, afterwards the disliked video
     * is stored under 7 and the liked one under 3. A video not in the table yields -1, which is
     * then written as the other row's _ID.
     */
    public static void swapYoutubeData(YoutubeVideo dislikeData, YoutubeVideo likeData, Context context) {
        int dislikedID  = deleteYoutubeData(dislikeData.getId(), YoutubeDataContract.YoutubeDataEntry.TABLE_NAME_LIKE, context);
        int likedID = deleteYoutubeData(likeData.getId(), YoutubeDataContract.YoutubeDataEntry.TABLE_NAME_LIKE, context);
        reinsertYoutubeData(dislikeData, likedID, context);
        reinsertYoutubeData(likeData, dislikedID, context);
    }

    /**
     * Toggles the like: if the video is in the liked table, every matching row is deleted and
     * false is returned; otherwise it is added with a null playlist and true is returned.
     */
    public static boolean like(YoutubeVideo ytData, Context context) {
        YoutubeDataDbHelper dbHelper = new YoutubeDataDbHelper(context);

        mDb = dbHelper.getWritableDatabase();

        String selection = YoutubeDataContract.YoutubeDataEntry.COLUMN_ID + " LIKE ?";
        String[] selectionArgs = { ytData.getId() };

        String[] projection = {
                YoutubeDataContract.YoutubeDataEntry.COLUMN_ID
        };

        Cursor cursor = mDb.query(
                YoutubeDataContract.YoutubeDataEntry.TABLE_NAME_LIKE,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        boolean isLiked = false;

        if (0 < cursor.getCount()) {
            mDb.delete(YoutubeDataContract.YoutubeDataEntry.TABLE_NAME_LIKE, selection, selectionArgs);
            isLiked = false;
        } else {
            addYoutubeData(ytData, null, YoutubeDataContract.YoutubeDataEntry.TABLE_NAME_LIKE, context);
            isLiked = true;
        }
        cursor.close();
        // The helper closes its own database: addYoutubeData above reassigns mDb.
        dbHelper.close();

        return isLiked;
    }

    /**
     * Reports whether any liked row matches youtubeId, using the same LIKE match as like, without
     * changing the table.
     */
    public static boolean liked(String youtubeId, Context context) {
        YoutubeDataDbHelper dbHelper = new YoutubeDataDbHelper(context);

        mDb = dbHelper.getReadableDatabase();

        String selection = YoutubeDataContract.YoutubeDataEntry.COLUMN_ID + " LIKE ?";
        String[] selectionArgs = { youtubeId };

        String[] projection = {
                YoutubeDataContract.YoutubeDataEntry.COLUMN_ID
        };

        Cursor cursor = mDb.query(
                YoutubeDataContract.YoutubeDataEntry.TABLE_NAME_LIKE,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        boolean liked = 0 < cursor.getCount();
        cursor.close();
        dbHelper.close();
        return liked;
    }

}
