package com.bririrex.app.sdk.bz.devmgr.model;

/** The camera's settings as last read from it; codes are those of the settings screen (-1 = not reported). */
public class DeviceParamInfo {
    public boolean isOpenMIC;
    /** 0 na, 1 on, 2 off. */
    public int videoOsd;
    public int aiAlgorithmSwitch;
    /** -1 na, 0 off, 1 low, 2 high. */
    public int aiAlgorithmSensitivity = -1;
    /** 0 high .. 3 off. */
    public int gSensor = -1;
    /** Seconds of video kept before and after an event. */
    public int eventBefore;
    public int eventAfter;
    public int parkingPower = -1;
    public int parkingMode;
    /** "timelapse", "normal", "hibernate" or "". */
    public String parkingModeACC = "";
    public int timelapseRecMode;
    public int autoStaticShutdown;
    /** Level 0/1/2, -1 na, or a voltage of 5 and more. */
    public float powerGuardValue = -1;
}
