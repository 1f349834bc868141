package com.bririrex.app.sdk.utils.bean;

import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadPool;

/**
 * A one-shot job that starts itself when built: doPre() on main, doBackground(null) on a worker, doPost(result) on main.
 */
public abstract class VTask<P, R> {

    public VTask() {
        final Handler main = new Handler(Looper.getMainLooper());
        // Posted, so the subclass (usually anonymous) is fully built before any hook runs.
        main.post(new Runnable() {
            @Override
            public void run() {
                doPre();
                VThreadPool.start(new Runnable() {
                    @Override
                    public void run() {
                        final R result;
                        try {
                            result = doBackground(null);
                        } catch (RuntimeException e) {
                            VLog.e("VTask", e);
                            return;
                        }
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                doPost(result);
                            }
                        });
                    }
                });
            }
        });
    }

    /** Main thread, before the background work. */
    protected void doPre() {
    }

    /** Worker thread. */
    protected abstract R doBackground(P param);

    /** Main thread, with doBackground's result; not called when doBackground threw. */
    protected void doPost(R result) {
    }
}
