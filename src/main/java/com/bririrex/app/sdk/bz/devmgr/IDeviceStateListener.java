package com.bririrex.app.sdk.bz.devmgr;

import com.bririrex.app.sdk.bz.devmgr.model.Device;

/** Told when a camera connects or drops; may be called off the main thread. */
public interface IDeviceStateListener {
    void connected(Device device);

    void disconnected(Device device);
}
