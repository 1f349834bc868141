package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.cam.ddpplugins5.R;

/**
 * Phone screen for the camera's photos and videos (a plain screen here).
 */
public class ImageAndVideoActivity extends AbsActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setText(R.string.core_image_and_video_title);
        setContentView(title);
    }
}
