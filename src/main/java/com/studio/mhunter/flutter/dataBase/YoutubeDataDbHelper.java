/*
 * Creates and upgrades the local SQLite database that stores video records. onCreate builds three
 * tables with identical columns: one for the main list, one for temporary rows and one for liked
 * videos. onUpgrade drops all three and rebuilds them. The data utilities make a new helper for
 * each operation and ask it for a readable or writable database, which is when Android runs these
 * callbacks on a missing or outdated database file.
 */
package com.studio.mhunter.flutter.dataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class YoutubeDataDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "TopMusicYoutubeFlutter.db";

    /**
     * Raising this number makes Android call onUpgrade on existing installs, which wipes every
     * table, liked videos included.
     */
    public static final int DATABASE_VERSION = 1;

    public YoutubeDataDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // _ID is an autoincrement key and youtubeId is required, so an insert without it fails;
        // date defaults to SQLite's CURRENT_DATE, a UTC 'YYYY-MM-DD' text, which the age-based
        // deletes compare with date('now', ...).
        String SQL_CREATE_TABLE = "CREATE TABLE " + YoutubeDataContract.YoutubeDataEntry.TABLE_NAME + " ("
                + YoutubeDataContract.YoutubeDataEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_ID + " TEXT NOT NUll, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_TITLE + " TEXT, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_DESCRIPTION + " TEXT, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_CHANNEL_TITLE + " TEXT, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_THUMBNAIL_URL + " TEXT, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_THUMBNAIL + " TEXT, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_DURATION + " TEXT, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_VIEWS + " TEXT, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_POSITION + " INTEGER, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_PAGES + " TEXT, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_DATE + " DATETIME DEFAULT CURRENT_DATE, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_PLAYLIST + " TEXT );";

        // execSQL runs a single statement, so each table is created by its own call.
        sqLiteDatabase.execSQL(SQL_CREATE_TABLE);

        // Same columns as the main table, kept apart so the 'search' and 'searchDelete' deletes
        // can clear it without touching main rows.
        String SQL_CREATE_TEMP_TABLE = "CREATE TABLE " + YoutubeDataContract.YoutubeDataEntry.TABLE_NAME_TEMP + " ("
                + YoutubeDataContract.YoutubeDataEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_ID + " TEXT NOT NUll, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_TITLE + " TEXT, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_DESCRIPTION + " TEXT, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_CHANNEL_TITLE + " TEXT, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_THUMBNAIL_URL + " TEXT, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_THUMBNAIL + " TEXT, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_DURATION + " TEXT, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_VIEWS + " TEXT, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_POSITION + " INTEGER, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_PAGES + " TEXT, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_DATE + " DATETIME DEFAULT CURRENT_DATE, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_PLAYLIST + " TEXT );";

        sqLiteDatabase.execSQL(SQL_CREATE_TEMP_TABLE);

        // Same columns again; swapYoutubeData writes explicit _ID values here, so this table's ids
        // can be exchanged between rows.
        String SQL_CREATE_LIKE_TABLE = "CREATE TABLE " + YoutubeDataContract.YoutubeDataEntry.TABLE_NAME_LIKE + " ("
                + YoutubeDataContract.YoutubeDataEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_ID + " TEXT NOT NUll, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_TITLE + " TEXT, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_DESCRIPTION + " TEXT, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_CHANNEL_TITLE + " TEXT, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_THUMBNAIL_URL + " TEXT, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_THUMBNAIL + " TEXT, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_DURATION + " TEXT, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_VIEWS + " TEXT, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_POSITION + " INTEGER, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_PAGES + " TEXT, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_DATE + " DATETIME DEFAULT CURRENT_DATE, "
                + YoutubeDataContract.YoutubeDataEntry.COLUMN_PLAYLIST + " TEXT );";

        sqLiteDatabase.execSQL(SQL_CREATE_LIKE_TABLE);
    }

    /**
     * Ignores both version numbers: any upgrade drops every table and recreates it empty, so all
     * stored rows are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // drop tables
        String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + YoutubeDataContract.YoutubeDataEntry.TABLE_NAME;
        sqLiteDatabase.execSQL(SQL_DROP_TABLE);

        String SQL_DROP_TEMP_TABLE = "DROP TABLE IF EXISTS " + YoutubeDataContract.YoutubeDataEntry.TABLE_NAME_TEMP;
        sqLiteDatabase.execSQL(SQL_DROP_TEMP_TABLE);

        String SQL_DROP_LIKE_TABLE = "DROP TABLE IF EXISTS " + YoutubeDataContract.YoutubeDataEntry.TABLE_NAME_LIKE;
        sqLiteDatabase.execSQL(SQL_DROP_LIKE_TABLE);

        // create them again
        onCreate(sqLiteDatabase);
    }

}
