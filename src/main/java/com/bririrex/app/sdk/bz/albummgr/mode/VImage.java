package com.bririrex.app.sdk.bz.albummgr.mode;

/** A picture of an album (a camera snapshot). */
public class VImage extends VBaseFile {

    public VImage(String localUrl, String name, long albumId, int type, long createTime, long size) {
        super(localUrl, name, albumId, type, createTime, size);
    }

    @Override
    public boolean isVideoFile() {
        return false;
    }
}
