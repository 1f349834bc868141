package com.bririrex.app.sdk.bz.albummgr.dao;

import android.database.Cursor;

import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;

import java.util.List;

/** The album's videos in the database (table "video"). */
public class VVideoDao extends BaseFileDao<VVideo> {

    public VVideoDao(AlbumDbHelper helper) {
        super(helper, AlbumDbHelper.TABLE_VIDEO);
    }

    @Override
    protected VVideo fromCursor(Cursor c) {
        return withFlags(new VVideo(str(c, "local_url"), str(c, "name"), num(c, "album_id"),
                (int) num(c, "type"), num(c, "create_time"), num(c, "size")), c);
    }

    /** The album's videos of the type, downloaded or not, newest first. */
    public List<VVideo> queryVideoByAlbumIdAndType(long albumId, int type) {
        return queryByAlbumAndType(albumId, type, 0);
    }

    /** The newest size videos of the album and type, downloaded or not. */
    public List<VVideo> queryTopSizeByAlbumIdAndType(long albumId, int size, int type) {
        return queryByAlbumAndType(albumId, type, size);
    }

    /** Every local video of the album, newest first. */
    public List<VVideo> queryDownAndUnDelByAlbumId(long albumId) {
        return queryLocal(albumId, false, 0);
    }

    public List<VVideo> queryDownAndUnDelByAlbumId(long albumId, int size) {
        return queryLocal(albumId, false, size);
    }

    /** The album's local videos of the type, newest first. */
    public List<VVideo> queryAllExistByType(int type, long albumId) {
        return queryLocalByType(type, albumId, 0);
    }

    public List<VVideo> queryTopSizeExistByType(int type, long albumId, int size) {
        return queryLocalByType(type, albumId, size);
    }

    /** The album's local videos whose favourite mark is fave, newest first. */
    public List<VVideo> queryAllExistFave(boolean fave, long albumId) {
        return queryLocalFave(fave, albumId, 0);
    }

    public List<VVideo> queryTopSizeExistFave(boolean fave, int size, long albumId) {
        return queryLocalFave(fave, albumId, size);
    }
}
