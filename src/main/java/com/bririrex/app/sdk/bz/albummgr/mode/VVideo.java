package com.bririrex.app.sdk.bz.albummgr.mode;

import android.media.MediaMetadataRetriever;

import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.util.Locale;

/** A video of an album: a recording or an event clip. */
public class VVideo extends VBaseFile {
    private static final String TAG = "VVideo";
    /** Start of the recording, in seconds since 1970. */
    public long startTime;
    /** Length in ms; 0 until read from the local file. */
    private volatile long durationMs;

    public VVideo(String localUrl, String name, long albumId, int type, long createTime, long size) {
        super(localUrl, name, albumId, type, createTime, size);
        startTime = createTime / 1000;
    }

    @Override
    public boolean isVideoFile() {
        return true;
    }

    /**
     * The length as "mm:ss" (or "h:mm:ss"), read from the local file the first time (call it off
     * the main thread); "" while the file is not on the phone or its length cannot be read.
     */
    public String getShowDuration() {
        if (durationMs <= 0 && new File(localUrl).isFile()) {
            durationMs = readDuration(localUrl);
        }
        if (durationMs <= 0) {
            return "";
        }
        long seconds = durationMs / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            VLog.w(TAG, "no duration for " + path + ": " + e);
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                VLog.w(TAG, "release: " + e);
            }
        }
    }
}
