/*
 * Shows a storage-error help screen, with its title text set in code, for the device held by
 * P2PManager. Tapping the format text opens FormatSdcardActivity, and tapping the title bar closes
 * this screen.
 */
package com.bririrex.app.ui.hicar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cam.ddpplugins5.R;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.hicar.AdaptiveMgr;
import com.bririrex.app.ui.util.p2p.P2PManager;

public class SdcardErrorHelpActivity extends HicarAbsActivity {
	private TextView titleTv;
	private TextView formatTv;
	private Device device;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_formart_sdcard_help);
		// The title bar is adapted by AdaptiveMgr before its child views are looked up.
		AdaptiveMgr.getInstance().initTitleScreen((ViewGroup) findViewById(R.id.title_back_layout));

		titleTv = findViewById(R.id.tv_title);
		formatTv = findViewById(R.id.tv_format_sdcard);
		
		titleTv.setText(R.string.title_storage_error);
		device = P2PManager.getInstance().device;
		
		formatTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // Opens the format screen on top of this one, which stays in the back stack, so
			    // returning comes back here.
			    Intent intent=new Intent(SdcardErrorHelpActivity.this,FormatSdcardActivity.class);
		        startActivity(intent);
			}
		});
		
		// The whole title bar layout acts as the back button.
		findViewById(R.id.title_back_layout).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                finish();
            }
        });
	}

	

}
