package com.bririrex.app.sdk.contast;

import com.bririrex.app.sdk.bz.devmgr.model.Device;

import java.util.Locale;

/** What a camera can do, told by its model name. */
public class VerConstant {

    /** The model name, or "" when it is not known. */
    public static String modeMatchMethod(Device dev) {
        return dev == null || dev.model == null ? "" : dev.model.trim();
    }

    /** Models that record a rear camera too carry "dual" in their name. */
    public static boolean isSupportPostCam(Device dev) {
        return modeMatchMethod(dev).toLowerCase(Locale.ROOT).contains("dual");
    }

    /** Models with built-in eMMC storage ("emmc" in their name) restart after a format. */
    public static boolean supportFormatReboot(Device dev) {
        return modeMatchMethod(dev).toLowerCase(Locale.ROOT).contains("emmc");
    }
}
