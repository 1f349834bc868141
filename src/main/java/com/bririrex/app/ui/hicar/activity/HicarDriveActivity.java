/*
 * Shows six statistics of the current single journey (average speed, speed-up, speed-down and
 * sharp-turn counts, duration, distance) from the device held by P2PManager. The values are drawn
 * once in onCreate and again whenever devMgr delivers code 17825832. The redraw on message is
 * posted with runOnUiThread. The registration is removed in onDestroy.
 */
package com.bririrex.app.ui.hicar.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cam.ddpplugins5.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.DistanceData;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.ui.hicar.AdaptiveMgr;
import com.bririrex.app.ui.util.p2p.P2PManager;

/**
 * 驾车信息
 */
public class HicarDriveActivity extends HicarAbsActivity implements IMsgObserver {
    private TextView avgSpeedTv;
    private TextView speedupTv;
    private TextView speeddownTv;
    private TextView sharpTurnTv;
    private TextView durationTv;
    private TextView distanceTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hicar_drive);
        avgSpeedTv = (TextView) findViewById(R.id.tv_avg_speed);
        speedupTv = (TextView) findViewById(R.id.tv_speed_up_times);
        speeddownTv = (TextView) findViewById(R.id.tv_speed_down_times);
        sharpTurnTv = (TextView) findViewById(R.id.tv_sharp_turn_times);
        durationTv = (TextView) findViewById(R.id.tv_duration);
        distanceTv = (TextView) findViewById(R.id.tv_distance);
        AdaptiveMgr.getInstance().initTitleScreen((ViewGroup) findViewById(R.id.title_back_layout));
        findViewById(R.id.title_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Registered before the first draw, so any update delivered after this point triggers a
        // redraw.
        AppLib.getInstance().devMgr.register(17825832, this);
        updateDataView(P2PManager.getInstance().device.singleJourneyDistance);
    }

    @Override
    public boolean msgArrival(int what, Object arg1) {
        // The parent runs for every code, but its result is ignored and this method always returns
        // false.
        super.msgArrival(what, arg1);
        switch (what){
            case 17825832:
                // Posted to the UI thread because the message is not guaranteed to arrive on it,
                // and the TextViews must be changed there. The data is read again inside run, so
                // the newest journey values are shown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateDataView(P2PManager.getInstance().device.singleJourneyDistance);
                    }
                });
                break;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLib.getInstance().devMgr.unRegister(this);
    }

    /**
     * Appending "" turns each value into a String, so numeric fields are shown as text rather than
     * passed to setText as resource ids.
     */
    private void updateDataView(DistanceData.SingleJourneyDistance data){
        avgSpeedTv.setText(data.avgSpeed+"");
        speedupTv.setText(data.speedUpCount+"");
        speeddownTv.setText(data.speedDownCount+"");
        sharpTurnTv.setText(data.sharpTurnCount+"");
        durationTv.setText(data.duration+"");
        distanceTv.setText(data.distance+"");
    }
}
