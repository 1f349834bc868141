package com.bririrex.app.sdk.bz.devmgr.model;

import com.bririrex.app.sdk.bz.albummgr.mode.DistanceData;
import com.bririrex.app.sdk.transport.constant.NetworkContast;

/** A dash camera: its address, identity, state and the app's settings for it. */
public class Device {
    /** Logged in and answering. */
    public volatile boolean isConnected;
    /** Serial number, stored encrypted (AESCrypt). */
    public String sn;
    public String ipAddrStr;
    /** TCP port of the live A/V stream. */
    public int avDataPort;
    public String macAddr;
    /** The firmware's real version. */
    public String version;
    /** The firmware version shown to the user. */
    public String displayVersion;
    /** The camera's model name. */
    public String model;
    /** SD card state from the camera: 0 ok, 1 error or missing, 2 formatting. */
    public int sdcardState;
    /** App settings kept per device by DeviceDao. */
    public boolean isAutoDown;
    public boolean isAutoDownFileOnBgRun;
    /** Local album limit, index 0..3 (1, 5, 10, unlimited). */
    public int localMaxStorage = 1;
    public boolean isConnectACC;
    public DeviceParamInfo params = new DeviceParamInfo();
    public ResStatis resStatis = new ResStatis();
    public String bindedPhoneFlag;
    /** The camera's API generation; chooses the handler and URL in DevApiTypeMgr. */
    public int devApiType;
    public DistanceData.SingleJourneyDistance singleJourneyDistance = new DistanceData.SingleJourneyDistance();

    public boolean isSdcardStatsOK() {
        return sdcardState == 0;
    }

    /** A split front and rear unit; this camera is a single unit. */
    public boolean isAssociated() {
        return false;
    }

    /** This device is the parent (front) unit of its association; a single unit has none. */
    public boolean isAssociaParentSelf() {
        return false;
    }

    public Device getSlaveDev() {
        return null;
    }

    public Device getCurOprDev() {
        return this;
    }

    public Device getCurConnectDev() {
        return this;
    }

    /** URL of a file on the camera. */
    public String getPlayBackFileUrl(String name) {
        return "http://" + ipAddrStr + ":" + NetworkContast.HTTP_PORT + "/" + name;
    }

    /** URL of a file on the camera; event clips are served from the same place. */
    public String getPlayBackFileUrl(String name, boolean isEvent) {
        return getPlayBackFileUrl(name);
    }
}
