/*
 * Shows a title and a tip from its layout, with both text sizes and the tip's top gap scaled from
 * design px by screen height.
 */
package com.bririrex.app.ui.hicar.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import com.bririrex.app.ui.hicar.AdaptiveMgr;
import com.cam.ddpplugins5.R;

/**
 * Car-screen notice shown while the device screens are open on the phone.
 */
public class HicarMultiScreenActivity extends HicarAbsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hicar_multi_screen_activity);
        AdaptiveMgr mgr = AdaptiveMgr.getInstance();
        TextView title = (TextView) findViewById(R.id.tv_multi_screen_title);
        TextView tip = (TextView) findViewById(R.id.tv_multi_screen_tip);
        // On a 1920x720 screen (24:9, design height 720) these stay 50, 36 and 30 px; on 1280x720
        // (16:9, design 1080) they become 33, 24 and 20.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mgr.getScaleheigth(50));
        tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, mgr.getScaleheigth(36));
        tip.setPadding(0, mgr.getScaleheigth(30), 0, 0);
    }
}
