package com.bririrex.app.sdk;

import android.content.Context;

import com.bririrex.app.sdk.transport.constant.NetworkContast;

/** Settings read at start: the camera's address and port and the update server, from Java system properties. */
public class GlobalConfig {
    /** More detailed logging. */
    public static boolean isShowMoreLog = false;

    /**
     * Reads camera.ip, camera.httpPort and update.url into NetworkContast. A property that is not
     * set (or a port that is not a number) leaves the code's own value.
     */
    public static void init(Context context) {
        String ip = System.getProperty("camera.ip");
        if (ip != null && !ip.trim().isEmpty()) {
            NetworkContast.VYOU_DFT_IPADDR = ip.trim();
        }
        String port = System.getProperty("camera.httpPort");
        if (port != null) {
            try {
                NetworkContast.HTTP_PORT = Integer.parseInt(port.trim());
            } catch (NumberFormatException e) {
                // keep the code's own port
            }
        }
        String url = System.getProperty("update.url");
        if (url != null && !url.trim().isEmpty()) {
            NetworkContast.UPDATE_SERVER_URL = url.trim();
        }
    }
}
