/*
 * Keeps the camera's file list for each device, by album id, and passes it to the screens and the
 * album. queryPlaybackList starts a worker that runs readFileList. That method reads the list from
 * the camera and sorts the entries into two groups. Recordings stay in memory, newest first, and
 * snapshots and event clips are synced into the album database. It then tells the live listeners
 * on the main thread, sends 197635, fetches missing thumbnails and may start the automatic
 * download. getDevPlaybackFiles and each PlaybackMgr read the kept recordings only through copies
 * from getRecordings. Each shared map or set is locked on itself, and the querying set allows one
 * read per album at a time.
 */
package com.bririrex.app.sdk.bz.livemgr.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.albummgr.dao.BaseFileDao;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;
import com.bririrex.app.sdk.bz.albummgr.service.ThumbUtil;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.framework.BaseMgr;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.ui.util.p2p.P2PManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The camera's file list: its recordings per device, its snapshots and event clips put into the album. */
public class LiveMgr extends BaseMgr implements IMsgObserver, IDeviceStateListener {
    private static final String TAG = "LiveMgr";
    /**
     * Every playbackListUpdate is posted through this handler, so listeners always hear it on the
     * main thread, whichever thread read the list.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Guarded by itself. */
    private final SparseArray<ILiveStateListener> liveListeners = new SparseArray<ILiveStateListener>();
    /** Each device's recordings, newest first, by album id; guarded by itself. */
    private final Map<Long, List<VVideo>> recordings = new HashMap<Long, List<VVideo>>();
    /** By album id; guarded by itself. */
    private final Map<Long, PlaybackMgr> playbackMgrs = new HashMap<Long, PlaybackMgr>();
    /** Album ids whose list is being read; guarded by itself. */
    private final Set<Long> querying = new HashSet<Long>();

    /**
     * Listens for 393473 (see msgArrival) and, when the device manager exists, for camera connects
     * and disconnects.
     */
    public LiveMgr(Context context) {
        register(393473, this);
        if (AppLib.getInstance().devMgr != null) {
            AppLib.getInstance().devMgr.registerDeviceStateListener(this);
        }
    }

    /**
     * Copies of the device's recordings as last read from the camera, newest first, at most max
     * (0 = all), each marked downloaded / favourite as the album has it. With isQuery a new read
     * of the camera's list starts too.
     */
    public List<VBaseFile> getDevPlaybackFiles(Device dev, int max, boolean isQuery) {
        // A null device gets this empty list.
        List<VBaseFile> files = new ArrayList<VBaseFile>();
        if (dev == null) {
            return files;
        }
        // The read runs on a worker, so the list built below is still the previous read's, not
        // this one's.
        if (isQuery) {
            queryPlaybackList(dev);
        }
        // getRecordings hands back a copy, so this loop needs no lock while a worker replaces the
        // kept list.
        List<VVideo> kept = getRecordings(dev);
        // The album's rows are indexed by local path, so each recording below is matched with a
        // map lookup, not a database query.
        Map<String, VVideo> local = new HashMap<String, VVideo>();
        LocalResService resMgr = AppLib.getInstance().localResMgr;
        for (VVideo row : resMgr.videoDao.queryLocal(VAlbum.getIdByDevice(dev), false, 0)) {
            local.put(row.getLocalUrl(), row);
        }
        // With 12 kept recordings, max 5 gives 5, max 0 gives 12 and max 20 gives 12.
        int count = max > 0 ? Math.min(max, kept.size()) : kept.size();
        for (int i = 0; i < count; i++) {
            VVideo rec = kept.get(i);
            // The flags are set on a new object, so the kept recordings that other callers share
            // stay unmarked.
            VVideo copy = new VVideo(rec.getLocalUrl(), rec.getName(), rec.getAlbumId(), rec.getType(),
                    rec.getCreateTime(), rec.getSize());
            // A recording counts as downloaded when the album has a row with the same local path.
            VVideo row = local.get(rec.getLocalUrl());
            if (row != null) {
                copy.setIsDownFinish(true);
                copy.setIsFave(row.getIsFave());
                copy.setIsAssociateFile(row.getIsAssociateFile());
            }
            files.add(copy);
        }
        return files;
    }

    /**
     * Reads the device's file list from the camera on a worker thread (a read already running is
     * not repeated). Then the live listeners hear playbackListUpdate on the main thread, the
     * album gets the camera's snapshots and event clips (197635) and, when the device's auto
     * download is on, the automatic download starts.
     */
    public void queryPlaybackList(final Device dev) {
        if (dev == null) {
            return;
        }
        final long albumId = VAlbum.getIdByDevice(dev);
        // A second call for an album that is still being read stops here because add returns
        // false.
        synchronized (querying) {
            if (!querying.add(albumId)) {
                return;
            }
        }
        VThreadPool.start(new Runnable() {
            @Override
            public void run() {
                try {
                    readFileList(dev, albumId);
                } catch (RuntimeException e) {
                    VLog.e(TAG, e);
                    notifyPlaybackList(-1, null);
                } finally {
                    // The id is always freed, even after a failure, so a later call can read this
                    // album again.
                    synchronized (querying) {
                        querying.remove(albumId);
                    }
                }
            }
        });
    }

