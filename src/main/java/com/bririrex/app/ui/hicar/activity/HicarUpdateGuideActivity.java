/*
 * Shows the update guide layout, asks the HicarCardMgr singleton to create its update card, and
 * closes when the button is tapped.
 */
package com.bririrex.app.ui.hicar.activity;

import android.os.Bundle;

import com.cam.ddpplugins5.R;
import com.bririrex.app.ui.hicar.HicarCardMgr;

public class HicarUpdateGuideActivity extends HicarAbsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hicar_update_guide_activity);
        HicarCardMgr.getInstance().createUpdateCard();

        findViewById(R.id.btn).setOnClickListener(view -> finish());
    }
}
