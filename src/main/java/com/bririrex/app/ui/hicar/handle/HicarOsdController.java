/*
 * Drives an on-screen playback overlay. A polling loop on uiHandler, started by showOsd, counts 33
 * ms ticks and hides the overlay view after about three seconds unless hiding is turned off. The
 * constructor adds the same handler to the EventHandler singleton, and player events 260, 274 and
 * 265 reschedule the loop; unregisterEventHandler detaches it. Every message then goes to
 * handleAsynMsgExt, which subclasses override, and refreshControlBar is the hook they extend to
 * redraw.
 */
package com.bririrex.app.ui.hicar.handle;

import android.os.Message;
import android.view.View;

import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.libvlc.EventHandler;
import com.bririrex.app.sdk.widget.WeakHandler;

/**
 * HICAR 播放
 */
public class HicarOsdController {
    private static final String TAG                                = "HicarOsdController";
    protected     int            refreshInterval    = 33;
    /**
     * Counted in ticks, not milliseconds: 3000/33 is 90 with integer division, so the OSD hides
     * after about 2970 ms. It is computed once from the initial interval, so later changes to
     * refreshInterval do not change it.
     */
    protected final int          hideTimeout        = 3000/refreshInterval;
    protected     int             refreshCount        = 0;
    public static final int CMD_UPDATE_CURRPOSITION    = 0x02;
    protected boolean isTrackingTouch = false;
    private View osdView;

    protected AbsMediaPlayerLib player;
    protected boolean playEnd;
    /**
     * 是否支持OSD自动隐藏
     */
    public boolean                 isSupportHideOsd   = true;
    public WeakHandler<HicarOsdController> uiHandler      = new WeakHandler<HicarOsdController>(this) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CMD_UPDATE_CURRPOSITION:
                    // Dropping any queued tick first keeps only one tick pending at a time.
                    uiHandler.removeMessages(CMD_UPDATE_CURRPOSITION);
                    refreshCount++;
                    if (isOsdShowing()) {
                        // refreshCount is reset here and in the subclass's touch and click
                        // handlers, so any user action restarts the 90-tick countdown.
                        if (refreshCount > hideTimeout && HicarOsdController.this.isSupportHideOsd) {
                            VLog.v(HicarOsdController.TAG, "mRefreshCount hide OSD.");
                            hideOsd();
                            refreshCount = 0;
                        }
                        // When the player is not playing, the loop only keeps ticking so the hide
                        // countdown runs; while it is playing, the loop goes through
                        // refreshControlBar, which subclasses use to redraw progress. If the OSD
                        // is not showing, nothing is rescheduled and the loop stops until showOsd.
                        if (player != null && player.getStatus() != AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING) {
                            uiHandler.sendEmptyMessageDelayed(CMD_UPDATE_CURRPOSITION, refreshInterval);
                        }
                        else {
                            refreshControlBar();
                        }
                    }
                    break;
                case 260:
                case 274:
                    refreshControlBar();
                    break;
                case 265:
                    playEnd = true;
                    refreshControlBar();
                    break;

                default:
                    break;
            }
            handleAsynMsgExt(msg);
        }
    };
    private EventHandler mEventHandler;

    public void setPlayEnd(boolean playEnd) {
        this.playEnd = playEnd;
    }


    private void registerEventHandler() {
        mEventHandler = EventHandler.getInstance();
        if (mEventHandler != null) {
            mEventHandler.addHandler(uiHandler);
        }
    }

    public void unregisterEventHandler() {
        if (mEventHandler != null) {
            mEventHandler.removeHandler(uiHandler);
        }
    }

    public void handleAsynMsgExt(Message msg) {}

    public HicarOsdController(AbsMediaPlayerLib player, View osdView) {
        this.osdView = osdView;
        this.player = player;
        registerEventHandler();
    }

    public void hideOsd() {
        if (osdView != null) {
            if (isSupportHideOsd) {
                osdView.setVisibility(View.GONE);
            }
        }
        if (uiHandler != null) {
            uiHandler.removeMessages(CMD_UPDATE_CURRPOSITION);
        }
    }

    public void showOsd() {
        if (osdView != null) {
            osdView.setVisibility(View.VISIBLE);
        }
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(CMD_UPDATE_CURRPOSITION);
        }
    }

    public boolean isOsdShowing() {
        if (osdView != null) {
            return osdView.getVisibility() == View.VISIBLE;
        }
        else {
            return false;
        }
    }

    public void refreshControlBar() {
        uiHandler.sendEmptyMessageDelayed(CMD_UPDATE_CURRPOSITION, refreshInterval);
    }

    /**
     * 设置是否支持OSD自动隐藏
     */
    public void setSupportHideOsd(boolean isSupportHideOsd) {
        this.isSupportHideOsd = isSupportHideOsd;
    }

}