    /** The device's thumbnail source; null for no device. */
    public PlaybackMgr getDevPlaybackMgr(Device dev) {
        if (dev == null) {
            return null;
        }
        long albumId = VAlbum.getIdByDevice(dev);
        // One PlaybackMgr per album id, made on first request and then reused, so thumbnail
        // listeners registered on it keep hearing.
        synchronized (playbackMgrs) {
            PlaybackMgr mgr = playbackMgrs.get(albumId);
            if (mgr == null) {
                mgr = new PlaybackMgr(this, dev);
                playbackMgrs.put(albumId, mgr);
            }
            return mgr;
        }
    }

    /**
     * Where a camera file goes on the phone: with isFile the file itself, else its thumbnail.
     * Null without a device or name.
     */
    public String getNewFolderFilePath(Device dev, String name, boolean isFile) {
        if (dev == null || name == null) {
            return null;
        }
        // folderOf picks the same folder that readFileList uses for that type, so the path matches
        // the album row's local path.
        String path = StorageMgr.getTrunkPath(dev, folderOf(VBaseFile.typeOfName(name))) + name;
        return isFile ? path : VBaseFile.getThumbPath(path);
    }

    public void registeLiveListener(int key, ILiveStateListener listener) {
        synchronized (liveListeners) {
            // A key already registered has its listener replaced.
            liveListeners.put(key, listener);
        }
    }

    public void unRegisteLiveListener(int key) {
        synchronized (liveListeners) {
            liveListeners.remove(key);
        }
    }

    /** 393473: the current device's auto download was switched. */
    @Override
    public boolean msgArrival(int what, Object arg) {
        if (what == 393473) {
            Device dev = P2PManager.device;
            // Turning auto download on reads the list, and the download starts at the end of that
            // read.
            if (dev.isAutoDown) {
                queryPlaybackList(dev);
            } else {
                AppLib.getInstance().localResMgr.downMgr.stop(dev);
            }
        }
        return false;
    }

    /** A camera with auto download on gets its list read, which starts the automatic download. */
    @Override
    public void connected(Device device) {
        if (device != null && device.isAutoDown) {
            queryPlaybackList(device);
        }
    }

    @Override
    public void disconnected(Device device) {
        // Without a resource manager there is no download to stop.
        if (device != null && AppLib.getInstance().localResMgr != null) {
            AppLib.getInstance().localResMgr.downMgr.stop(device);
        }
    }

    /** The device's recordings as last read, newest first (a copy of the list). */
    List<VVideo> getRecordings(Device dev) {
        synchronized (recordings) {
            List<VVideo> kept = recordings.get(VAlbum.getIdByDevice(dev));
            // A device never read gives an empty list; a copy is returned so callers can iterate
            // while a new read replaces the entry.
            return kept == null ? new ArrayList<VVideo>() : new ArrayList<VVideo>(kept);
        }
    }

