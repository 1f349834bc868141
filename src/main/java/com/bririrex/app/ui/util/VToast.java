/*
 * Shows short or long toasts of a string resource or of text from any thread. show takes AppLib's
 * context, falling back to VApplication's, and returns without a toast if there is no context or
 * nothing to show. Otherwise it posts the toast to the main looper.
 */
package com.bririrex.app.ui.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;

/**
 * Toasts of the application context, safe from any thread (shown through the main looper).
 */
public class VToast {

    public static void makeShort(int resId) {
        show(resId, null, Toast.LENGTH_SHORT);
    }

    public static void makeShort(String text) {
        show(0, text, Toast.LENGTH_SHORT);
    }

    public static void makeLong(int resId) {
        show(resId, null, Toast.LENGTH_LONG);
    }

    public static void makeLong(String text) {
        show(0, text, Toast.LENGTH_LONG);
    }

    /**
     * A resId of 0 means "no resource", and a null text means "use the resource".
     */
    private static void show(final int resId, final String text, final int duration) {
        Context context = AppLib.getInstance().context;
        if (context == null) {
            context = VApplication.getContext();
        }
        if (context == null || (text == null && resId == 0)) {
            return;
        }
        final Context appContext = context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Text wins when both are given; a resource string is read only when the post
                // runs.
                CharSequence message = text != null ? text : appContext.getText(resId);
                Toast.makeText(appContext, message, duration).show();
            }
        });
    }
}
