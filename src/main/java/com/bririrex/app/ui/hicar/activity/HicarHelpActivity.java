/*
 * Static help screen: it sets the help title, fits the title bar to the screen through
 * AdaptiveMgr, and closes when the title bar is tapped.
 */
package com.bririrex.app.ui.hicar.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cam.ddpplugins5.R;
import com.bririrex.app.ui.hicar.AdaptiveMgr;

/**
 * Description : 帮助
 * <p>
 */
public class HicarHelpActivity extends HicarAbsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hicar_help_activity_layout);
        AdaptiveMgr.getInstance().initTitleScreen((ViewGroup) findViewById(R.id.title_back_layout));
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.heip_to_hilink_title);
        // The whole title bar acts as the back button, and finish returns to the previous screen.
        findViewById(R.id.title_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
