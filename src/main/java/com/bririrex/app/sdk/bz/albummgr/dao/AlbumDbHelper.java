/*
 * Opens album.db through SQLiteOpenHelper. onCreate runs when the file is first made, and
 * onUpgrade runs when DB_VERSION is above the stored version.
 */
package com.bririrex.app.sdk.bz.albummgr.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The album database: a table of pictures and one of videos, a row per file keyed by its local path. */
public class AlbumDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "album.db";
    private static final int DB_VERSION = 1;
    static final String TABLE_IMAGE = "image";
    static final String TABLE_VIDEO = "video";
    /**
     * Both tables share this column list so one DAO base can serve either. local_url as primary
     * key allows one row per path.
     */
    private static final String COLUMNS = "local_url TEXT PRIMARY KEY, "
            + "name TEXT, album_id INTEGER, type INTEGER, create_time INTEGER, size INTEGER, "
            + "down_finish INTEGER, fave INTEGER, associate INTEGER";

    public AlbumDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_IMAGE + " (" + COLUMNS + ")");
        db.execSQL("CREATE TABLE " + TABLE_VIDEO + " (" + COLUMNS + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every stored row and recreates both tables empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEO);
        onCreate(db);
    }
}
