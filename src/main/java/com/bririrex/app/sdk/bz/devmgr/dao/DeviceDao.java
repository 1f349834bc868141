package com.bririrex.app.sdk.bz.devmgr.dao;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.sharedata.VParams;

/** Keeps the app's own settings for each camera (by its MAC address) in VParams. */
public class DeviceDao {

    /** Stores dev's isAutoDown, isAutoDownFileOnBgRun and localMaxStorage. */
    public void update(Device dev) {
        String mac = mac(dev);
        VParams.putParam("dev_auto_down" + mac + "_tagboolean", dev.isAutoDown);
        VParams.putParam("dev_auto_down_bg" + mac + "_tagboolean", dev.isAutoDownFileOnBgRun);
        VParams.putParam("dev_local_max_storage" + mac + "_tagint", dev.localMaxStorage);
    }

    /** Loads the stored settings into dev; a value never stored keeps dev's own. */
    public void load(Device dev) {
        String mac = mac(dev);
        dev.isAutoDown = (Boolean) VParams.getParam("dev_auto_down" + mac + "_tagboolean", dev.isAutoDown);
        dev.isAutoDownFileOnBgRun = (Boolean) VParams.getParam("dev_auto_down_bg" + mac + "_tagboolean",
                dev.isAutoDownFileOnBgRun);
        dev.localMaxStorage = (Integer) VParams.getParam("dev_local_max_storage" + mac + "_tagint",
                dev.localMaxStorage);
    }

    private static String mac(Device dev) {
        return dev.macAddr == null || dev.macAddr.isEmpty() ? "default" : dev.macAddr;
    }
}
