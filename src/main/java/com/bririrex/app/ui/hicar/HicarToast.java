/*
 * Shows a short, centred toast with an optional icon beside the text, on a rounded dark panel. The
 * context is AppLib's, else VApplication's; with neither, the call returns without showing
 * anything. All view building and showing happen inside a post to the main looper, so any thread
 * may call it. Sizes come from AdaptiveMgr's height scaling, read when the post runs.
 */
package com.bririrex.app.ui.hicar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;

/**
 * Car-screen toast with an icon beside the text, safe from any thread.
 */
public class HicarToast {

    @SuppressWarnings("deprecation")
    public static void makeShortResource(final String text, final int drawableRes) {
        Context context = AppLib.getInstance().context;
        if (context == null) {
            context = VApplication.getContext();
        }
        if (context == null) {
            return;
        }
        final Context appContext = context;
        // Only the view work is posted; the context is chosen on the caller's thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdaptiveMgr mgr = AdaptiveMgr.getInstance();
                // Design px scaled by screen height: on a 1280x720 screen (16:9, design height
                // 1080), 24 becomes 16.
                int padding = mgr.getScaleheigth(24);

                LinearLayout layout = new LinearLayout(appContext);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                // The right padding is doubled, so the text ends with a wider margin than the
                // other sides.
                layout.setPadding(padding, padding, padding * 2, padding);
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(0xCC000000);
                bg.setCornerRadius(padding);
                layout.setBackground(bg);

                // A resource id of 0 means no icon, and the panel holds only the text.
                if (drawableRes != 0) {
                    ImageView icon = new ImageView(appContext);
                    icon.setImageResource(drawableRes);
                    // The icon is a square 96 design px wide, so 64 px on a 1280x720 screen.
                    int iconSize = mgr.getScaleheigth(96);
                    LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(iconSize, iconSize);
                    iconLp.rightMargin = padding;
                    layout.addView(icon, iconLp);
                }

                TextView tv = new TextView(appContext);
                tv.setText(text);
                tv.setTextColor(Color.WHITE);
                // The size is given in px, so the scaled value is not scaled again by density; 40
                // gives 27 on 1280x720.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mgr.getScaleheigth(40));
                layout.addView(tv);

                Toast toast = new Toast(appContext);
                toast.setView(layout);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
