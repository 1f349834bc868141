package com.bririrex.app.sdk.bz.phone.bs;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;

import java.io.File;

/**
 * The app's storage folders: logs, temporary files and the per-device album folders.
 */
public class StorageMgr {

    /** Folder for saved logs, ends with "/". */
    public static String CACHE_PATH_LOG;
    /** Folder for temporary files (e.g. firmware packages), ends with "/". */
    public static String CACHE_PATH_TEMP;

    private static File rootDir;

    public static void init(Context context) {
        rootDir = context.getFilesDir();
        CACHE_PATH_LOG = folder(new File(rootDir, "log"));
        CACHE_PATH_TEMP = folder(new File(rootDir, "temp"));
    }

    /**
     * The device's album folder for a file type, created if needed, ending with "/".
     *
     * @param type 0 image, 1 video, 2 event clip, 3 thumbnail
     */
    public static String getTrunkPath(Device dev, int type) {
        if (rootDir == null) {
            Context context = AppLib.getInstance().context;
            if (context == null) {
                throw new IllegalStateException("StorageMgr is not initialised");
            }
            init(context);
        }
        String mac = dev == null ? null : dev.macAddr;
        String devFolder = (mac == null || mac.length() == 0) ? "default" : mac.replace(":", "");
        String sub;
        switch (type) {
            case 0:
                sub = "image";
                break;
            case 1:
                sub = "video";
                break;
            case 2:
                sub = "event";
                break;
            case 3:
                sub = "thumb";
                break;
            default:
                sub = "other";
                break;
        }
        return folder(new File(new File(new File(rootDir, "album"), devFolder), sub));
    }

    private static String folder(File dir) {
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }
}
