/*
 * Base for these screens: on create it tags logs with the subclass name, adds the activity to
 * VApplication's list and registers with the phone manager for code 143410; on destroy it undoes
 * both, and pause and resume flip a shared flag.
 */
package com.bririrex.app.ui.hicar.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.VLog;

public abstract class HicarAbsActivity extends AppCompatActivity implements IMsgObserver{
    /**
     * Static and shared by every subclass, so it reflects the latest pause or resume among them,
     * not one screen.
     */
    public static boolean isAlbeShowAdas = true;
    private String TAG = "HicarAbsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TAG = this.getClass().getSimpleName();
        VLog.v(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Multi-screen activities go straight into VApplication.mActivities under its lock; others
        // go through addActivity, and onDestroy mirrors this split on removal.
        if (this instanceof HicarMultiScreenActivity) {
            synchronized (VApplication.mActivities) {
                VApplication.mActivities.add(this);
            }
        } else {
            VApplication.addActivity(this);
        }
        // When phoneMgr is null no registration is made, and the matching check in onDestroy skips
        // unRegister.
        if (AppLib.getInstance().phoneMgr != null) {
            AppLib.getInstance().phoneMgr.register(143410, HicarAbsActivity.this);
        }

    }

    @Override
    protected void onPause() {
        VLog.v(TAG, "onPause");
        super.onPause();
        isAlbeShowAdas = false;
    }

    @Override
    protected void onResume() {
        VLog.v(TAG, "onResume");
        super.onResume();
        isAlbeShowAdas = true;
    }

    @Override
    protected void onDestroy() {
        VLog.v(TAG, "onDestroy");
        super.onDestroy();
        if (this instanceof HicarMultiScreenActivity) {
            synchronized (VApplication.mActivities) {
                VApplication.mActivities.remove(this);
            }
        } else {
            VApplication.removeActivity(this);
        }
        if (AppLib.getInstance().phoneMgr != null) {
            AppLib.getInstance().phoneMgr.unRegister(this);
        }
    }

    @Override
    public boolean msgArrival(int what, Object arg) {
        switch (what) {
        case 143410:
            // phone manager event registered in onCreate: close this screen
            finish();
            break;
        }
        return false;
    }
}
