/*
 * Makes JPEG thumbnails for an album's local files and downloads ready-made ones from the camera.
 * One ThumbUtil is one pass: start runs makeMissingThumbs on a daemon thread, and stop only sets a
 * flag that is checked between files. The static makeThumb and fetchCameraThumb both write through
 * a .part file that is renamed into place. Each holds the lock PATH_LOCKS gives for the path, so
 * two writers of the same path wait for each other.
 */
package com.bririrex.app.sdk.bz.albummgr.service;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** Thumbnails: makes the missing ones of an album's local files and fetches camera files' ones. */
public class ThumbUtil {
    private static final String TAG = "ThumbUtil";
    private static final int THUMB_W = 320;
    private static final int THUMB_H = 180;
    /** One lock per thumbnail path, so a thumbnail is written by one thread at a time. */
    private static final ConcurrentHashMap<String, Object> PATH_LOCKS = new ConcurrentHashMap<String, Object>();

    private final LocalResService resMgr;
    private final long albumId;
    /**
     * Volatile because stop is called from another thread while the pass thread reads it.
     */
    private volatile boolean stopped;

    public ThumbUtil(LocalResService resMgr, long albumId) {
        this.resMgr = resMgr;
        this.albumId = albumId;
    }

    /** Starts the pass; when it made thumbnails it sends 196611 (album changed). */
    public void start() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    makeMissingThumbs();
                } catch (RuntimeException e) {
                    VLog.e(TAG, e);
                }
            }
        }, TAG);
        thread.setDaemon(true);
        thread.start();
    }

    /** Ends the pass after the thumbnail being made. */
    public void stop() {
        stopped = true;
    }

    private void makeMissingThumbs() {
        List<VBaseFile> files = new ArrayList<VBaseFile>();
        files.addAll(resMgr.videoDao.queryLocal(albumId, false, 0));
        files.addAll(resMgr.imageDao.queryLocal(albumId, false, 0));
        int made = 0;
        for (VBaseFile file : files) {
            // Checked before each file, so a stopped pass ends after the thumbnail in progress and
            // then sends nothing.
            if (stopped) {
                return;
            }
            if (!new File(file.getCacheImgUrl()).isFile() && makeThumb(file)) {
                made++;
            }
        }
        VLog.v(TAG, "album " + albumId + ": " + made + " thumbnails made");
        if (made > 0 && !stopped) {
            resMgr.notifyMessage(196611, null);
        }
    }

    /** Makes the thumbnail of a local file; false when the file cannot be decoded. */
    static boolean makeThumb(VBaseFile file) {
        Bitmap thumb = null;
        try {
            if (file.isVideoFile()) {
                Bitmap frame = firstFrame(file.getLocalUrl());
                if (frame != null) {
                    // extractThumbnail crops the frame about its centre to 320x180, and
                    // OPTIONS_RECYCLE_INPUT frees the full-size frame once the scaled copy exists.
                    thumb = ThumbnailUtils.extractThumbnail(frame, THUMB_W, THUMB_H,
                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                }
            } else {
                thumb = ImgUtils.getImageThumbnail(file.getLocalUrl(), THUMB_W, THUMB_H);
            }
        } catch (OutOfMemoryError e) {
            VLog.w(TAG, "no memory for the thumbnail of " + file.getLocalUrl());
        }
        if (thumb == null) {
            return false;
        }
        String path = file.getCacheImgUrl();
        // The lock is held across write and rename, so another makeThumb or fetchCameraThumb for
        // this path waits instead of writing the same .part file.
        synchronized (lockOf(path)) {
            File part = new File(path + ".part");
            part.getParentFile().mkdirs();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(part);
                thumb.compress(CompressFormat.JPEG, 85, out);
                // Closed before the rename so the whole JPEG is on disk; out is then nulled so the
                // finally block does not close it twice.
                out.close();
                out = null;
                return part.renameTo(new File(path));
            } catch (IOException e) {
                VLog.w(TAG, "thumbnail not written: " + path + " " + e);
                part.delete();
                return false;
            } finally {
                closeQuietly(out);
            }
        }
    }

    private static Bitmap firstFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Frame at or near time 0; by default the nearest sync frame.
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            VLog.w(TAG, "no frame from " + path + ": " + e);
            return null;
        } finally {
            // release has its own try, so an exception from it cannot replace the frame or null
            // already being returned.
            try {
                retriever.release();
            } catch (Exception e) {
                VLog.w(TAG, "release: " + e);
            }
        }
    }

    /**
     * Gets the camera's thumbnail of the named file (GET /thumb/&lt;name&gt;) into path, unless it
     * is there already. Blocks; true when the thumbnail is at path.
     */
    public static boolean fetchCameraThumb(Device dev, String name, String path) {
        if (dev == null || name == null || path == null || path.length() == 0) {
            return false;
        }
        synchronized (lockOf(path)) {
            File target = new File(path);
            // Checked under the lock, so a thumbnail that another thread wrote meanwhile is reused
            // instead of fetched again.
            if (target.isFile()) {
                return true;
            }
            File part = new File(path + ".part");
            try {
                new HttpDownloader(false, 10).downloadFile(dev.getPlayBackFileUrl("thumb/" + name), part, null, true);
                return part.renameTo(target);
            } catch (TransportException e) {
                VLog.w(TAG, "no thumbnail for " + name + ": " + e.getMessage());
                part.delete();
                return false;
            }
        }
    }

    /**
     * The get avoids creating an object on the common path; putIfAbsent makes all racing callers
     * for a new path end up with the one object stored first.
     */
    private static Object lockOf(String path) {
        Object lock = PATH_LOCKS.get(path);
        if (lock == null) {
            Object fresh = new Object();
            lock = PATH_LOCKS.putIfAbsent(path, fresh);
            if (lock == null) {
                lock = fresh;
            }
        }
        return lock;
    }

    private static void closeQuietly(FileOutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                VLog.w(TAG, "close: " + e);
            }
        }
    }
}
