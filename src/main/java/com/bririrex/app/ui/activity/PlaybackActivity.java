package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.cam.ddpplugins5.R;

/**
 * Phone screen for playing back the camera's recordings (a plain screen here).
 */
public class PlaybackActivity extends AbsActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setText(R.string.core_playback_title);
        setContentView(title);
    }
}
