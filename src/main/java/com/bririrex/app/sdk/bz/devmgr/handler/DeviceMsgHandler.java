/*
 * Routes device commands for the SDK in three ways, each by switching on an enum and calling one
 * DeviceMsgHandlerHepler instance: it builds the JSON body of outgoing commands, processes
 * synchronous replies, and dispatches asynchronous mail notifications. All three IMsgHandler
 * methods share that helper, so any state it keeps is shared across sending, replies and mails. An
 * outgoing command with no case gets an empty body. A reply with a nonzero faultNo is logged and
 * dropped before any helper sees it.
 */
package com.bririrex.app.sdk.bz.devmgr.handler;

import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.IMsgHandler;
import com.bririrex.app.sdk.api.mail.VYMailMsg;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.hicar.HicarSdkMgr;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 摄像机命令分发
 */
public class DeviceMsgHandler implements IMsgHandler{
	private static final String TAG = "DeviceMsgHandler";
	
	/**
	 * Created once per handler and used by every dispatch method below, so these calls all reach
	 * the same helper object.
	 */
	private DeviceMsgHandlerHepler helper = new DeviceMsgHandlerHepler();
	
	@Override
	public String getRealCmd(AbsApi api) {
		// Every api is sent under its own cmdName unchanged; no command is renamed or remapped
		// here.
		return api.cmdName;
	}
	@Override
	public String getSendCmdDetail(AbsApi api, SendMsg msg) {
		// Starts as an empty string so an api that reaches the default branch returns "" rather
		// than null.
		String json = "";
		switch (api) {
		case DEV_LOGIN_AUTH:
			json = helper.handleLoginAuth(msg);
			break;
		case DEV_LOGIN_MODIFY_AUTH_USER:
		case DEV_LOGIN_MODIFY_AUTH_PWD:
			// Both modify-auth commands expect paramObj to already be the finished body as a
			// String. Any other type throws ClassCastException, and a null paramObj makes the
			// method return null instead of "".
			json = (String) msg.paramObj;
			break;
		case DEV_GET_EQUIPFMAUDIOLOOP:
			// These three clear/get commands send paramObj's toString() as is, so paramObj must be
			// non-null or a NullPointerException is thrown here.
			json = msg.paramObj.toString();
			break;
		case DEV_DEVICE_WARNING_MSG_CLEAR:
			json = msg.paramObj.toString();
			break;
		case DEV_DEVICE_BI_MSG_CLEAR:
			json = msg.paramObj.toString();
			break;
		case DEV_SET_DATE:
			// Date and authentication bodies are built by the helper without reading msg, so
			// paramObj is not used for them.
			json = helper.handleSetDate();
			break;
		case DEV_AUTHENTICATION:
			json = helper.handleAuthentication();
			break;
		case DEV_GENERAL_SAVE_PARAM:
			json = helper.handleSaveCameraParam(msg);
			break;
		case DEV_GENERAL_QUERY_PARAM:
			json = helper.handleQueryCameraParam(msg);
			break;
		case DEV_SPERAKER_TURN:
			json = helper.handleVoiceParam(msg);
			break;
		case DEV_SEND_MD5_CODE:
			json = helper.handleMD5Code(msg);
			break;
		case DEV_SEND_SET_UPD_INFO:
			json = helper.handleUpdateInfo(msg);
			break;
		case DEV_SEND_MD5_CODE_FOR_DEPART:
			json = helper.handlePartMD5Code(msg);
			break;
		case DEV_SEND_PHONE_IMEI:
			json = helper.handlePhoneImei(msg);
			break;
		case DEV_SEND_LOGON_INFO:
			json = helper.handleSendLogonInfo(msg);
			break;
		case DEV_QUERY_RUN_TIME:
			json = helper.handleQueryRunTime(msg);
			break;
		case DEV_GetLogonInfo:
			json = helper.handleLogonInfoDetail(msg);
			break;
		case DEV_SUPER_DOWNLOAD:
			json = helper.handleSuperDownload(msg);
			break;
		case DEV_S3_BUCKET_AUTH_SET:
			json = helper.handleS3AuthSet(msg);
			break;
		case DEV_SET_UUID:
			json = helper.handleSetDevUuid(msg);
			break;
		case DEV_OPR_CALLREQUEST_ACTION:
			json = helper.handleResponeCallRequest(msg);
			break;
		case DEV_GET_SIM_STATE:
			json = helper.handleGetSimState(msg);
			break;
		case DEV_GET_BANMASYNC:
			json = helper.handleGetBanMaSync(msg);
			break;
		default:
			break;
		}
		return json;
	}
	@Override
	public void handleSynMsg(AbsApi api, RspMsg msg) {
		// Any nonzero faultNo, positive or negative, ends handling here. A failed reply therefore
		// never reaches the helper, and msg.cusObj stays unset for DEV_GetLogonInfo.
		if (msg.faultNo!=0) {
			VLog.w(TAG, "faultNo:"+msg.faultNo);
			return;
		}
		switch (api) {
		case DEV_LOGIN_AUTH:
			helper.handleDevAuthentication(msg);
			break;
		case DEV_GET_EQUIPPOWERINFO:
			helper.handlePowerInfo(msg);
			break;
		case DEV_BATTERY_INFO:
			helper.handleBatteryInfo(msg);
			break;
		case DEV_GET_DATE:
			helper.handleDevDate(msg);
			break;
		case DEV_GET_UPDINFO:
			helper.handleUpdInfo(msg);
			break;
		case DEV_GET_UDPPROCSTATE:
			helper.handleUpdProcState(msg);
			break;
		case DEV_GET_EQUIPFMSETTINGSTATE:
			helper.handleFmSettingState(msg);
			break;
		case DEV_GET_COLLISIONSTATE:
			helper.handleCollisionState(msg);
			break;
		case DEV_QUERY_TRACK_INFO:
			helper.handleQueryTrackInfo(msg);
			break;
		case DEV_QUERY_ROUTER_STATUS:
			helper.handleRouterStatus(msg);
			break;
		case DEV_GET_S3_AUTH_INFO:
			helper.handleS3AuthInfo(msg);
			break;
		case DEV_REMOTE_STORAGE_STATISTICS:
			helper.handlerRemoteStorageStatis(msg);
			break;
		case DEV_QUERY_CAM_WIFI_CAPACITY:
			helper.handlerWifiCapacity(msg);
			break;
		case DEV_VOD_QUERY_STATUS:
			helper.handlerVodStatusInfo(msg);
			break;
		case DEV_SET_EARTHQUAKE_CLAIBRATION:
			helper.handlerGpsAndGsensorRefresh(msg);
			break;
		case DEV_GET_TEST_DATA:
			helper.handlerDevTestDate(msg);
			break;
		case DEV_NET_DATA_STATE_NOTIF:
			helper.handleNetDataInfo(msg);
			break;
		case DEV_QUERY_4G_INFO:
			helper.handle4gCameraStatusInfo(msg);
			break;
		case DEV_QUERY_FLOW:
			helper.handleQueryFlow(msg);
			break;
		case DEV_QUERY_STORAGE_FILE_SIZE:
			helper.handleQueryStorageFileSize(msg);
			break;
		case DEV_QUERY_WIFI_SSID_PASSWORD:
			helper.handleQueryWifiSsidAndPassword(msg);
			break;
		case DEV_GET_AR_STATE:
			helper.handleQueryARState(msg);
			break;
		case DEV_QUERY_DOWNLOAD_EVENT_NUM:
	    	helper.handleQueryEventNum(msg);
	    	break;
		case DEV_GET_SIM_STATE:
			helper.handleSimStateInfo(msg);
			break;
		case DEV_SET_SIM_PAUSE:
			helper.handleSimPauseState(msg);
			break;
		case DEV_QUERY_RUN_TIME:
			helper.handleQueryRunTimeRes(msg);
			break;
		case DEV_GetLogonInfo:
			// This is the only reply case that writes a result back into msg.cusObj, so the caller
			// reads the parsed logon info from the reply object itself.
			msg.cusObj = helper.handleLogonInfoReq(msg);
			break;
		case DEV_FRONT_CAMERA_CONNECT:
			// The cast assumes camera-connect replies arrive as JsonRspMsg, and any other RspMsg
			// subtype throws ClassCastException. The same helper methods serve the front and rear
			// camera mails below, so replies and mails share one update path.
			helper.handleFrontCamConnect(msg.device, ((JsonRspMsg)msg).jsonRstData);
			break;
		case DEV_BACK_CAMERA_CONNECT:
			helper.handleRearCamConnect(msg.device, ((JsonRspMsg)msg).jsonRstData);
			break;
		case DEV_QUERY_PARKING_EVENTLIST:
			helper.handleDevParkingEventList(msg);
			break;
		case DEV_GET_DEVICE_WARNING_MSG:
			helper.handleDeviceWarningMsg(msg);
			break;
		case DEV_GET_DEVICE_BI_MSG:
			helper.handleDeviceBiMsg(msg);
			break;
		case DEV_GET_ISCONNECTIONACCESSORIES_STATUS:
			helper.handleDevIsConnectAccStatus(msg);
			break;
		// Apis without a case here, including those that only have a send body, are ignored with
		// no log.
		default:
			break;
		}
	}
	
