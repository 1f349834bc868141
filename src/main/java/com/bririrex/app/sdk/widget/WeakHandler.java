package com.bririrex.app.sdk.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-looper Handler holding its owner weakly; it drops messages once the owner is gone or after destroy().
 */
public class WeakHandler<T> extends Handler {

    private final WeakReference<T> weakOwnerRef;
    private volatile boolean weakHandlerDestroyed;

    public WeakHandler(T owner) {
        super(Looper.getMainLooper());
        weakOwnerRef = new WeakReference<T>(owner);
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (weakHandlerDestroyed || weakOwnerRef.get() == null) {
            return;
        }
        super.dispatchMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * Removes every pending message and callback and stops dispatching for good.
     */
    public void destroy() {
        weakHandlerDestroyed = true;
        removeCallbacksAndMessages(null);
    }
}
