package com.bririrex.app.sdk.utils;

/**
 * A named piece of work: start() runs vrun() and then onEnd() on a new thread of that name.
 */
public abstract class VRunnable implements Runnable {

    private final String vThreadName;

    public VRunnable(String name) {
        vThreadName = name;
    }

    public abstract void vrun();

    /** Called after vrun(), on the same thread, also when vrun() threw. */
    protected void onEnd() {
    }

    public void start() {
        new Thread(this, vThreadName).start();
    }

    @Override
    public void run() {
        try {
            vrun();
        } catch (RuntimeException e) {
            VLog.e(vThreadName, e);
        }
        onEnd();
    }
}
