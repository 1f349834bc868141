package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Base of the views an activity drives like small screens, passing its lifecycle on to them. */
public abstract class AbsHandlerView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AbsHandlerView(Context context) {
        super(context);
    }

    public AbsHandlerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsHandlerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onLowMemory() {
    }

    /** Shows the view's data again. */
    public void refreshUI() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }

    /** Runs r on the main thread: at once when called there, else posted (also while detached). */
    public void runOnUi(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