    private void readFileList(Device dev, long albumId) {
        // Blocks until the camera answers; this method runs only on the query worker.
        RspMsg rsp = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_PLAYBACK_LIST, null);
        if (rsp.faultNo != 0 || !(rsp instanceof JsonRspMsg)) {
            VLog.w(TAG, "file list not read, faultNo:" + rsp.faultNo);
            // The failure code is the faultNo when it is non-zero, else -1 for a reply that is not
            // JSON.
            notifyPlaybackList(rsp.faultNo != 0 ? rsp.faultNo : -1, null);
            return;
        }
        JSONArray array = JsonUtils.unpackGeneralRes2Comm(((JsonRspMsg) rsp).jsonRstData).optJSONArray("files");
        List<VVideo> recs = new ArrayList<VVideo>();
        List<VBaseFile> events = new ArrayList<VBaseFile>();
        // A reply without "files" yields no entries, so the device's kept recordings become an
        // empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            String name = item == null ? "" : item.optString("name");
            if (name.length() == 0) {
                continue;
            }
            long size = item.optLong("size");
            long time = item.optLong("time");
            // A missing or non-positive time is derived from the file name without its extension.
            if (time <= 0) {
                time = SportUtils.getVideoCreateTimeByName(SportUtils.getVideoNameNoExByPath(name));
            }
            String kind = item.optString("type");
            // "image" becomes a snapshot in folder 0 and "event" an event clip in folder 2; any
            // other or missing type is a recording in folder 1.
            if ("image".equals(kind)) {
                events.add(new VImage(StorageMgr.getTrunkPath(dev, 0) + name, name, albumId,
                        VBaseFile.TYPE_SNAPSHOT, time, size));
            } else if ("event".equals(kind)) {
                events.add(new VVideo(StorageMgr.getTrunkPath(dev, 2) + name, name, albumId,
                        VBaseFile.TYPE_EVENT, time, size));
            } else {
                recs.add(new VVideo(StorageMgr.getTrunkPath(dev, 1) + name, name, albumId,
                        VBaseFile.TYPE_RECORD, time, size));
            }
        }
        Collections.sort(recs, new Comparator<VVideo>() {
            @Override
            public int compare(VVideo a, VVideo b) {
                // b before a gives newest first: times 300, 100 and 200 end up as 300, 200, 100.
                return Long.compare(b.getCreateTime(), a.getCreateTime());
            }
        });
        synchronized (recordings) {
            // The whole list is replaced, so recordings gone from the camera disappear here too.
            recordings.put(albumId, recs);
        }
        VLog.v(TAG, "camera list: " + recs.size() + " recordings, " + events.size() + " events");
        LocalResService resMgr = AppLib.getInstance().localResMgr;
        // The album is updated before any notice goes out, so readers of 197635 find the new rows.
        storeEvents(resMgr, albumId, events);
        // Listeners get every recording (max 0), marked as the album now has them.
        notifyPlaybackList(0, getDevPlaybackFiles(dev, 0, false));
        resMgr.notifyMessage(197635, null);
        int fetched = 0;
        for (VBaseFile file : events) {
            String thumb = file.getCacheImgUrl();
            // Only files with no thumbnail on the phone are fetched; a second 197635 follows only
            // when at least one arrived.
            if (!new File(thumb).isFile() && ThumbUtil.fetchCameraThumb(dev, file.getName(), thumb)) {
                fetched++;
            }
        }
        if (fetched > 0) {
            resMgr.notifyMessage(197635, null);
        }
        if (dev.isAutoDown) {
            // Started last, after the album rows for the event files exist.
            resMgr.downMgr.start(dev);
        }
    }

    /**
     * Makes the album's snapshot and event clip rows match the camera: new files are added,
     * files gone from the camera and not downloaded are dropped, and rows whose download was
     * removed from the phone are marked not downloaded.
     */
    private static void storeEvents(LocalResService resMgr, long albumId, List<VBaseFile> events) {
        // Holds the camera's paths; each path that matches a row is removed, so what is left
        // afterwards are files new to the album.
        Set<String> onCamera = new HashSet<String>();
        for (VBaseFile file : events) {
            onCamera.add(file.getLocalUrl());
        }
        List<VBaseFile> rows = new ArrayList<VBaseFile>();
        rows.addAll(resMgr.imageDao.queryImageByAlbumIdAndType(albumId, VBaseFile.TYPE_SNAPSHOT));
        rows.addAll(resMgr.videoDao.queryVideoByAlbumIdAndType(albumId, VBaseFile.TYPE_EVENT));
        for (VBaseFile row : rows) {
            boolean present = new File(row.getLocalUrl()).isFile();
            // A row not downloaded and missing from the camera is deleted; a downloaded row whose
            // file is gone from the phone is kept but marked not downloaded.
            if (!row.getIsDownFinish() && !onCamera.contains(row.getLocalUrl())) {
                daoOf(resMgr, row).deleteByFilePath(row.getLocalUrl());
            } else if (row.getIsDownFinish() && !present) {
                row.setIsDownFinish(false);
                save(resMgr, row);
            }
            onCamera.remove(row.getLocalUrl());
        }
        for (VBaseFile file : events) {
            if (onCamera.contains(file.getLocalUrl())) {
                // A new row counts as downloaded when its file is already at the local path.
                file.setIsDownFinish(new File(file.getLocalUrl()).isFile());
                save(resMgr, file);
            }
        }
    }

    private static BaseFileDao<?> daoOf(LocalResService resMgr, VBaseFile file) {
        // Video rows, event clips among them, use the video table; all others use the image table.
        return file.isVideoFile() ? resMgr.videoDao : resMgr.imageDao;
    }

    private static void save(LocalResService resMgr, VBaseFile file) {
        if (file.isVideoFile()) {
            resMgr.videoDao.save((VVideo) file);
        } else {
            resMgr.imageDao.save((VImage) file);
        }
    }

    private static int folderOf(int type) {
        // Mirrors the folders readFileList uses: snapshot 0, event clip 2, anything else 1.
        if (type == VBaseFile.TYPE_SNAPSHOT) {
            return 0;
        }
        return type == VBaseFile.TYPE_EVENT ? 2 : 1;
    }

    private void notifyPlaybackList(final int resultCode, final Object data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Listeners are copied under the lock and called outside it, so one may unregister
                // itself during the call without a deadlock.
                List<ILiveStateListener> targets = new ArrayList<ILiveStateListener>();
                synchronized (liveListeners) {
                    for (int i = 0; i < liveListeners.size(); i++) {
                        targets.add(liveListeners.valueAt(i));
                    }
                }
                for (ILiveStateListener listener : targets) {
                    listener.playbackListUpdate(resultCode, data);
                }
            }
        });
    }
}
