package com.bririrex.app.sdk.bz.albummgr.dao;

import android.database.Cursor;

import com.bririrex.app.sdk.bz.albummgr.mode.VImage;

import java.util.List;

/** The album's pictures in the database (table "image"). */
public class VImageDao extends BaseFileDao<VImage> {

    public VImageDao(AlbumDbHelper helper) {
        super(helper, AlbumDbHelper.TABLE_IMAGE);
    }

    @Override
    protected VImage fromCursor(Cursor c) {
        return withFlags(new VImage(str(c, "local_url"), str(c, "name"), num(c, "album_id"),
                (int) num(c, "type"), num(c, "create_time"), num(c, "size")), c);
    }

    /** The album's pictures of the type, downloaded or not, newest first. */
    public List<VImage> queryImageByAlbumIdAndType(long albumId, int type) {
        return queryByAlbumAndType(albumId, type, 0);
    }

    /** The newest size pictures of the album and type, downloaded or not. */
    public List<VImage> queryTopSizeByAlbumIdAndType(long albumId, int size, int type) {
        return queryByAlbumAndType(albumId, type, size);
    }

    /** Every local picture of the album (the local album's picture list), newest first. */
    public List<VImage> queryAllByAlbumId(long albumId) {
        return queryLocal(albumId, false, 0);
    }

    /** The newest size local pictures of the album: the first page of queryAllByAlbumId. */
    public List<VImage> queryUndownAndDelByAlbumId(long albumId, int size) {
        return queryLocal(albumId, false, size);
    }

    /** The album's local pictures of the type, newest first. */
    public List<VImage> queryAllExistByType(int type, long albumId) {
        return queryLocalByType(type, albumId, 0);
    }

    public List<VImage> queryTopSizeExistByType(int type, long albumId, int size) {
        return queryLocalByType(type, albumId, size);
    }

    /** The album's local pictures whose favourite mark is fave, newest first. */
    public List<VImage> queryAllExistFave(boolean fave, long albumId) {
        return queryLocalFave(fave, albumId, 0);
    }

    public List<VImage> queryTopSizeExistFave(boolean fave, int size, long albumId) {
        return queryLocalFave(fave, albumId, size);
    }
}
