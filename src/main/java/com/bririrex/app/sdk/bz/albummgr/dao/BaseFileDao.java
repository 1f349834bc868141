package com.bririrex.app.sdk.bz.albummgr.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Rows of one album table, shared by the picture and video DAOs; safe from any thread. */
public abstract class BaseFileDao<T extends VBaseFile> {
    protected final AlbumDbHelper helper;
    private final String table;

    BaseFileDao(AlbumDbHelper helper, String table) {
        this.helper = helper;
        this.table = table;
    }

    /** Builds a file from the current row. */
    protected abstract T fromCursor(Cursor c);

    /** Stores the file: its row (found by local path) is rewritten, or added when missing. */
    public void save(T file) {
        synchronized (helper) {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db.update(table, values(file), "local_url=?", new String[]{file.getLocalUrl()}) == 0) {
                db.insert(table, null, values(file));
            }
        }
    }

    /** Writes the file's stored fields into its row; a file without a row is left out. */
    public void update(T file) {
        synchronized (helper) {
            helper.getWritableDatabase().update(table, values(file), "local_url=?",
                    new String[]{file.getLocalUrl()});
        }
    }

    public void deleteByFilePath(String localUrl) {
        synchronized (helper) {
            helper.getWritableDatabase().delete(table, "local_url=?", new String[]{localUrl});
        }
    }

    /** The file stored under the path, or null. */
    public T queryByFilePath(String localUrl) {
        List<T> list = query("SELECT * FROM " + table + " WHERE local_url=?",
                new String[]{localUrl}, false);
        return list.isEmpty() ? null : list.get(0);
    }

    /** True when the album has at least one row here. */
    public boolean hasAlbum(long albumId) {
        Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT 1 FROM " + table + " WHERE album_id=? LIMIT 1", new String[]{String.valueOf(albumId)});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** The album's files of the type, downloaded or not, newest first; limit 0 or less = all. */
    protected List<T> queryByAlbumAndType(long albumId, int type, int limit) {
        return query("SELECT * FROM " + table + " WHERE album_id=? AND type=? ORDER BY create_time DESC LIMIT ?",
                new String[]{String.valueOf(albumId), String.valueOf(type), limit(limit)}, false);
    }

    /** The album's local files, newest first (or oldest first); limit 0 or less = all. */
    public List<T> queryLocal(long albumId, boolean oldestFirst, int limit) {
        return query("SELECT * FROM " + table + " WHERE album_id=? AND down_finish=1 ORDER BY create_time "
                        + (oldestFirst ? "ASC" : "DESC") + " LIMIT ?",
                new String[]{String.valueOf(albumId), limit(limit)}, true);
    }

    /** The album's local files of the type, newest first; limit 0 or less = all. */
    protected List<T> queryLocalByType(int type, long albumId, int limit) {
        return query("SELECT * FROM " + table
                        + " WHERE album_id=? AND type=? AND down_finish=1 ORDER BY create_time DESC LIMIT ?",
                new String[]{String.valueOf(albumId), String.valueOf(type), limit(limit)}, true);
    }

    /** The album's local files whose favourite mark is fave, newest first; limit 0 or less = all. */
    protected List<T> queryLocalFave(boolean fave, long albumId, int limit) {
        return query("SELECT * FROM " + table
                        + " WHERE album_id=? AND fave=? AND down_finish=1 ORDER BY create_time DESC LIMIT ?",
                new String[]{String.valueOf(albumId), fave ? "1" : "0", limit(limit)}, true);
    }

    private static String limit(int limit) {
        return limit > 0 ? String.valueOf(limit) : "-1";
    }

    private List<T> query(String sql, String[] args, boolean onlyPresent) {
        List<T> list = new ArrayList<T>();
        Cursor c = helper.getReadableDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                T file = fromCursor(c);
                if (!onlyPresent || new File(file.getLocalUrl()).isFile()) {
                    list.add(file);
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    private ContentValues values(T file) {
        ContentValues v = new ContentValues();
        v.put("local_url", file.getLocalUrl());
        v.put("name", file.getName());
        v.put("album_id", file.getAlbumId());
        v.put("type", file.getType());
        v.put("create_time", file.getCreateTime());
        v.put("size", file.getSize());
        v.put("down_finish", file.getIsDownFinish() ? 1 : 0);
        v.put("fave", file.getIsFave() ? 1 : 0);
        v.put("associate", file.getIsAssociateFile() ? 1 : 0);
        return v;
    }

    /** Fills the flags every row has into a file built from it. */
    protected static <F extends VBaseFile> F withFlags(F file, Cursor c) {
        file.setIsDownFinish(c.getInt(c.getColumnIndexOrThrow("down_finish")) == 1);
        file.setIsFave(c.getInt(c.getColumnIndexOrThrow("fave")) == 1);
        file.setIsAssociateFile(c.getInt(c.getColumnIndexOrThrow("associate")) == 1);
        return file;
    }

    protected static String str(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    protected static long num(Cursor c, String column) {
        return c.getLong(c.getColumnIndexOrThrow(column));
    }
}
