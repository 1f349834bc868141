/*
 * Keeps one device's files in a first-in, first-out queue and downloads them one at a time on a
 * single daemon worker thread, which exists only while the queue has work. Callers feed it through
 * add, and take files back out through cancel or stopAuto. startAuto looks up, on a separate
 * thread, the event clips and snapshots that are not yet downloaded and passes them to add. Each
 * download goes to a .part file, is renamed over the target, gets its camera thumbnail and is
 * recorded through the owner's LocalResService, with events sent through the owner. The queue
 * object is the lock for queue, current and worker.
 */
package com.bririrex.app.sdk.bz.albummgr.service;

import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.AbsDownloadProgressListener;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/** Downloads one device's files, one after another on its own thread, into their local paths. */
public class DeviceDownloadMgr {
    private static final String TAG = "DeviceDownloadMgr";
    /** Set by the screens while a download the user asked for runs; files queued then are not automatic ones. */
    public static volatile boolean isManualDownload;

    private final Device device;
    private final DownloadMgr owner;
    /** Guarded by itself. */
    private final LinkedList<Task> queue = new LinkedList<Task>();
    /** The task downloading now; guarded by queue. */
    private Task current;
    /**
     * Set and cleared only under the queue lock, so add starts a new thread exactly when no worker
     * is running or the last one has already found the queue empty.
     */
    private Thread worker;

    /**
     * auto marks files from the automatic pass so stopAuto can pick them out; canceled is volatile
     * because cancel sets it from a caller's thread while the worker's listener reads it.
     */
    private static final class Task {
        final VBaseFile file;
        final boolean auto;
        volatile boolean canceled;

        Task(VBaseFile file, boolean auto) {
            this.file = file;
            this.auto = auto;
        }
    }

    DeviceDownloadMgr(Device device, DownloadMgr owner) {
        this.device = device;
        this.owner = owner;
    }

    /** The files queued or downloading now. */
    public List<VBaseFile> getDownFileList() {
        List<VBaseFile> files = new ArrayList<VBaseFile>();
        synchronized (queue) {
            // A cancelled task stays in current until its transfer returns, so it is left out
            // here.
            if (current != null && !current.canceled) {
                files.add(current.file);
            }
            for (Task task : queue) {
                files.add(task.file);
            }
        }
        return files;
    }

