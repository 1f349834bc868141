/*
 * Sets up process-wide state when the app starts and tracks the app's open activities. onCreate
 * stores the instance for the static getters, derives appModel and runs AppLib's pre-UI setup. It
 * then configures logging, the crash handler, font scale, GlobalConfig and a main-thread Handler.
 * Activities register through addActivity and removeActivity in the shared static mActivities
 * list. Each change checks whether a Hicar device screen and a device screen on the
 * AbsActionbarActivity side are both open, then shows a tip dialog, launches
 * HicarMultiScreenActivity, or dismisses the tip and finishes any open multi-screen activity.
 */
package com.bririrex.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cam.ddpplugins5.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.contast.CommContast;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.LogcatUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.ImageAndVideoActivity;
import com.bririrex.app.ui.activity.LivePlayerActivity;
import com.bririrex.app.ui.activity.MoreFunctionActivity;
import com.bririrex.app.ui.activity.PlaybackActivity;
import com.bririrex.app.ui.activity.UpdateDeviceActivity;
import com.bririrex.app.ui.hicar.activity.HicarAbsActivity;
import com.bririrex.app.ui.hicar.activity.HicarAlbumListActivity;
import com.bririrex.app.ui.hicar.activity.HicarMainActivity;
import com.bririrex.app.ui.hicar.activity.HicarMultiScreenActivity;
import com.bririrex.app.ui.hicar.activity.HicarSettingDeviceActivity;
import com.bririrex.app.ui.hicar.activity.HicarUpdateDeviceActivity;
import com.bririrex.app.ui.util.MultiLanguageUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.SimpleTipDialog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimerTask;

public class VApplication extends Application {

    private static final String     TAG        = "VApplication";

    /**
     * Created in initInner on the thread running onCreate, so it posts to the main thread;
     * mTimerTask relies on this to measure main-thread delay.
     */
    public Handler                  globalUiHanlder = null;

    private VTimer                  vTimer;

    /**
     * Activities in the order they were added, with the end of the list treated as the top; being
     * static, it lives as long as the process.
     */
    public static final List<AppCompatActivity> mActivities = new LinkedList<AppCompatActivity>();
    /**
     * Set early in onCreate; getApplication and getContext return null before that.
     */
    private static VApplication     mApplication;

    public String appModel;
    public Activity curActivity;

    public boolean isInited             = false;

    /**
     * At most one tip dialog is tracked: showAPPUseTip replaces it, and activity changes dismiss
     * it when it is showing.
     */
    private static SimpleTipDialog simpleTipDialog;

    @Override
    public void onCreate() {
        long s = System.currentTimeMillis();
        super.onCreate();
        // Stored before any other setup so code reached from preUiInit and initInner can already
        // use getContext.
        mApplication = this;
        NetworkContast.VYOU_DFT_IPADDR = "192.168.43.1";

        String appName = this.getPackageName();
        // The index of the last dot comes from the runtime package name but is applied to the
        // literal; with package name com.cam.ddpplugins5 the last dot is at 7, giving ddpplugins5.
        // appModel must be set before initInner, which uses it as the log name.
        appModel = "com.cam.ddpplugins5".substring(appName.lastIndexOf(".")+1);

        AppLib.getInstance().preUiInit(this, appModel);
        initInner();

        long e = System.currentTimeMillis();
        // Logs how long onCreate took, from s taken before super.onCreate to e taken after
        // initInner.
        VLog.i(TAG, "APP 启动耗时---" + " onCreate："+(e-s)+" develop push version 1 "+appModel);
    }

