package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.cam.ddpplugins5.R;

/**
 * Phone screen for the camera's live view (a plain screen here).
 */
public class LivePlayerActivity extends AbsActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setText(R.string.core_live_player_title);
        setContentView(title);
    }
}
