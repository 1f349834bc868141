// Stand-in for the HiCar card SDK, written from this project's callers (not the real SDK).
package com.huawei.hicarsdk.builder;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

/** Builds a card button: a Bundle with the icon under "icon" and the action under "action". */
public class ButtonBuilder {
    public static final String KEY_ICON = "icon";
    public static final String KEY_ACTION = "action";

    private final Bundle button = new Bundle();

    public ButtonBuilder(Context context) {
    }

    public ButtonBuilder icon(Bitmap icon) {
        button.putParcelable(KEY_ICON, icon);
        return this;
    }

    /** The Bundle the host hands back when the button is pressed. */
    public ButtonBuilder action(Bundle action) {
        button.putBundle(KEY_ACTION, action);
        return this;
    }

    public Bundle build() {
        return new Bundle(button);
    }
}
