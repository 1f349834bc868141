package com.bririrex.app.sdk.bz.devmgr.handler;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.DistanceData;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * DeviceMsgHandler's work: builds command details from the message's parameter, and reads
 * replies and mails into the device and the managers. Replies and mails nothing in the app reads
 * are only logged.
 */
public class DeviceMsgHandlerHepler {
    private static final String TAG = "DeviceMsgHandlerHepler";
    /** The camera's factory login. */
    private static final String LOGIN_USER = "admin";
    private static final String LOGIN_PASSWORD = "admin";

    // ---- send side: the command's detail ----

    /** Login: the SendMsg's JSON, or the factory login. */
    public String handleLoginAuth(SendMsg msg) {
        if (msg.paramObj != null) {
            return msg.paramObj.toString();
        }
        JSONObject o = new JSONObject();
        put(o, "user", LOGIN_USER);
        put(o, "password", LOGIN_PASSWORD);
        return o.toString();
    }

    /** Set date: the phone's time. */
    public String handleSetDate() {
        JSONObject o = new JSONObject();
        put(o, "date", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        return o.toString();
    }

    public String handleAuthentication() {
        JSONObject o = new JSONObject();
        put(o, "client", "ddpplugins5");
        return o.toString();
    }

    /** {key: value, ...} of the GeneralParam. */
    public String handleSaveCameraParam(SendMsg msg) {
        JSONObject o = new JSONObject();
        if (msg.paramObj instanceof GeneralParam) {
            for (Map.Entry<String, Object> e : ((GeneralParam) msg.paramObj).getParams().entrySet()) {
                put(o, e.getKey(), e.getValue());
            }
        }
        return o.toString();
    }

    /** {"keys":[..]} of the String[] keys. */
    public String handleQueryCameraParam(SendMsg msg) {
        JSONArray keys = new JSONArray();
        if (msg.paramObj instanceof String[]) {
            for (String k : (String[]) msg.paramObj) {
                keys.put(k);
            }
        }
        JSONObject o = new JSONObject();
        put(o, "keys", keys);
        return o.toString();
    }

    public String handleVoiceParam(SendMsg msg) {
        return detail("speaker", msg);
    }

    public String handleMD5Code(SendMsg msg) {
        return detail("md5", msg);
    }

    public String handleUpdateInfo(SendMsg msg) {
        return detail("upd_info", msg);
    }

    public String handlePartMD5Code(SendMsg msg) {
        return detail("part_md5", msg);
    }

    public String handlePhoneImei(SendMsg msg) {
        return detail("imei", msg);
    }

    public String handleSendLogonInfo(SendMsg msg) {
        return detail("logon_info", msg);
    }

    public String handleQueryRunTime(SendMsg msg) {
        return detail("type", msg);
    }

    public String handleLogonInfoDetail(SendMsg msg) {
        return detail("user", msg);
    }

    /** {"switch":"on"|"off"} of the Boolean. */
    public String handleSuperDownload(SendMsg msg) {
        JSONObject o = new JSONObject();
        put(o, "switch", Boolean.TRUE.equals(msg.paramObj) ? "on" : "off");
        return o.toString();
    }

    public String handleS3AuthSet(SendMsg msg) {
        return detail("s3_auth", msg);
    }

    public String handleSetDevUuid(SendMsg msg) {
        return detail("uuid", msg);
    }

    public String handleResponeCallRequest(SendMsg msg) {
        return detail("action", msg);
    }

    public String handleGetSimState(SendMsg msg) {
        return detail("sim", msg);
    }

    public String handleGetBanMaSync(SendMsg msg) {
        return detail("sync", msg);
    }

    // ---- replies ----

    public void handleDevAuthentication(RspMsg msg) {
        log("login", msg);
    }

    public void handlePowerInfo(RspMsg msg) {
        log("power info", msg);
    }

    public void handleBatteryInfo(RspMsg msg) {
        log("battery info", msg);
    }

    public void handleDevDate(RspMsg msg) {
        log("date", msg);
    }

    public void handleUpdInfo(RspMsg msg) {
        log("update info", msg);
    }

    public void handleUpdProcState(RspMsg msg) {
        log("update state", msg);
    }

    public void handleFmSettingState(RspMsg msg) {
        log("fm setting", msg);
    }

    public void handleCollisionState(RspMsg msg) {
        log("collision state", msg);
    }

    public void handleQueryTrackInfo(RspMsg msg) {
        log("track info", msg);
    }

    public void handleRouterStatus(RspMsg msg) {
        log("router status", msg);
    }

    public void handleS3AuthInfo(RspMsg msg) {
        log("s3 auth", msg);
    }

    public void handlerRemoteStorageStatis(RspMsg msg) {
        log("storage statistics", msg);
    }

    public void handlerWifiCapacity(RspMsg msg) {
        log("wifi capacity", msg);
    }

    public void handlerVodStatusInfo(RspMsg msg) {
        log("vod status", msg);
    }

    public void handlerGpsAndGsensorRefresh(RspMsg msg) {
        log("gsensor calibration", msg);
    }

    public void handlerDevTestDate(RspMsg msg) {
        log("test data", msg);
    }

    public void handleNetDataInfo(RspMsg msg) {
        log("net data", msg);
    }

    public void handle4gCameraStatusInfo(RspMsg msg) {
        log("4g info", msg);
    }

    public void handleQueryFlow(RspMsg msg) {
        log("flow", msg);
    }

    public void handleQueryStorageFileSize(RspMsg msg) {
        log("storage file size", msg);
    }

    public void handleQueryWifiSsidAndPassword(RspMsg msg) {
        log("wifi ssid", msg);
    }

    public void handleQueryARState(RspMsg msg) {
        log("ar state", msg);
    }

    public void handleQueryEventNum(RspMsg msg) {
        log("event count", msg);
    }

    public void handleSimStateInfo(RspMsg msg) {
        log("sim state", msg);
    }

    public void handleSimPauseState(RspMsg msg) {
        log("sim pause", msg);
    }

    public void handleQueryRunTimeRes(RspMsg msg) {
        log("run time", msg);
    }

    /** The reply's data object, for the caller to read from RspMsg.cusObj. */
    public Object handleLogonInfoReq(RspMsg msg) {
        return data(msg);
    }

    public void handleFrontCamConnect(Device device, JSONObject data) {
        VLog.v(TAG, "front camera: " + data);
    }

    public void handleRearCamConnect(Device device, JSONObject data) {
        VLog.v(TAG, "rear camera: " + data);
    }

    public void handleDevParkingEventList(RspMsg msg) {
        log("parking events", msg);
    }

    public void handleDeviceWarningMsg(RspMsg msg) {
        log("warnings", msg);
    }

    public void handleDeviceBiMsg(RspMsg msg) {
        log("bi messages", msg);
    }

    /** {"acc":1|0}: the camera runs on the car's ACC line. */
    public void handleDevIsConnectAccStatus(RspMsg msg) {
        if (msg.device != null) {
            msg.device.isConnectACC = data(msg).optInt("acc", 0) == 1;
        }
    }

    // ---- mails ----

    public void mailShareState(Device device, JSONObject data) {
        logMail("share state", data);
    }

    public void mailCallRequest(Device device, JSONObject data) {
        logMail("call request", data);
    }

    /** {"sd_status":n}: 0 the card is fine again (327936), anything else a card problem (327937). */
    public void mailSDcardWarn(Device device, JSONObject data) {
        int state = data.optInt("sd_status", 1);
        device.sdcardState = state;
        if (AppLib.getInstance().alarmMgr != null) {
            AppLib.getInstance().alarmMgr.notifyMessage(state == 0 ? 327936 : 327937, device);
        }
    }

    public void mailCallIntoAlbum(Device device, JSONObject data) {
        logMail("into album", data);
    }

    public void mailRecordStore(JSONObject data) {
        logMail("record size warning", data);
    }

    /** The camera is powering down: it is gone. */
    public void mailCameraPowerOff(Device device, JSONObject data) {
        DeviceService devMgr = AppLib.getInstance().devMgr;
        if (devMgr != null) {
            devMgr.deviceDisconnected(device);
        }
    }

    public void mailCameraMatch(Device device, JSONObject data) {
        logMail("button match", data);
    }

    public void mailCameraBtnBattery(Device device, JSONObject data) {
        logMail("button battery", data);
    }

    public void mailUpdateStatusChange(Device device, JSONObject data) {
        logMail("camera needs update", data);
    }

    public void mailSetRouterRsp(Device device, JSONObject data) {
        logMail("router auth", data);
    }

    public void mailRecordStatusRsp(Device device, JSONObject data) {
        logMail("record status", data);
    }

    public void mailTrackInfoRsp(Device device, JSONObject data) {
        logMail("track info", data);
    }

    public void mailEDogStatusChanged(Device device, JSONObject data) {
        logMail("e-dog status", data);
    }

    /** {"other_login":1}: another phone has logged in to the camera (264193). */
    public void mailDevOnlineChanged(Device device, JSONObject data) {
        DeviceService devMgr = AppLib.getInstance().devMgr;
        if (data.optInt("other_login", 0) == 1 && devMgr != null) {
            devMgr.notifyMessage(264193, device);
        }
    }

    public void mailBindWifiResult(Device device, JSONObject data) {
        logMail("bind wifi result", data);
    }

    public void mailBindWifiBegin(Device device, JSONObject data) {
        logMail("bind wifi begin", data);
    }

    /** Module state. */
    public void mailModuleState(Device device, JSONObject data) {
        logMail("module state", data);
    }

    public void mailWifiChangeSta(Device device, JSONObject data) {
        logMail("wifi to station", data);
    }

    public void mail4GWorkingStatusChange(Device device, JSONObject data) {
        logMail("4g status", data);
    }

    public void mail4gPlugStatusChange(Device device, JSONObject data) {
        logMail("4g plug", data);
    }

    public void mailARStateChange(Device device, JSONObject data) {
        logMail("ar state", data);
    }

    public void handle4GIccidState(Device device, JSONObject data) {
        logMail("sim state", data);
    }

    /**
     * Trip data {"avg_speed","speed_up_count","speed_down_count","sharp_turn_count","duration",
     * "distance"} into device.singleJourneyDistance, then 17825832.
     */
    public void handleDriveInfo(Device device, JSONObject data) {
        DistanceData.SingleJourneyDistance trip = new DistanceData.SingleJourneyDistance();
        trip.avgSpeed = data.optInt("avg_speed");
        trip.speedUpCount = data.optInt("speed_up_count");
        trip.speedDownCount = data.optInt("speed_down_count");
        trip.sharpTurnCount = data.optInt("sharp_turn_count");
        trip.duration = data.optInt("duration");
        trip.distance = data.optDouble("distance", 0);
        device.singleJourneyDistance = trip;
        DeviceService devMgr = AppLib.getInstance().devMgr;
        if (devMgr != null) {
            devMgr.notifyMessage(17825832, trip);
        }
    }

    // ---- helpers ----

    /** {key: parameter}, or the parameter's own JSON when it is a JSONObject; "" without one. */
    private static String detail(String key, SendMsg msg) {
        if (msg.paramObj == null) {
            return "";
        }
        if (msg.paramObj instanceof JSONObject) {
            return msg.paramObj.toString();
        }
        JSONObject o = new JSONObject();
        put(o, key, JSONObject.wrap(msg.paramObj));
        return o.toString();
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            VLog.w(TAG, "not put " + key + ": " + e);
        }
    }

    private static JSONObject data(RspMsg msg) {
        return msg instanceof JsonRspMsg ? JsonUtils.unpackGeneralRes2Comm(((JsonRspMsg) msg).jsonRstData)
                : new JSONObject();
    }

    private static void log(String what, RspMsg msg) {
        VLog.v(TAG, what + ": " + data(msg));
    }

    private static void logMail(String what, JSONObject data) {
        VLog.v(TAG, "mail " + what + ": " + data);
    }
}
