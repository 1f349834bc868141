package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.cam.ddpplugins5.R;

/**
 * Phone screen for the camera's further functions (a plain screen here).
 */
public class MoreFunctionActivity extends AbsActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setText(R.string.core_more_function_title);
        setContentView(title);
    }
}
