package com.bririrex.app.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bririrex.app.VApplication;

/**
 * Base of the phone-side screens; keeps each instance in VApplication's activity list.
 */
public abstract class AbsActionbarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VApplication.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VApplication.removeActivity(this);
    }
}
