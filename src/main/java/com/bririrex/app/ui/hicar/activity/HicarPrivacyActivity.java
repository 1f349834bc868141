/*
 * Static privacy statement screen: it sets the privacy title, fits the title bar through
 * AdaptiveMgr, and finishes when the title bar is tapped.
 */
package com.bririrex.app.ui.hicar.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cam.ddpplugins5.R;
import com.bririrex.app.ui.hicar.AdaptiveMgr;

/**
 * Description : 隐私声明
 * <p>
 */
public class HicarPrivacyActivity extends HicarAbsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hicar_privacy_activity);
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText(R.string.title_privacy);
        AdaptiveMgr.getInstance().initTitleScreen((ViewGroup) findViewById(R.id.title_back_layout));
        // Tapping anywhere on the title bar closes this screen, the same back behaviour used by
        // the other screens here.
        findViewById(R.id.title_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
