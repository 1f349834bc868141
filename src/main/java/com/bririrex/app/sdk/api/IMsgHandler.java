package com.bririrex.app.sdk.api;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;

import org.json.JSONObject;

/** Turns commands into the camera's wire form and handles its replies and mails. */
public interface IMsgHandler {
    String getRealCmd(AbsApi api);

    String getSendCmdDetail(AbsApi api, SendMsg msg);

    void handleSynMsg(AbsApi api, RspMsg msg);

    void handleMailMsg(Device device, Object mail, JSONObject data);
}
