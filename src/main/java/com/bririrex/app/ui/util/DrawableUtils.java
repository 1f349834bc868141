package com.bririrex.app.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Compound-drawable helpers for TextViews.
 */
public class DrawableUtils {

    /** Removes all compound drawables. */
    public static void updateNonDrawable(Context context, TextView textView) {
        textView.setCompoundDrawables(null, null, null, null);
    }

    /** Sets the left compound drawable (intrinsic size) and clears the others. */
    public static void updateLeftDrawable(Context context, TextView textView, int drawableRes) {
        Drawable left = ContextCompat.getDrawable(context, drawableRes);
        textView.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
    }
}
