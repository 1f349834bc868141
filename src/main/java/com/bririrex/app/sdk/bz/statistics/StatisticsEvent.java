package com.bririrex.app.sdk.bz.statistics;

/** The usage events the screens record. */
public enum StatisticsEvent {
    HICAR_PULL, REAL_TIME_VIDEO, DRIVING_RECORD, MORE
}
