package com.bririrex.app.sdk.utils;

/**
 * Thread helpers.
 */
public class VThreadUtil {

    /**
     * Sleeps; an interrupt ends the sleep early and keeps the thread's interrupt flag.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
