package com.bririrex.app.sdk.bz.livemgr.service;

import com.bririrex.app.sdk.utils.decoder.CacheBitmap;

/** Hears the live manager's news; LiveMgr calls it on the main thread. */
public interface ILiveStateListener {

    void liveVideoStarted(int resultCode, int liveChannel);

    void liveVideoEnd(int playState, int channelId);

    /**
     * The camera's recordings list was read.
     *
     * @param resultCode 0 when it was read, else the failure's faultNo
     * @param resultData the recordings (a List of VBaseFile), or null on failure
     */
    void playbackListUpdate(int resultCode, Object resultData);

    void recFrameData(int liveChannel, CacheBitmap bitmap);
}
