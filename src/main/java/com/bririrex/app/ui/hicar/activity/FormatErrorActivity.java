/*
 * Shows the screen reached after a failed SD card format: it loads its layout, lets AdaptiveMgr
 * size the title bar, sets the format-failed title, and makes a tap on the title bar's back area
 * start HicarMainActivity.
 */
package com.bririrex.app.ui.hicar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cam.ddpplugins5.R;
import com.bririrex.app.ui.hicar.AdaptiveMgr;

public class FormatErrorActivity extends HicarAbsActivity {
    private TextView titleTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formart_sdcard_error);
        AdaptiveMgr.getInstance().initTitleScreen((ViewGroup)findViewById(R.id.title_back_layout));
        titleTv = (TextView)findViewById(R.id.tv_title);
        titleTv.setText(R.string.title_format_fail);
        findViewById(R.id.title_back_layout).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The main screen is started on top of this one; this activity is not finished
                // here.
                Intent intent = new Intent(FormatErrorActivity.this, HicarMainActivity.class);
                startActivity(intent);
            }
        });
    }
}
