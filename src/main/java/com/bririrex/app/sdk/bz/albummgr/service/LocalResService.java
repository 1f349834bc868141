package com.bririrex.app.sdk.bz.albummgr.service;

import android.content.Context;

import com.bririrex.app.sdk.bz.albummgr.dao.AlbumDbHelper;
import com.bririrex.app.sdk.bz.albummgr.dao.VImageDao;
import com.bririrex.app.sdk.bz.albummgr.dao.VVideoDao;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.framework.BaseMgr;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.ui.util.p2p.P2PManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/** The album: each device's files in the database, their downloads and thumbnails, and the album's message bus. */
public class LocalResService extends BaseMgr {
    // Its messages: 196611 album changed, 197892 a file was added, 197634 downloads finished,
    // 197635 the camera's event list changed, 143393 a manual download finished.
    private static final String TAG = "LocalResService";
    /** The album limits the settings screen offers (Device.localMaxStorage 0..3), in GB. */
    private static final int[] MAX_STORAGE_GB = {1, 5, 10, 999};

    public final VImageDao imageDao;
    public final VVideoDao videoDao;
    public final DownloadMgr downMgr;
    /** The running thumbnail pass; null before the first redothumbUtil(). */
    public volatile ThumbUtil thumbUtil;

    public LocalResService(Context context) {
        AlbumDbHelper helper = new AlbumDbHelper(context);
        imageDao = new VImageDao(helper);
        videoDao = new VVideoDao(helper);
        downMgr = new DownloadMgr(this);
    }

    /**
     * Records a file now on the phone as downloaded in the device's album (its row is added or
     * updated) and returns it: a VVideo when isVideo, else a VImage.
     */
    public Object saveDownFile(File file, boolean isVideo, Device dev) {
        String path = file.getAbsolutePath();
        String name = file.getName();
        long albumId = VAlbum.getIdByDevice(dev);
        long createTime = SportUtils.getVideoCreateTimeByName(SportUtils.getVideoNameNoExByPath(name));
        if (createTime <= 0) {
            createTime = file.lastModified();
        }
        VBaseFile saved;
        if (isVideo) {
            VVideo video = videoDao.queryByFilePath(path);
            if (video == null) {
                video = new VVideo(path, name, albumId, VBaseFile.typeOfName(name), createTime, file.length());
            }
            video.setIsDownFinish(true);
            video.setSize(file.length());
            videoDao.save(video);
            saved = video;
        } else {
            VImage image = imageDao.queryByFilePath(path);
            if (image == null) {
                image = new VImage(path, name, albumId, VBaseFile.typeOfName(name), createTime, file.length());
            }
            image.setIsDownFinish(true);
            image.setSize(file.length());
            imageDao.save(image);
            saved = image;
        }
        VLog.v(TAG, "saved " + path);
        if (!new File(saved.getCacheImgUrl()).isFile()) {
            redothumbUtil();
        }
        return saved;
    }

    /**
     * Deletes each file from the phone (the file, its thumbnail and its row), on the caller's
     * thread, calling cb (if any) with the Integer count deleted so far after each one. A snapshot
     * or event clip's row also holds the camera's listing (LiveMgr), so it is kept, marked not
     * downloaded.
     */
    public void deleteFiles(HashSet<VBaseFile> files, VCallBack cb) {
        int count = 0;
        for (VBaseFile file : new ArrayList<VBaseFile>(files)) {
            FileUtils.deleteFile(file.getLocalUrl());
            FileUtils.deleteFile(VBaseFile.getThumbPath(file.getLocalUrl()));
            if (file.getType() != VBaseFile.TYPE_RECORD) {
                file.setIsDownFinish(false);
                if (file.isVideoFile()) {
                    videoDao.update((VVideo) file);
                } else {
                    imageDao.update((VImage) file);
                }
            } else if (file.isVideoFile()) {
                videoDao.deleteByFilePath(file.getLocalUrl());
            } else {
                imageDao.deleteByFilePath(file.getLocalUrl());
            }
            count++;
            if (cb != null) {
                cb.callBack(count);
            }
        }
        VLog.v(TAG, count + " files deleted");
    }

    /**
     * Trims the device's local album to its limit (Device.localMaxStorage), oldest files first, on
     * a worker thread; sends 196611 when it deleted files.
     */
    public void deleteLocalFile(final Device dev) {
        if (dev == null) {
            return;
        }
        int index = Math.max(0, Math.min(MAX_STORAGE_GB.length - 1, dev.localMaxStorage));
        final long limit = MAX_STORAGE_GB[index] * 1024L * 1024L * 1024L;
        VThreadPool.start(new Runnable() {
            @Override
            public void run() {
                try {
                    trim(dev, limit);
                } catch (RuntimeException e) {
                    VLog.e(TAG, e);
                }
            }
        });
    }

    /** Deletes the album's oldest local files until the rest fit in limit bytes. */
    private void trim(Device dev, long limit) {
        long albumId = VAlbum.getIdByDevice(dev);
        List<VBaseFile> files = new ArrayList<VBaseFile>();
        files.addAll(videoDao.queryLocal(albumId, true, 0));
        files.addAll(imageDao.queryLocal(albumId, true, 0));
        Collections.sort(files, new Comparator<VBaseFile>() {
            @Override
            public int compare(VBaseFile a, VBaseFile b) {
                return Long.compare(a.getCreateTime(), b.getCreateTime());
            }
        });
        long total = 0;
        for (VBaseFile file : files) {
            total += new File(file.getLocalUrl()).length();
        }
        HashSet<VBaseFile> extra = new HashSet<VBaseFile>();
        for (VBaseFile file : files) {
            if (total <= limit) {
                break;
            }
            total -= new File(file.getLocalUrl()).length();
            extra.add(file);
        }
        if (!extra.isEmpty()) {
            VLog.i(TAG, "album over " + limit + " bytes, deleting " + extra.size() + " files");
            deleteFiles(extra, null);
            notifyMessage(196611, null);
        }
    }

    /** Starts a new thumbnail pass over the current device's local album (the old one stops). */
    public void redothumbUtil() {
        ThumbUtil old = thumbUtil;
        if (old != null) {
            old.stop();
        }
        ThumbUtil util = new ThumbUtil(this, VAlbum.getIdByDevice(P2PManager.device));
        thumbUtil = util;
        util.start();
    }
}
