/*
 * Lists the push messages the camera can send. Each constant's name is the message name exactly as
 * it arrives, so Enum.valueOf on a received name finds its constant, and a name not listed makes
 * it throw.
 */
package com.bririrex.app.sdk.api.mail;

/** The camera's push messages (mails), named as the camera sends them. */
public enum VYMailMsg {
    MSG_TopvdnStatus, MSG_CallTopVdnMedia, MSG_MMCWarning, MSG_IntoAlbum, MSG_RecordSizeWarning,
    MSG_Report_Warning, MSG_PowerDown, MSG_ButtonMatch, MSG_ButtonBattery, MSG_CameraNeedUpdate,
    MSG_SetRouterAuth, MSG_UpdateFailed, MSG_RecordStatusChanged, MSG_TrackInfoChanged,
    MSG_EDogStatusChanged, MSG_OtherWifiStateChanged, MSG_BindWifiResult, MSG_BindWifiBegin,
    MSG_ModuleState, MSG_FrontCamStateChanged, MSG_RearCamStateChanged, MSG_WiFi_To_Sta,
    MSG_4GStatusChange, MSG_4GPlugStatus, MSG_AR_State_Change, MSG_SimState_Change, MSG_DriveInfo
}
