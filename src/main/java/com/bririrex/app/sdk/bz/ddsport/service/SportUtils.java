package com.bririrex.app.sdk.bz.ddsport.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Helpers for the camera's file names and times. */
public class SportUtils {

    /**
     * The file name without folder and extension, e.g. "/a/b/E_20240102030405.mp4" gives
     * "E_20240102030405". Null stays null.
     */
    public static String getVideoNameNoExByPath(String path) {
        if (path == null) {
            return null;
        }
        String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The time (ms, local time zone) that a camera file name carries: the 14 digits yyyyMMddHHmmss
     * after any letter prefix such as "E_" or "A_". 0 when the name carries no such time.
     */
    public static long getVideoCreateTimeByName(String nameNoEx) {
        if (nameNoEx == null) {
            return 0;
        }
        int start = 0;
        while (start < nameNoEx.length() && !Character.isDigit(nameNoEx.charAt(start))) {
            start++;
        }
        if (nameNoEx.length() - start < 14) {
            return 0;
        }
        String digits = nameNoEx.substring(start, start + 14);
        for (int i = 0; i < digits.length(); i++) {
            if (!Character.isDigit(digits.charAt(i))) {
                return 0;
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setLenient(false);
        try {
            return format.parse(digits).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The time ms written with the pattern, in the local time zone. */
    public static String getStringTimeSlot(String pattern, long ms) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }
}
