/*
 * Holds one lazily created, shared instance that owns the application context, a main-looper
 * handler and six managers. preUiInit fills these in a fixed order: the storage folders come first
 * through StorageMgr.init, then each manager is built with the same context. destroy drops pending
 * main-thread posts and nulls the managers. The fields are public and stay null until preUiInit
 * runs, so readers such as VAlbum.isContain check for null first.
 */
package com.bririrex.app.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;
import com.bririrex.app.sdk.bz.alarm.AlarmMgr;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.livemgr.service.LiveMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.phone.service.PhoneMgr;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;
import com.bririrex.app.sdk.utils.VLog;

/**
 * The SDK's entry point: a singleton that creates and holds the managers.
 */
public class AppLib {

    private static final String TAG = "AppLib";

    /**
     * volatile makes the unlocked read in getInstance see a fully constructed object once another
     * thread has published it.
     */
    private static volatile AppLib instance;

    public String appVer;
    public Context context;
    /** Main-looper handler. */
    public Handler globalHandler;

    public PhoneMgr phoneMgr;
    public AlarmMgr alarmMgr;
    public DeviceService devMgr;
    public LocalResService localResMgr;
    public LiveMgr liveMgr;
    public UpdateMgr updateMgr;

    private AppLib() {
    }

    public static AppLib getInstance() {
        // The first check skips the lock once the instance exists.
        if (instance == null) {
            synchronized (AppLib.class) {
                // The second check stops two threads that both passed the first check from each
                // building an instance.
                if (instance == null) {
                    instance = new AppLib();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the storage folders and the managers; called once the application exists and before
     * any screen.
     */
    public void preUiInit(Context ctx, String appModel) {
        Context app = ctx.getApplicationContext();
        // The application context is preferred so managers outlive any single screen; ctx is used
        // when getApplicationContext returns null.
        context = app != null ? app : ctx;
        globalHandler = new Handler(Looper.getMainLooper());
        StorageMgr.init(context);
        phoneMgr = new PhoneMgr(context);
        alarmMgr = new AlarmMgr(context);
        devMgr = new DeviceService(context);
        localResMgr = new LocalResService(context);
        liveMgr = new LiveMgr(context);
        updateMgr = new UpdateMgr(context);
        VLog.i(TAG, "preUiInit appModel=" + appModel);
    }

    /**
     * Drops pending main-thread posts and the managers.
     */
    public void destroy() {
        if (globalHandler != null) {
            // A null token removes every pending callback and message on this handler.
            globalHandler.removeCallbacksAndMessages(null);
        }
        // Only the managers are cleared; context and globalHandler stay, and a later preUiInit
        // rebuilds everything.
        phoneMgr = null;
        alarmMgr = null;
        devMgr = null;
        localResMgr = null;
        liveMgr = null;
        updateMgr = null;
    }
}
