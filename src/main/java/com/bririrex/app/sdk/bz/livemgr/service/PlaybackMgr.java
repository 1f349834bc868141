package com.bririrex.app.sdk.bz.livemgr.service;

import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.albummgr.service.ThumbUtil;
import com.bririrex.app.sdk.bz.devmgr.model.Device;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Thumbnails of one device's recordings, fetched from the camera into the thumbnail folder. */
public class PlaybackMgr {

    /** Hears about thumbnails that arrived; called on the fetching thread. */
    public interface UpdateThumbListener {
        void updateThumb(List<PlaybackMgr.ThumbInfo> infos);
    }

    /** A recording's thumbnail. */
    public static class ThumbInfo {
    }

    private final LiveMgr liveMgr;
    private final Device device;
    private final CopyOnWriteArrayList<UpdateThumbListener> listeners = new CopyOnWriteArrayList<UpdateThumbListener>();

    PlaybackMgr(LiveMgr liveMgr, Device device) {
        this.liveMgr = liveMgr;
        this.device = device;
    }

    /**
     * The listener hears about each thumbnail fetched from now on; with notifyNow it is also told
     * at once (on the caller's thread) about those already in the folder.
     */
    public void registerUpdateThumbListener(UpdateThumbListener listener, boolean notifyNow) {
        if (listener == null || !listeners.addIfAbsent(listener) || !notifyNow) {
            return;
        }
        List<ThumbInfo> present = new ArrayList<ThumbInfo>();
        for (VVideo rec : liveMgr.getRecordings(device)) {
            String path = liveMgr.getNewFolderFilePath(device, rec.getName(), false);
            if (new File(path).isFile()) {
                present.add(new ThumbInfo());
            }
        }
        if (!present.isEmpty()) {
            listener.updateThumb(present);
        }
    }

    public void unRegisterUpdateThumbListener(UpdateThumbListener listener) {
        listeners.remove(listener);
    }

    /**
     * The thumbnail path of the recording running at ms (the latest one starting at or before
     * it), fetched from the camera first if needed; blocks, so call it off the main thread. Null
     * when there is no such recording or no thumbnail could be had.
     */
    public String getThumbImgByTime(long ms) {
        VVideo found = null;
        for (VVideo rec : liveMgr.getRecordings(device)) {
            long start = rec.startTime * 1000L;
            if (start <= ms && (found == null || start > found.startTime * 1000L)) {
                found = rec;
            }
        }
        if (found == null) {
            return null;
        }
        String path = liveMgr.getNewFolderFilePath(device, found.getName(), false);
        if (new File(path).isFile()) {
            return path;
        }
        if (!ThumbUtil.fetchCameraThumb(device, found.getName(), path)) {
            return null;
        }
        List<ThumbInfo> infos = Collections.singletonList(new ThumbInfo());
        for (UpdateThumbListener listener : listeners) {
            listener.updateThumb(infos);
        }
        return path;
    }
}
