package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bririrex.app.ui.hicar.activity.HicarMainActivity;
import com.bririrex.app.ui.hicar.activity.HicarUpdateDeviceActivity;

/**
 * The screen a HiCar card's link opens (the smart-home host starts it with the link that
 * HicarCardMgr builds): isHiCarMode true, or a link without it, opens the main screen; false (the
 * update card) opens the camera update screen. It shows nothing and finishes.
 */
public class SplashActivity extends AbsActionbarActivity {
    private static final String IS_HICAR_MODE = "isHiCarMode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri link = getIntent().getData();
        String mode = link == null || !link.isHierarchical() ? null : link.getQueryParameter(IS_HICAR_MODE);
        boolean isHiCarMode = mode == null ? getIntent().getBooleanExtra(IS_HICAR_MODE, true)
                : Boolean.parseBoolean(mode);
        startActivity(new Intent(this, isHiCarMode ? HicarMainActivity.class : HicarUpdateDeviceActivity.class));
        finish();
    }
}
