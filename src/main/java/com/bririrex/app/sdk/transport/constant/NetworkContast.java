package com.bririrex.app.sdk.transport.constant;

/** Network addresses of the camera and the update server. */
public class NetworkContast {
    /** The camera's IP address (its Wi-Fi hotspot address). */
    public static String VYOU_DFT_IPADDR = "192.168.43.1";
    /** The camera's HTTP port: commands, files and firmware upload. */
    public static int HTTP_PORT = 80;
    /** Base URL of the firmware update server; "" when none is set. */
    public static String UPDATE_SERVER_URL = "";
}
