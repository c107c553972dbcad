/*
 * Holds the names of the three SQLite tables and of the columns they share, which the database
 * helper uses to build the schema and the data utilities use to read, write and delete rows.
 */
package com.studio.mhunter.flutter.dataBase;

import android.provider.BaseColumns;

public class YoutubeDataContract {

    public static final class YoutubeDataEntry implements BaseColumns {
        public static final String TABLE_NAME = "flutterData";
        public static final String TABLE_NAME_TEMP = "flutterTempData";
        public static final String TABLE_NAME_LIKE = "flutterLike";
        public static final String COLUMN_ID = "youtubeId";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_CHANNEL_TITLE = "channelTitle";
        public static final String COLUMN_THUMBNAIL_URL = "thumbnailURL";
        public static final String COLUMN_THUMBNAIL = "thumbnail";
        public static final String COLUMN_DURATION = "duration";
        public static final String COLUMN_VIEWS = "views";
        public static final String COLUMN_POSITION = "position";
        public static final String COLUMN_PAGES = "pages";
        /**
         * Filled by the schema's CURRENT_DATE default on insert, and compared against date('now',
         * ...) when old rows are expired.
         */
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_PLAYLIST = "playlist";
    }

}
