package com.bririrex.app.sdk.transport.model;

/** A command on its way to the camera: the caller's parameter. */
public class SendMsg {
    /** The command's parameter (a GeneralParam, String[] keys, Boolean, String, ...); may be null. */
    public Object paramObj;
}