	@Override
	public void handleMailMsg(Device device, Object mail, JSONObject data){
		// mail must be a VYMailMsg, or the cast throws ClassCastException; a null mail throws
		// NullPointerException when the switch reads the enum.
		switch ((VYMailMsg) mail) {

		case MSG_TopvdnStatus:
			helper.mailShareState(device, data);
			break;
		case MSG_CallTopVdnMedia:
			helper.mailCallRequest(device,data);
			break;
		case MSG_MMCWarning:
			helper.mailSDcardWarn(device, data);
			break;
		case MSG_IntoAlbum:
			helper.mailCallIntoAlbum(device, data);
			break;
		case MSG_RecordSizeWarning:
			helper.mailRecordStore(data);
			break;
		case MSG_Report_Warning:
	    	// Warning reports bypass the helper: the single data object is wrapped in a
	    	// one-element JSONArray and passed, together with the device, to the HicarSdkMgr
	    	// singleton.
	    	JSONArray array = new JSONArray();
	    	array.put(data);
	    	HicarSdkMgr.getInstance().reportDeviceMsg(array, device);
			break;
		case MSG_PowerDown:
			helper.mailCameraPowerOff(device, data);
			break;
		case MSG_ButtonMatch: //配对回应
			helper.mailCameraMatch(device, data);
			break;
		case MSG_ButtonBattery: //按钮电量回应
			helper.mailCameraBtnBattery(device, data);
			break;
		case MSG_CameraNeedUpdate: //摄像机需要升级
			helper.mailUpdateStatusChange(device, data);
			break;
		case MSG_SetRouterAuth: //摄像机无线路由器信息更改
			helper.mailSetRouterRsp(device, data);
			break;
		case MSG_UpdateFailed: //摄像机升级出错
			helper.mailSetRouterRsp(device, data);
			break;
		case MSG_RecordStatusChanged: //摄像机录制状态更改
			helper.mailRecordStatusRsp(device, data);
			break;
		case MSG_TrackInfoChanged: //摄像机车辆信息更改
			helper.mailTrackInfoRsp(device, data);
			break;
		case MSG_EDogStatusChanged: //电子狗信息更改
			helper.mailEDogStatusChanged(device, data);
			break;
		case MSG_OtherWifiStateChanged:
			helper.mailDevOnlineChanged(device, data);
			break;
		case MSG_BindWifiResult:
			helper.mailBindWifiResult(device, data);
			break;
		case MSG_BindWifiBegin:
			helper.mailBindWifiBegin(device, data);
			break;
		case MSG_ModuleState:
			helper.mailModuleState(device, data);
			break;
		case MSG_FrontCamStateChanged:
			// Mail-driven camera state changes reuse the connect-reply handlers, passing the
			// mail's data where replies pass jsonRstData.
			helper.handleFrontCamConnect(device, data);
			break;
		case MSG_RearCamStateChanged:
			helper.handleRearCamConnect(device, data);
			break;
		case MSG_WiFi_To_Sta:
			helper.mailWifiChangeSta(device, data);
			break;
		case MSG_4GStatusChange:
			helper.mail4GWorkingStatusChange(device, data);
			break;
		case MSG_4GPlugStatus:
			helper.mail4gPlugStatusChange(device, data);
			break;
		case MSG_AR_State_Change:
			helper.mailARStateChange(device, data);
			break;
		case MSG_SimState_Change:
			helper.handle4GIccidState(device, data);
			break;
		case MSG_DriveInfo:
			helper.handleDriveInfo(device, data);
			break;
		// Mail kinds without a case are dropped silently.
		default:
			break;
		}
	}
}
