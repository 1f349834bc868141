package com.bririrex.app.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers: sleeping, formatting and day starts.
 */
public class TimeUtils {

    /**
     * Sleeps; an interrupt ends the sleep early and keeps the thread's interrupt flag.
     */
    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Formats a time in the local time zone.
     *
     * @param time     the time
     * @param isMillis true when time is in milliseconds, false when in seconds
     */
    public static String format(long time, String pattern, boolean isMillis) {
        long ms = isMillis ? time : time * 1000L;
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }

    /**
     * Midnight (local time) of the given date's day, moved by dayOffset days.
     */
    public static Date weeHours(Date date, int dayOffset) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        return c.getTime();
    }
}
