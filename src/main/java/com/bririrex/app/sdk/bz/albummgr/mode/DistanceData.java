package com.bririrex.app.sdk.bz.albummgr.mode;

/** Trip data the camera reports. */
public class DistanceData {

    /** The current journey. */
    public static class SingleJourneyDistance {
        /** km/h */
        public int avgSpeed;
        public int speedUpCount;
        public int speedDownCount;
        public int sharpTurnCount;
        /** minutes */
        public int duration;
        /** km */
        public double distance;
    }
}
