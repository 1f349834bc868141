package com.bririrex.app.ui.util.widget;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

/**
 * A TimerTask holding its owner weakly; each run passes the owner to runTask and doWork, and it cancels itself once the owner is gone.
 */
public abstract class WeakTimerTask<T> extends TimerTask {

    private final WeakReference<T> weakOwner;

    public WeakTimerTask(T t) {
        weakOwner = new WeakReference<T>(t);
    }

    /** The owner, or null once it is gone. */
    public T get() {
        return weakOwner.get();
    }

    @Override
    public void run() {
        T owner = get();
        if (owner == null) {
            cancel();
            return;
        }
        runTask(owner);
        doWork(owner);
    }

    /** Timer thread. */
    protected void runTask(T owner) {
    }

    /** Timer thread, after runTask. */
    protected void doWork(T owner) {
    }
}
