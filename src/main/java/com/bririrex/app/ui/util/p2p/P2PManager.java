package com.bririrex.app.ui.util.p2p;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.AESCrypt;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadPool;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;

/** The link to the camera: the current device, its login and its base information. */
public class P2PManager {
    private static final String TAG = "P2PManager";
    private static final String LAST_MAC_KEY = "last_device_mac_tagstring";
    private static final P2PManager instance = new P2PManager();
    /** The current device; never null; the same object as devMgr.getCurConnectDev(). */
    public static Device device = new Device();
    /** Runs the camera queries one after another, off the caller's thread. */
    private final ExecutorService worker = VThreadPool.serial("P2PManager");

    public static P2PManager getInstance() {
        return instance;
    }

    private P2PManager() {
    }

    /**
     * Points the device at the camera's address; while nothing is connected, it takes the last
     * connected camera's MAC, so that camera's album shows.
     */
    public void init(Context context) {
        device.ipAddrStr = NetworkContast.VYOU_DFT_IPADDR;
        if (!device.isConnected && device.macAddr == null) {
            device.macAddr = (String) VParams.getParam(LAST_MAC_KEY, null);
        }
    }

    /**
     * On a worker: logs in and reads the camera's base information into the device, then marks it
     * connected (and, if isNotify, tells the state listeners and the ADAS card). A refused login
     * sends phone event 143410; an unreachable camera leaves the device disconnected; a device
     * already connected is left as it is.
     */
    public void initDeviceBaseInfo(final boolean isNotify) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                connect(device, isNotify);
            }
        });
    }

    private void connect(Device dev, boolean isNotify) {
        if (dev.isConnected) {
            return;
        }
        RspMsg login = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_LOGIN_AUTH, null);
        if (login.faultNo < 0) {
            VLog.w(TAG, "camera not reachable, faultNo:" + login.faultNo);
            return;
        }
        if (login.faultNo != 0) {
            VLog.w(TAG, "login refused, faultNo:" + login.faultNo);
            if (AppLib.getInstance().phoneMgr != null) {
                AppLib.getInstance().phoneMgr.notifyMessage(143410, null);
            }
            return;
        }
        RspMsg base = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_BASE_INFO, null);
        if (base.faultNo != 0) {
            VLog.w(TAG, "base info failed, faultNo:" + base.faultNo);
            return;
        }
        JSONObject info = JsonUtils.unpackGeneralRes2Comm(((JsonRspMsg) base).jsonRstData);
        dev.version = info.optString("version", dev.version);
        dev.displayVersion = info.optString("display_version", dev.version);
        dev.sn = AESCrypt.encrypt(info.optString("sn", ""));
        dev.macAddr = info.optString("mac", dev.macAddr);
        VParams.putParam(LAST_MAC_KEY, dev.macAddr);
        dev.model = info.optString("model", "");
        dev.sdcardState = info.optInt("sd_status", 1);
        dev.avDataPort = info.optInt("av_port", dev.avDataPort);
        VLog.i(TAG, "connected: " + dev.model + " " + dev.displayVersion + " sd:" + dev.sdcardState);
        DeviceService devMgr = AppLib.getInstance().devMgr;
        if (devMgr == null) {
            dev.isConnected = true;
            return;
        }
        devMgr.devDao.load(dev);
        devMgr.deviceConnected(dev, isNotify);
        // The update server is asked for newer firmware (459009 and the update card) once the
        // camera's version is known.
        if (AppLib.getInstance().updateMgr != null) {
            AppLib.getInstance().updateMgr.asynUpdateAllUpdateVerInfo();
        }
    }

    /** On the worker, after any pending login: reads which API type the connected camera speaks. */
    public void queryDeviceApiThird() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (!device.isConnected) {
                    return;
                }
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_GET_BASE_INFO, null);
                if (rsp.faultNo == 0) {
                    device.devApiType = JsonUtils.unpackGeneralRes2Comm(((JsonRspMsg) rsp).jsonRstData)
                            .optInt("api_type", device.devApiType);
                    VLog.v(TAG, "api type " + device.devApiType);
                }
            }
        });
    }
}
