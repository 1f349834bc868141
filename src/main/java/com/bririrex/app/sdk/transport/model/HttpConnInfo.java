package com.bririrex.app.sdk.transport.model;

/** Where a device's HTTP server is. */
public class HttpConnInfo {
    public String httpUrlPre;
    public String ipAddr;
    public int port;
    public String protol = "http";
}