    /** Queues the files not queued yet and starts the worker if needed. */
    void add(List<VBaseFile> files, boolean auto) {
        synchronized (queue) {
            for (VBaseFile file : files) {
                // isQueued reads current and the queue, so it must run inside this lock; a
                // duplicate within files is also dropped, since its first copy is already queued
                // when the second is checked.
                if (!isQueued(file)) {
                    queue.add(new Task(file, auto));
                }
            }
            if (worker == null && !queue.isEmpty()) {
                worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        work();
                    }
                }, TAG);
                worker.setDaemon(true);
                worker.start();
            }
        }
    }

    /** Takes the files out of the queue, or stops the one downloading; each is reported cancelled. */
    void cancel(Collection<VBaseFile> files) {
        List<VBaseFile> dropped = new ArrayList<VBaseFile>();
        synchronized (queue) {
            Iterator<Task> it = queue.iterator();
            while (it.hasNext()) {
                Task task = it.next();
                // Matching goes through files.contains, that is VBaseFile.equals; queued tasks are
                // removed and reported here, while the running one is only flagged and download
                // reports it once the transfer returns.
                if (files.contains(task.file)) {
                    it.remove();
                    dropped.add(task.file);
                }
            }
            if (current != null && files.contains(current.file)) {
                current.canceled = true;
            }
        }
        // Events are sent after the lock is released, so listener code never runs while the queue
        // is held.
        for (VBaseFile file : dropped) {
            owner.fireCanceled(info(file, 0, file.getSize()));
        }
    }

    /** Drops the queued automatic files and stops the running one if it is automatic. */
    void stopAuto() {
        List<VBaseFile> autoFiles = new ArrayList<VBaseFile>();
        synchronized (queue) {
            for (Task task : queue) {
                if (task.auto) {
                    autoFiles.add(task.file);
                }
            }
            if (current != null && current.auto) {
                autoFiles.add(current.file);
            }
        }
        // A file that finishes between building this list and the cancel is no longer queued or
        // current, so it is simply not matched.
        cancel(autoFiles);
    }

    /** Queues, off the caller's thread, the camera's event clips and snapshots not on the phone. */
    void startAuto() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    queueAutoFiles();
                } catch (RuntimeException e) {
                    VLog.e(TAG, e);
                }
            }
        }, TAG + "-auto");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * A file counts as missing when its row is not marked finished or its local file is gone;
     * device.isAutoDown is read after the database queries, so if it is off by then, nothing is
     * queued.
     */
    private void queueAutoFiles() {
        long albumId = VAlbum.getIdByDevice(device);
        List<VBaseFile> files = new ArrayList<VBaseFile>();
        files.addAll(owner.resMgr.videoDao.queryVideoByAlbumIdAndType(albumId, VBaseFile.TYPE_EVENT));
        files.addAll(owner.resMgr.imageDao.queryImageByAlbumIdAndType(albumId, VBaseFile.TYPE_SNAPSHOT));
        List<VBaseFile> missing = new ArrayList<VBaseFile>();
        for (VBaseFile file : files) {
            if (!file.getIsDownFinish() || !new File(file.getLocalUrl()).isFile()) {
                missing.add(file);
            }
        }
        VLog.v(TAG, "auto download: " + missing.size() + " files");
        if (!missing.isEmpty() && device.isAutoDown) {
            add(missing, true);
        }
    }

    /**
     * Caller must hold the queue lock; a cancelled current task does not count, so its file can be
     * queued again while the cancelled transfer winds down.
     */
    private boolean isQueued(VBaseFile file) {
        if (current != null && !current.canceled && current.file.equals(file)) {
            return true;
        }
        for (Task task : queue) {
            if (task.file.equals(file)) {
                return true;
            }
        }
        return false;
    }

    /** Downloads the queue's files until it is empty, then sends 197634. */
    private void work() {
        while (true) {
            Task task;
            synchronized (queue) {
                // current is set in the same locked step as the poll, so cancel always finds a
                // task either in the queue or running; on empty, worker is cleared before the lock
                // is released so the next add starts a fresh thread.
                task = queue.poll();
                current = task;
                if (task == null) {
                    worker = null;
                    break;
                }
            }
            try {
                // A RuntimeException from one file is logged and the loop moves on to the next
                // file.
                download(task);
            } catch (RuntimeException e) {
                VLog.e(TAG, e);
            }
        }
        // Sent once each time a worker run ends, including runs where every file failed or was
        // cancelled.
        owner.resMgr.notifyMessage(197634, null);
    }

    /**
     * Receives the file as "&lt;path&gt;.part", renames it when complete, fetches its camera
     * thumbnail, records it in the album and sends 197892.
     */
    private void download(final Task task) {
        final VBaseFile file = task.file;
        final File target = new File(file.getLocalUrl());
        final File part = new File(target.getPath() + ".part");
        // A one-element array lets the listener replace the size: it starts at the recorded size
        // and is replaced by any positive size reported to onStart.
        final long[] total = {file.getSize()};
        owner.fireStart(info(file, 0, total[0]));
        AbsDownloadProgressListener listener = new AbsDownloadProgressListener() {
            // -1 ensures the first progress call is sent; after that an event goes out only when
            // getProgress() differs from the last value sent.
            private int lastPercent = -1;

            @Override
            public void onStart(long fileSize) {
                if (fileSize > 0) {
                    total[0] = fileSize;
                }
            }

            @Override
            public void onDownloadSize(long downSize) {
                FileLoadInfo info = info(file, downSize, total[0]);
                if (info.getProgress() != lastPercent) {
                    lastPercent = info.getProgress();
                    owner.fireProgress(info);
                }
            }

            @Override
            public boolean isInterrupt() {
                return task.canceled;
            }
        };
        try {
            new HttpDownloader(true, 25).downloadFile(device.getPlayBackFileUrl(file.getName(),
                    file.getType() == VBaseFile.TYPE_EVENT), part, listener, true);
        } catch (TransportException e) {
            part.delete();
            VLog.w(TAG, "download failed: " + file.getName() + " " + e.getMessage());
            owner.fireError(info(file, 0, total[0]));
            return;
        }
        // Checked after a normal return: a task cancelled during the transfer is discarded here
        // instead of being saved.
        if (task.canceled) {
            part.delete();
            owner.fireCanceled(info(file, 0, total[0]));
            return;
        }
        // Any older file at the target is removed first, since File.renameTo can fail when the
        // destination exists.
        target.delete();
        if (!part.renameTo(target)) {
            part.delete();
            VLog.w(TAG, "cannot move " + part + " to " + target);
            owner.fireError(info(file, 0, total[0]));
            return;
        }
        if (file.getCreateTime() > 0) {
            // The album's time of a file whose name carries none.
            target.setLastModified(file.getCreateTime());
        }
        // Blocks the worker; its result is ignored, so a missing camera thumbnail does not stop
        // the file from being recorded.
        ThumbUtil.fetchCameraThumb(device, file.getName(), VBaseFile.getThumbPath(file.getLocalUrl()));
        owner.resMgr.saveDownFile(target, file.isVideoFile(), device);
        owner.fireFinish(info(file, target.length(), target.length()));
        owner.resMgr.notifyMessage(197892, null);
    }

    private static FileLoadInfo info(VBaseFile file, long downSize, long total) {
        return new FileLoadInfo(file.getLocalUrl(), downSize, total);
    }
}
