// Stand-in for the HiCar card SDK, written from this project's callers (not the real SDK).
package com.huawei.hicarsdk.builder;

import android.content.Context;

/** Entry to card building. */
public class Card {
    /** A builder for a card of the given type (4 driving, 7 update) and style. */
    public static CardBuilder createCardBuilder(Context context, int type, int style) {
        return new CardBuilder(type);
    }
}
