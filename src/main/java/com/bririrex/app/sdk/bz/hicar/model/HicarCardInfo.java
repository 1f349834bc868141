package com.bririrex.app.sdk.bz.hicar.model;

/** One ADAS warning for the car screen: its text and its kind. */
public class HicarCardInfo {
    /** String resource id of the warning text. */
    public int mainText;
    /** 0 green light, 1 pedestrian near, 2 car near, 3 lane line, 4 car ahead starts. */
    public int cardStatus;

    public HicarCardInfo(int mainText, int cardStatus) {
        this.mainText = mainText;
        this.cardStatus = cardStatus;
    }
}
