/*
 * Converts density-independent pixels to screen pixels.
 */
package com.bririrex.app.ui.util;

import android.content.Context;

/**
 * Unit conversion for the current display.
 */
public class DisplayUtils {

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds, so 10 dp at density 2.75 gives 28 px.
        return (int) (dp * density + 0.5f);
    }
}
