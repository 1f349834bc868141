package com.bririrex.app.sdk.framework;

import com.bririrex.app.sdk.api.IMsgHandler;
import com.bririrex.app.sdk.bz.devmgr.handler.DeviceMsgHandler;
import com.bririrex.app.sdk.transport.constant.NetworkContast;

/** Which message handler and which command URL serve a device's API type. */
public class DevApiTypeMgr {
    private static final DevApiTypeMgr instance = new DevApiTypeMgr();
    /** Every API type this app knows is served by the one handler. */
    private final IMsgHandler handler = new DeviceMsgHandler();

    public static DevApiTypeMgr getInstance() {
        return instance;
    }

    private DevApiTypeMgr() {
    }

    public IMsgHandler getMsgHandler(int devApiType) {
        return handler;
    }

    /** "http://<camera ip>:<port>/vcam/cmd.cgi?cmd=", to which the command name is appended. */
    public String getHttpUrlPre(int devApiType) {
        return "http://" + NetworkContast.VYOU_DFT_IPADDR + ":" + NetworkContast.HTTP_PORT + "/vcam/cmd.cgi?cmd=";
    }
}
