package com.bririrex.app.sdk.bz.devmgr.model;

/** A device's storage state as the app tracks it. */
public class ResStatis {
    public boolean isSDcardFormating;
}
