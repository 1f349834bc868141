package com.bririrex.app.sdk.transport.model;

import com.bririrex.app.sdk.bz.devmgr.model.Device;

/** The camera's reply to a command. */
public class RspMsg {
    /** 0 = OK; the camera's errcode, or negative when the camera could not be reached or answered nonsense. */
    public int faultNo;
    /** A result a handler parsed out of the reply. */
    public Object cusObj;
    /** The device the command went to. */
    public Device device;
}
