package com.bririrex.app.ui.util.widget;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask holding its owner weakly; doPost runs on the main thread only while the owner exists.
 */
public abstract class WAysnTask<T> extends AsyncTask<Object, Object, Object> {

    private final WeakReference<T> weakOwner;

    public WAysnTask(T t) {
        weakOwner = new WeakReference<T>(t);
    }

    /** The owner, or null once it is gone. */
    public T getT() {
        return weakOwner.get();
    }

    @Override
    protected void onPostExecute(Object result) {
        if (getT() != null) {
            doPost(result);
        }
    }

    /** Main thread, with doInBackground's result. */
    protected void doPost(Object result) {
    }
}