    /**
     * 初始化应用异常捕获机制
     */
    public void initThreadUncaughtException() {
        // 创建crashHandler实例，接口处理异常
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(this, new CrashHandler.CrashHandleAble() {
            @Override
            public void sendErrorToServer(String ex) {
                // Logs the crash text and writes the current logcat into the cache log directory.
                VLog.e("VApplication", "CrashHandler error: " + ex);
                LogcatUtils.saveLogcat2File(StorageMgr.CACHE_PATH_LOG);
            }

            @Override
            public void exit() {
                // Marks the app uninitialised and releases AppLib before ending the process with
                // status 0.
                isInited = false;
                AppLib.getInstance().destroy();
                System.exit(0);
            }
        }));
    }

    private void initInner() {
        // Runs first so later setup steps log through the configured VLog; it reads
        // GlobalConfig.isShowMoreLog before GlobalConfig.init below, so the level comes from that
        // field's value at this point.
        initVlog();
        // 设置线程中未catch的Exception处理函数
        initThreadUncaughtException();

        initFontScale();

        // 设置APP版本号
        AppLib.getInstance().appVer = "v1.0.5.3";

        GlobalConfig.init(this);
        globalUiHanlder = new Handler();

        // On API 24 and later this installs a VM policy built with no detections, replacing any VM
        // policy set before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder()
                                        .build();
            StrictMode.setVmPolicy(policy);
        }
    }

    private void initVlog(){
        VLog.updateLevel(GlobalConfig.isShowMoreLog);
        String p = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/com.huawei.smarthome/files/Log/";
        VLog.udateStoragePath(p);
        VLog.setLogName(appModel);
        VLog.setLogSufName(CommContast.VLOG_FILE_NAME_SUF);
        VLog.setLogFileMaxSize(CommContast.VLOG_FILE_MAX_SIZE);
        VLog.setTotalFileNum(CommContast.VLOG_FILE_MAX_NUM);
        // Halves the shared static download buffer size each time initVlog runs; for example, 8192
        // would become 4096.
        HttpDownloader.BUFFER_SIZE = HttpDownloader.BUFFER_SIZE/2;
    }

    private void initFontScale(){
        Resources res = getResources();
        // Any font scale other than 1 is replaced by a default configuration, so text ignores the
        // system font size; setToDefaults resets every field, not only fontScale.
        if (res.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
    }

    public static VApplication getApplication(){
        return mApplication;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VLog.i(TAG, "app onConfigurationChanged, update app locale.");
        // Reapplies the language kept in MultiLanguageUtils.language after each configuration
        // change.
        MultiLanguageUtils.changeLanguage(this,
                MultiLanguageUtils.language);
    }

    public static Context getContext() {
        return mApplication;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private void startUIAbilityTest(){
        // Only one checker timer is started per process; later calls return early.
        if(vTimer != null){
            return;
        }
        vTimer = new VTimer("VApplication_Fluency_Checker");
        // First run after 30 ms, then every 30 ms.
        vTimer.schedule(new mTimerTask("VApplication_Fluency_Checker"), 30, 30);
    }

    /**
     * 循环去抛送handler到主线程，如果阻塞了就说明主线程阻塞了
     */
    class mTimerTask extends TimerTask{

        String threadName;
        Thread mainThread;
        /**
         * Time the current ping was posted; before the first post it holds the construction time.
         */
        long startTime = System.currentTimeMillis();
        long lastReportTime;
        /**
         * True once the posted run has executed on the main thread; false while a ping is still
         * waiting there.
         */
        boolean idle = true;
        long elapsedMs;
        /**
         * Delays under 200 ms are ignored; reports come at most once per 500 ms, and delays of 500
         * ms or more also raise a toast.
         */
        int busyThresholdMs = 200;
        int sleepIntervalMs = 30;
        int severeBusyMs = 500;

        mTimerTask(String threadName){
            this.threadName = threadName;
            // Captures the thread that constructs the task, the one calling startUIAbilityTest, so
            // its stack can be dumped when it stalls.
            mainThread = Thread.currentThread();
        }

        void checkBusy() {
            elapsedMs = System.currentTimeMillis() - startTime;
            if (elapsedMs < busyThresholdMs) {
                return;
            }

            // Throttles reports to one per 500 ms; a lastReportTime of 0 means nothing has been
            // reported for the current ping.
            if (lastReportTime != 0
                    && (System.currentTimeMillis() - lastReportTime) < severeBusyMs) {
                return;
            }

            lastReportTime = System.currentTimeMillis();

            // Example: 350 ms elapsed only logs the stack; 600 ms logs and also shows a long
            // toast.
            if (elapsedMs < severeBusyMs) {
                VLog.e(TAG, "Main_Thread too busy(ms): " + elapsedMs + "\n" + LogcatUtils.getThreadTrace(mainThread));
            } else {
                VLog.e(TAG, "Main_Thread too busy(ms): " + elapsedMs + "\n" + LogcatUtils.getThreadTrace(mainThread));
                VToast.makeLong("Main_Thread too busy(ms): " + elapsedMs);
            }
        }

        @Override
        public void run() {
            // The same task runs on two threads: on the timer thread, named threadName, it waits
            // for and posts pings; on the main thread, reached through globalUiHanlder, it only
            // marks the ping as handled.
            if(Thread.currentThread().getName().equals(threadName)) {
                // While the previous ping is still queued on the main thread, the timer thread
                // stays here, checking elapsed time every 30 ms until the main thread sets idle.
                while (!idle) {
                    // With a debugger attached the task returns without posting; idle is left as
                    // it is, so a pending ping is waited for again on the next tick.
                    if (Debug.isDebuggerConnected()) {
                        // 调用断点调试
                        return;
                    }
                    checkBusy();
                    TimeUtils.sleep(sleepIntervalMs);
                }

                if (Debug.isDebuggerConnected()) {
                    // 调用断点调试
                    return;
                }
                // Starts a new ping: clearing the throttle and restarting the clock before posting
                // makes elapsedMs cover only the wait on the main thread.
                idle = false;
                lastReportTime = 0;
                startTime = System.currentTimeMillis();

                globalUiHanlder.post(this); // UI线程执行，更新状态
            } else {
                idle = true;
            }
        }
    }

    public static void finishAllActivity(){
        if (mActivities.isEmpty()){
            return;
        }else{
            // Each entry is unlinked before finish is called on it, so the list is empty when the
            // loop ends.
            Iterator<AppCompatActivity> iterator = mActivities.iterator();
            while (iterator.hasNext()){
                AppCompatActivity next = iterator.next();
                iterator.remove();
                next.finish();
            }
        }
    }
    public static void removeActivity(AppCompatActivity activity) {
        synchronized (mActivities) {
            mActivities.remove(activity);
        }
        // The tip and multi-screen checks run only when at least two activities remain after the
        // removal.
        if (mActivities.size() >= 2) {
            // When a HicarAbsActivity leaves and the nearest remaining HicarAbsActivity and
            // AbsActionbarActivity are both device screens, the tip is shown again; if the inner
            // check fails, control falls through to the dismiss step below, not to the else
            // branch.
            if (activity instanceof HicarAbsActivity && isTopHicarAbsActivityIsInstanceOfHicarAbsActivityAndDevice()) {
                if (isTopAbsActivityIsInstanceOfAbsActivityAndDevice()) {
                    showAPPUseTip();
                    return;
                }
            } else if (isTopHicarAbsActivityIsInstanceOfHicarAbsActivityAndDevice() && isTopAbsActivityIsInstanceOfAbsActivityAndDevice() && activity instanceof AbsActionbarActivity) {
                AppCompatActivity topHicarAbsActivityIsInstanceOfHicarAbsActivityAndDevice = getTopHicarAbsActivityIsInstanceOfHicarAbsActivityAndDevice();
                Intent intent = new Intent(topHicarAbsActivityIsInstanceOfHicarAbsActivityAndDevice, HicarMultiScreenActivity.class);
                topHicarAbsActivityIsInstanceOfHicarAbsActivityAndDevice.startActivity(intent);
                return;
            }
        }
        // No pairing applied, so any showing tip is closed and every tracked
        // HicarMultiScreenActivity is finished.
        if(simpleTipDialog!=null&&simpleTipDialog.isShowing()){
            simpleTipDialog.dismiss();
        }

        for (AppCompatActivity appCompatActivity : mActivities) {
            if (appCompatActivity instanceof HicarMultiScreenActivity) {
                appCompatActivity.finish();
            }
        }
    }

    public static void addActivity(AppCompatActivity activity) {
        synchronized (mActivities) {
            mActivities.add(activity);
        }
        if (mActivities.size() >= 2) {
            // The newest entry is the last in the list. Example: adding a HicarMainActivity while
            // the nearest AbsActionbarActivity in the list is a PlaybackActivity shows the tip.
            if (isInstanceOfHicarAbsActivityAndDevice(mActivities.get(mActivities.size() - 1)) && isTopAbsActivityIsInstanceOfAbsActivityAndDevice()) {
                showAPPUseTip();
                return;
            } else if (isTopHicarAbsActivityIsInstanceOfHicarAbsActivityAndDevice() && isInstanceOfAbsActivityAndDevice(mActivities.get(mActivities.size() - 1))) {
                AppCompatActivity topHicarAbsActivityIsInstanceOfHicarAbsActivityAndDevice = getTopHicarAbsActivityIsInstanceOfHicarAbsActivityAndDevice();
                Intent intent = new Intent(topHicarAbsActivityIsInstanceOfHicarAbsActivityAndDevice, HicarMultiScreenActivity.class);
                topHicarAbsActivityIsInstanceOfHicarAbsActivityAndDevice.startActivity(intent);
                return;
            }
        }
        if(simpleTipDialog!=null&&simpleTipDialog.isShowing()){
            simpleTipDialog.dismiss();
        }
        for (AppCompatActivity appCompatActivity : mActivities) {
            if (appCompatActivity instanceof HicarMultiScreenActivity) {
                appCompatActivity.finish();
            }
        }
    }

    public static void showAPPUseTip() {
        // Avoids stacking a second dialog while one is visible.
        if(simpleTipDialog!=null&&simpleTipDialog.isShowing()){
            return;
        }
        // The dialog is anchored on the nearest AbsActionbarActivity that is a device screen; with
        // none, nothing is shown.
        AppCompatActivity topActivity = getTopAbsActivityIsInstanceOfAbsActivityAndDevice();
        if (topActivity == null) {
            return;
        }
        simpleTipDialog = new SimpleTipDialog(topActivity);
        simpleTipDialog.setSimpleTipText(R.string.hilink_use_tip);
        // Dismiss opens the multi-screen activity from the nearest Hicar device activity before
        // closing the dialog.
        simpleTipDialog.tvDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppCompatActivity topHicarAbsActivityIsInstanceOfHicarAbsActivityAndDevice = getTopHicarAbsActivityIsInstanceOfHicarAbsActivityAndDevice();
                Intent intent = new Intent(topHicarAbsActivityIsInstanceOfHicarAbsActivityAndDevice, HicarMultiScreenActivity.class);
                topHicarAbsActivityIsInstanceOfHicarAbsActivityAndDevice.startActivity(intent);
                simpleTipDialog.dismiss();
            }
        });
        simpleTipDialog.show();
    }

    /**
     * Hicar device screens are exactly these four classes; this check alone does not require
     * HicarAbsActivity.
     */
    private static boolean isInstanceOfHicarAbsActivityAndDevice(AppCompatActivity mAppCompatActivity) {
        return ((mAppCompatActivity instanceof HicarAlbumListActivity)
                || (mAppCompatActivity instanceof HicarSettingDeviceActivity)
                || (mAppCompatActivity instanceof HicarUpdateDeviceActivity)
                || (mAppCompatActivity instanceof HicarMainActivity));
    }

    /**
     * Looks only at the nearest HicarAbsActivity from the end of the list; if that one is not a
     * device screen, the result is false even when an older one is.
     */
    private static boolean isTopHicarAbsActivityIsInstanceOfHicarAbsActivityAndDevice() {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            AppCompatActivity mAppCompatActivity = mActivities.get(i);
            if (mAppCompatActivity instanceof HicarAbsActivity) {
                return isInstanceOfHicarAbsActivityAndDevice(mAppCompatActivity);
            }
        }
        return false;
    }

    /**
     * Unlike the check above, keeps searching past non-device HicarAbsActivity entries and returns
     * the nearest one that qualifies, or null.
     */
    private static AppCompatActivity getTopHicarAbsActivityIsInstanceOfHicarAbsActivityAndDevice() {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            AppCompatActivity mAppCompatActivity = mActivities.get(i);
            if (mAppCompatActivity instanceof HicarAbsActivity) {
                if (isInstanceOfHicarAbsActivityAndDevice(mAppCompatActivity)) {
                    return mAppCompatActivity;
                }
            }
        }
        return null;
    }

    /**
     * Device screens on the AbsActionbarActivity side are exactly these five classes.
     */
    private static boolean isInstanceOfAbsActivityAndDevice(AppCompatActivity mAppCompatActivity) {
        return ((mAppCompatActivity instanceof MoreFunctionActivity)
                || (mAppCompatActivity instanceof LivePlayerActivity)
                || (mAppCompatActivity instanceof ImageAndVideoActivity)
                || (mAppCompatActivity instanceof UpdateDeviceActivity)
                || (mAppCompatActivity instanceof PlaybackActivity));
    }

    /**
     * Same nearest-only rule as the Hicar check, applied to AbsActionbarActivity entries.
     */
    private static boolean isTopAbsActivityIsInstanceOfAbsActivityAndDevice() {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            AppCompatActivity mAppCompatActivity = mActivities.get(i);
            if (mAppCompatActivity instanceof AbsActionbarActivity) {
                return isInstanceOfAbsActivityAndDevice(mAppCompatActivity);
            }
        }
        return false;
    }

    /**
     * Returns the nearest qualifying AbsActionbarActivity, skipping non-device ones, or null.
     */
    private static AppCompatActivity getTopAbsActivityIsInstanceOfAbsActivityAndDevice() {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            AppCompatActivity mAppCompatActivity = mActivities.get(i);
            if (mAppCompatActivity instanceof AbsActionbarActivity) {
                if (isInstanceOfAbsActivityAndDevice(mAppCompatActivity)) {
                    return mAppCompatActivity;
                }
            }
        }
        return null;
    }
}
