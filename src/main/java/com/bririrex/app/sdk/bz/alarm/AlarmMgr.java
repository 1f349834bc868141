package com.bririrex.app.sdk.bz.alarm;

import android.content.Context;

import com.bririrex.app.sdk.framework.BaseMgr;

/**
 * Message bus for device alarm events (327936 device normal, 327937 device exception).
 */
public class AlarmMgr extends BaseMgr {

    public AlarmMgr(Context context) {
        super();
    }
}
