package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.cam.ddpplugins5.R;

/**
 * Phone screen for updating the camera's firmware (a plain screen here).
 */
public class UpdateDeviceActivity extends AbsActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setText(R.string.core_update_device_title);
        setContentView(title);
    }
}
