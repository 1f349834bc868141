package com.bririrex.app.sdk.bz.hicar;

import com.bririrex.app.sdk.utils.VCallBack;

/**
 * Hooks the SDK calls for the car screen: vAdasCallBack with a Boolean when the camera connects
 * (true) or drops (false), vUpdateCallBack when new camera firmware is found. Either may be null.
 */
public class HicarAdasMgr {
    public static VCallBack vAdasCallBack;
    public static VCallBack vUpdateCallBack;
}
