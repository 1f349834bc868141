package com.bririrex.app.sdk.bz.hicar;

/** Whether the plug-in runs on the car screen (HiCar mode): true once the car host opens it. */
public class HicarState {
    public static volatile boolean isHiCarMode = false;
}
