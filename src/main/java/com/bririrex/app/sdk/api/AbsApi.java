package com.bririrex.app.sdk.api;

/** The camera's commands; the wire command is the constant's own name. */
public enum AbsApi {
    // commands whose detail DeviceMsgHandler builds
    DEV_LOGIN_AUTH, DEV_LOGIN_MODIFY_AUTH_USER, DEV_LOGIN_MODIFY_AUTH_PWD, DEV_GET_EQUIPFMAUDIOLOOP,
    DEV_DEVICE_WARNING_MSG_CLEAR, DEV_DEVICE_BI_MSG_CLEAR, DEV_SET_DATE, DEV_AUTHENTICATION,
    DEV_GENERAL_SAVE_PARAM, DEV_GENERAL_QUERY_PARAM, DEV_SPERAKER_TURN, DEV_SEND_MD5_CODE,
    DEV_SEND_SET_UPD_INFO, DEV_SEND_MD5_CODE_FOR_DEPART, DEV_SEND_PHONE_IMEI, DEV_SEND_LOGON_INFO,
    DEV_QUERY_RUN_TIME, DEV_GetLogonInfo, DEV_SUPER_DOWNLOAD, DEV_S3_BUCKET_AUTH_SET, DEV_SET_UUID,
    DEV_OPR_CALLREQUEST_ACTION, DEV_GET_SIM_STATE, DEV_GET_BANMASYNC,
    // commands whose reply DeviceMsgHandler parses
    DEV_GET_EQUIPPOWERINFO, DEV_BATTERY_INFO, DEV_GET_DATE, DEV_GET_UPDINFO, DEV_GET_UDPPROCSTATE,
    DEV_GET_EQUIPFMSETTINGSTATE, DEV_GET_COLLISIONSTATE, DEV_QUERY_TRACK_INFO, DEV_QUERY_ROUTER_STATUS,
    DEV_GET_S3_AUTH_INFO, DEV_REMOTE_STORAGE_STATISTICS, DEV_QUERY_CAM_WIFI_CAPACITY, DEV_VOD_QUERY_STATUS,
    DEV_SET_EARTHQUAKE_CLAIBRATION, DEV_GET_TEST_DATA, DEV_NET_DATA_STATE_NOTIF, DEV_QUERY_4G_INFO,
    DEV_QUERY_FLOW, DEV_QUERY_STORAGE_FILE_SIZE, DEV_QUERY_WIFI_SSID_PASSWORD, DEV_GET_AR_STATE,
    DEV_QUERY_DOWNLOAD_EVENT_NUM, DEV_SET_SIM_PAUSE, DEV_FRONT_CAMERA_CONNECT, DEV_BACK_CAMERA_CONNECT,
    DEV_QUERY_PARKING_EVENTLIST, DEV_GET_DEVICE_WARNING_MSG, DEV_GET_DEVICE_BI_MSG,
    DEV_GET_ISCONNECTIONACCESSORIES_STATUS,
    /** Installs the firmware uploaded before; no detail. */
    DEV_TEST_UPGRADE_CONFIRM,
    // SDK-internal commands: the parameter's toString() is the detail
    /** Reply data: version, display_version, sn, mac, model, sd_status (0 ok, 1 error, 2 formatting), av_port, api_type. */
    DEV_GET_BASE_INFO(true),
    /** Reply data {"mails":[{"name":..,"data":{..}}]}; the camera's queue is emptied. */
    DEV_GET_MAIL(true),
    /** Reply data {"files":[{"name":..,"size":..,"type":"video"|"image"|"event","time":ms}]}. */
    DEV_PLAYBACK_LIST(true),
    /** Detail {"status":0|1}: live preview off/on. */
    DEV_PREVIEW_STATUS(true),
    /** Empties the card; the camera then reports sd_status 2 until done. */
    DEV_FORMAT_SDCARD(true);

    /** The command name sent to the camera. */
    public final String cmdName;
    /** True when the parameter itself (its toString()) is the command's detail. */
    public final boolean paramIsDetail;

    AbsApi() {
        this(false);
    }

    AbsApi(boolean paramIsDetail) {
        this.cmdName = name();
        this.paramIsDetail = paramIsDetail;
    }
}
