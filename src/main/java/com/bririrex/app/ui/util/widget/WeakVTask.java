/*
 * Each startVTask takes a run number from a counter and calls doBackground(null) on a pool thread.
 * The result is posted to the main looper and reaches doPost only if no later startVTask has taken
 * a newer number by then.
 */
package com.bririrex.app.ui.util.widget;

import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadPool;

import java.lang.ref.WeakReference;

/**
 * A restartable job holding its owner weakly: doBackground(null) on a worker, then doPost on main; an overtaken run posts nothing.
 */
public abstract class WeakVTask<T> {

    protected WeakReference<T> weakRef;
    private int weakVTaskRun;

    public WeakVTask(T t) {
        weakRef = new WeakReference<T>(t);
    }

    public void startVTask() {
        final int run;
        synchronized (this) {
            // The counter is changed under this lock because isLatest reads it on the main thread.
            // For example, runs 1 and 2 start and run 1 finishes last: isLatest(1) is false, so
            // its result is dropped.
            run = ++weakVTaskRun;
        }
        // The Handler is bound to the main looper, so doPost runs on the main thread even when
        // startVTask is called from a worker.
        final Handler main = new Handler(Looper.getMainLooper());
        VThreadPool.start(new Runnable() {
            @Override
            public void run() {
                final Object result;
                try {
                    result = doBackground(null);
                } catch (RuntimeException e) {
                    VLog.e("WeakVTask", e);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isLatest(run)) {
                            doPost(result);
                        }
                    }
                });
            }
        });
    }

    private synchronized boolean isLatest(int run) {
        return run == weakVTaskRun;
    }

    /** Worker thread. */
    protected abstract Object doBackground(Object param);

    /** Main thread, with doBackground's result. */
    protected void doPost(Object result) {
    }
}
