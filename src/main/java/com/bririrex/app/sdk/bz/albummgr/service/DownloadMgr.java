package com.bririrex.app.sdk.bz.albummgr.service;

import com.bririrex.app.sdk.bz.albummgr.FileDownloadListener;
import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.p2p.P2PManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Downloads of camera files into the album, one DeviceDownloadMgr per device, told to the listeners. */
public class DownloadMgr {
    private static final String TAG = "DownloadMgr";
    final LocalResService resMgr;
    private final CopyOnWriteArrayList<FileDownloadListener> listeners =
            new CopyOnWriteArrayList<FileDownloadListener>();
    /** By album id. */
    private final Map<Long, DeviceDownloadMgr> deviceMgrs = new HashMap<Long, DeviceDownloadMgr>();

    DownloadMgr(LocalResService resMgr) {
        this.resMgr = resMgr;
    }

    public void registerListener(FileDownloadListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void unRegisterListener(FileDownloadListener listener) {
        listeners.remove(listener);
    }

    /** The device's downloader, or null while nothing was downloaded from it. */
    public DeviceDownloadMgr getDeviceDownloadMgr(Device dev) {
        if (dev == null) {
            return null;
        }
        synchronized (deviceMgrs) {
            return deviceMgrs.get(VAlbum.getIdByDevice(dev));
        }
    }

    /**
     * Queues the files (a copy of the list) for download from their device, the current one. Files
     * queued while no manual download runs count as automatic ones.
     */
    public void download(List<VBaseFile> files) {
        Device dev = P2PManager.device;
        long albumId = VAlbum.getIdByDevice(dev);
        List<VBaseFile> mine = new ArrayList<VBaseFile>();
        for (VBaseFile file : new ArrayList<VBaseFile>(files)) {
            if (file.getAlbumId() == albumId) {
                mine.add(file);
            } else {
                VLog.w(TAG, "not the current device's file: " + file.getLocalUrl());
                fireError(new FileLoadInfo(file.getLocalUrl(), 0, file.getSize()));
            }
        }
        if (!mine.isEmpty()) {
            obtain(dev).add(mine, !DeviceDownloadMgr.isManualDownload);
        }
    }

    /** Takes the files (a copy of the list) out of the downloads; each one is reported cancelled. */
    public void canel(List<VBaseFile> files) {
        List<VBaseFile> copy = new ArrayList<VBaseFile>(files);
        List<DeviceDownloadMgr> mgrs;
        synchronized (deviceMgrs) {
            mgrs = new ArrayList<DeviceDownloadMgr>(deviceMgrs.values());
        }
        for (DeviceDownloadMgr mgr : mgrs) {
            mgr.cancel(copy);
        }
    }

    /** Stops the device's automatic download (its queued and running automatic files). */
    public void stop(Device dev) {
        DeviceDownloadMgr mgr = getDeviceDownloadMgr(dev);
        if (mgr != null) {
            mgr.stopAuto();
        }
    }

    /**
     * (Re)starts the automatic download of the device (null = the current one): when its auto
     * download is on, its camera event clips and snapshots that are not on the phone are queued
     * (behind any file queued before).
     */
    public void start(Device dev) {
        Device device = dev != null ? dev : P2PManager.device;
        if (device == null || !device.isAutoDown) {
            return;
        }
        obtain(device).startAuto();
    }

    private DeviceDownloadMgr obtain(Device dev) {
        long albumId = VAlbum.getIdByDevice(dev);
        synchronized (deviceMgrs) {
            DeviceDownloadMgr mgr = deviceMgrs.get(albumId);
            if (mgr == null) {
                mgr = new DeviceDownloadMgr(dev, this);
                deviceMgrs.put(albumId, mgr);
            }
            return mgr;
        }
    }

    void fireStart(FileLoadInfo info) {
        for (FileDownloadListener l : listeners) {
            l.onStart(info);
        }
    }

    void fireProgress(FileLoadInfo info) {
        for (FileDownloadListener l : listeners) {
            l.onDownloadSizeChanged(info);
        }
    }

    void fireFinish(FileLoadInfo info) {
        for (FileDownloadListener l : listeners) {
            l.onFinish(info);
        }
    }

    void fireError(FileLoadInfo info) {
        for (FileDownloadListener l : listeners) {
            l.onDownError(info);
        }
    }

    void fireCanceled(FileLoadInfo info) {
        for (FileDownloadListener l : listeners) {
            l.onCanceled(info);
        }
    }
}
