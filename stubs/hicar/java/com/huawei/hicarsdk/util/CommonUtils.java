// Stand-in for the HiCar card SDK, written from this project's callers (not the real SDK).
package com.huawei.hicarsdk.util;

import android.content.Context;

import com.huawei.hicarsdk.builder.CardMgr;

/** Host checks. */
public class CommonUtils {
    /** True while the car host's card service runs (CardMgr.setHostRunning). */
    public static boolean checkRemoteServiceAlive(Context context) {
        return CardMgr.isHostRunning();
    }
}
