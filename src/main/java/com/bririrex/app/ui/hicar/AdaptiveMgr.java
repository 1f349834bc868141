package com.bririrex.app.ui.hicar;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bririrex.app.sdk.AppLib;

/**
 * Scales design pixels to the car screen; design sizes 1080x1440 (3:4), 1440x1080 (4:3), 1920x1080 (16:9), 1920x720 (24:9).
 */
public class AdaptiveMgr {

    public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    private static final int RATIO_3_4 = 0;
    private static final int RATIO_4_3 = 1;
    private static final int RATIO_16_9 = 2;
    private static final int RATIO_24_9 = 3;
    /** Design width and height per ratio. */
    private static final int[][] DESIGN_SIZE = {{1080, 1440}, {1440, 1080}, {1920, 1080}, {1920, 720}};
    /** Design height of the title bar per ratio. */
    private static final int[] TITLE_HEIGHT = {120, 120, 144, 108};

    private static volatile AdaptiveMgr instance;

    /** Screen size in px, read from the display metrics. */
    public int screen_w;
    public int screen_h;
    private int ratio = RATIO_24_9;

    private AdaptiveMgr() {
    }

    /**
     * The single instance, with the screen size read again on each call; the screen's w/h ratio
     * picks the nearest of 3:4, 4:3, 16:9 and 24:9, whose design size the scaling uses.
     */
    public static AdaptiveMgr getInstance() {
        if (instance == null) {
            synchronized (AdaptiveMgr.class) {
                if (instance == null) {
                    instance = new AdaptiveMgr();
                }
            }
        }
        instance.readScreen();
        return instance;
    }

    private void readScreen() {
        Context context = AppLib.getInstance().context;
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        DisplayMetrics dm = res.getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        if (w <= 0 || h <= 0) {
            w = DESIGN_SIZE[RATIO_24_9][0];
            h = DESIGN_SIZE[RATIO_24_9][1];
        }
        float r = (float) w / h;
        // Boundaries are the geometric means of neighbouring ratios (0.75, 1.33, 1.78, 2.67).
        if (r < 1.0f) {
            ratio = RATIO_3_4;
        } else if (r < 1.54f) {
            ratio = RATIO_4_3;
        } else if (r < 2.18f) {
            ratio = RATIO_16_9;
        } else {
            ratio = RATIO_24_9;
        }
        screen_w = w;
        screen_h = h;
    }

    public boolean isScreen3_4() {
        return ratio == RATIO_3_4;
    }

    public boolean isScreen4_3() {
        return ratio == RATIO_4_3;
    }

    public boolean isScreen16_9() {
        return ratio == RATIO_16_9;
    }

    public boolean isScreen24_9() {
        return ratio == RATIO_24_9;
    }

    /** A design height (or a size that follows the height, like text) in screen px. */
    public int getScaleheigth(float designPx) {
        return Math.round(designPx * screen_h / DESIGN_SIZE[ratio][1]);
    }

    /** A design width in screen px. */
    public int getScaleWight(float designPx) {
        return Math.round(designPx * screen_w / DESIGN_SIZE[ratio][0]);
    }

    /** Sets the title bar's height to the scaled design title height. */
    public void initTitleScreen(ViewGroup titleLayout) {
        if (titleLayout == null) {
            return;
        }
        ViewGroup.LayoutParams lp = titleLayout.getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.height = getScaleheigth(TITLE_HEIGHT[ratio]);
        titleLayout.setLayoutParams(lp);
    }

    /**
     * Sizes a view in a LinearLayout, both sides scaled by the height so the shape is kept
     * (icons, logos). MATCH_PARENT and WRAP_CONTENT pass through.
     */
    public static LinearLayout.LayoutParams setLinearParamsSite(View view, float width, float height) {
        AdaptiveMgr mgr = getInstance();
        LinearLayout.LayoutParams lp = linearParams(view);
        lp.width = size(width, mgr.getScaleheigth(width));
        lp.height = size(height, mgr.getScaleheigth(height));
        view.setLayoutParams(lp);
        return lp;
    }

    /**
     * Sizes a view in a LinearLayout, the width scaled by the width and the height by the
     * height. MATCH_PARENT and WRAP_CONTENT pass through.
     */
    public static LinearLayout.LayoutParams setOldLinearParamsSite(View view, float width, float height) {
        AdaptiveMgr mgr = getInstance();
        LinearLayout.LayoutParams lp = linearParams(view);
        lp.width = size(width, mgr.getScaleWight(width));
        lp.height = size(height, mgr.getScaleheigth(height));
        view.setLayoutParams(lp);
        return lp;
    }

    /** Sizes a view in a LinearLayout with values already in screen px (not scaled). */
    public static LinearLayout.LayoutParams setNowLinearParamsSite(View view, int width, int height) {
        LinearLayout.LayoutParams lp = linearParams(view);
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
        return lp;
    }

    /**
     * Sizes a view in a RelativeLayout, the width scaled by the width and the height by the
     * height. MATCH_PARENT and WRAP_CONTENT pass through.
     */
    public static RelativeLayout.LayoutParams setOldRelativeParamsSite(View view, float width, float height) {
        AdaptiveMgr mgr = getInstance();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        }
        lp.width = size(width, mgr.getScaleWight(width));
        lp.height = size(height, mgr.getScaleheigth(height));
        view.setLayoutParams(lp);
        return lp;
    }

    private static LinearLayout.LayoutParams linearParams(View view) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        return lp != null ? lp : new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
    }

    private static int size(float designPx, int scaled) {
        int value = (int) designPx;
        if (value == MATCH_PARENT || value == WRAP_CONTENT) {
            return value;
        }
        return scaled;
    }
}
