package com.bririrex.app.sdk.utils;

import java.util.Timer;

/**
 * A Timer whose (daemon) thread has the given name.
 */
public class VTimer extends Timer {

    public VTimer(String name) {
        super(name, true);
    }
}
