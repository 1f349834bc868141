package com.bririrex.app.sdk.bz.phone.service;

import android.content.Context;

import com.bririrex.app.sdk.framework.BaseMgr;

/**
 * Message bus for phone-side events (e.g. 143410, device authentication failed).
 */
public class PhoneMgr extends BaseMgr {

    public PhoneMgr(Context context) {
        super();
    }
}
