package com.bririrex.app.sdk.bz.albummgr.mode;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;
import com.bririrex.app.sdk.bz.devmgr.model.Device;

/** Album ids: one album per device, numbered from its MAC address (0 without one). */
public class VAlbum {
    /** No album. */
    public static final long NUKNOWN_ID = -1L;

    /** The device's album id; NUKNOWN_ID for no device. */
    public static long getIdByDevice(Device dev) {
        if (dev == null) {
            return NUKNOWN_ID;
        }
        String mac = dev.macAddr;
        if (mac == null) {
            return 0;
        }
        String hex = mac.replaceAll("[^0-9A-Fa-f]", "");
        if (hex.length() == 0) {
            return 0;
        }
        if (hex.length() > 15) {
            return mac.hashCode() & 0x7fffffffL;
        }
        return Long.parseLong(hex, 16);
    }

    /**
     * True for an album id that getIdByDevice can give; when hasFiles is true, the album must also
     * hold files in the store.
     */
    public static boolean isContain(long albumId, boolean hasFiles) {
        if (albumId < 0) {
            return false;
        }
        if (!hasFiles) {
            return true;
        }
        LocalResService resMgr = AppLib.getInstance().localResMgr;
        return resMgr != null && (resMgr.imageDao.hasAlbum(albumId) || resMgr.videoDao.hasAlbum(albumId));
    }
}
