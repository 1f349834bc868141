package com.bririrex.app.sdk.utils;

import android.content.Context;

/**
 * Operating-system checks and log masking.
 */
public class OSUtils {

    /**
     * True when the HiCar host offers the plug-in no channel mode of its own, so the plug-in shows
     * HiCar cards instead. No host this plug-in runs with offers one.
     */
    public static boolean isUnSupportHicarChannelMode(Context context) {
        return true;
    }

    /**
     * Masks every character but the last showLen with '*'; null stays null.
     */
    public static String getAnonymityLog(String text, int showLen) {
        if (text == null) {
            return null;
        }
        int keep = Math.max(0, showLen);
        if (text.length() <= keep) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length() - keep; i++) {
            sb.append('*');
        }
        sb.append(text, text.length() - keep, text.length());
        return sb.toString();
    }
}
