/*
 * Runs a device SD card format from a confirm panel and reports how it ends. Confirm hides the
 * normal panel and calls storageFormat, whose background task asks devMgr to format the device
 * taken from P2PManager; a zero fault number starts a 500 ms tick timer, and any other shows a
 * toast and the error panel. The ending then comes from whichever happens first: the success or
 * failure message registered in initListener arrives, or the timer runs out about 50 seconds later
 * and mIsFormatSuccess picks the result. Both endings stop the timer first; success opens
 * HicarMainActivity and failure shows the error panel.
 */
package com.bririrex.app.ui.hicar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam.ddpplugins5.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.p2p.P2PManager;
import com.bririrex.app.ui.util.widget.WeakTimerTask;
import com.bririrex.app.ui.widget.dialog.FileOperateProgressDialog;

import java.text.MessageFormat;

public class FormatSdcardActivity extends HicarAbsActivity implements View.OnClickListener, IMsgObserver{
    private TextView confirmTv;
    private TextView cancelTv;
    private RelativeLayout normalLayout;
    private LinearLayout formatLayout;
    private RelativeLayout errorLayout;
    private TextView formatErrorConfirmTv;
    private TextView formatErrorCancelTv;
    private VTimer mStorageFormatTimer;
    /**
     * Count of timer ticks since the format was accepted; the tick that finds it already at 100
     * ends the wait, and stopFormatTimer puts it back to 0.
     */
    private int mFormatProgress;
    /**
     * Set true only by the success message; read when the timer runs out to choose between
     * formatSuccess and formatFailure, so a timeout with no message ends as a failure.
     */
    private boolean mIsFormatSuccess;
    private FileOperateProgressDialog mStorageFormatDialog;
    private Device device;
    /**
     * Whole wait in milliseconds, split into 100 ticks: 50,000 / 100 gives a 500 ms period.
     */
    private int STORAGE_FORMAT_PROGRESS_DURATION = 50 * 1000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formart_sdcard);
        confirmTv = (TextView)findViewById(R.id.tv_confirm);
        cancelTv = (TextView)findViewById(R.id.tv_cancel);
        normalLayout = (RelativeLayout)findViewById(R.id.ll_nomal);
        formatLayout = (LinearLayout)findViewById(R.id.ll_formating);
        errorLayout = (RelativeLayout)findViewById(R.id.rl_error);
        formatErrorConfirmTv = (TextView)findViewById(R.id.tv_go);
        formatErrorCancelTv = (TextView)findViewById(R.id.tv_error_cancel);
        device = P2PManager.getInstance().device;
        initListener();
    }
    private void initListener(){
        // 263171: format succeeded, 263170: format failed
        AppLib.getInstance().devMgr.register(263171, this);
        AppLib.getInstance().devMgr.register(263170, this);
        confirmTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        formatErrorConfirmTv.setOnClickListener(this);
        formatErrorCancelTv.setOnClickListener(this);
    }
    /**
     * Shows the formatting layout, then calls formatDeviceSDCard off the UI thread; onPostExecute
     * gets the fault number back on the UI thread, where it can touch views and start the timer.
     */
    private void storageFormat() {
        AsyncTask<Void, Void, Integer> formatTask = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return AppLib.getInstance().devMgr.formatDeviceSDCard(device).faultNo;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Zero means the device accepted the request; the outcome still waits for a
                // message or the timer.
                if (result == 0) {
                    startFormatTimer();
                } else {
                    // A refused request ends at once: the error panel replaces the formatting layout.
                    VToast.makeLong(R.string.storage_msg_dev_sdcard_format_fail);
                    formatFailure();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                formatLayout.setVisibility(View.VISIBLE);
            }
        };
        SystemUtils.asyncTaskExec(formatTask);
    }
    private void startFormatTimer() {
        mStorageFormatTimer = new VTimer("storage_format_timer");
        // No initial delay, then one tick every STORAGE_FORMAT_PROGRESS_DURATION / 100 = 500 ms.
        mStorageFormatTimer.schedule(new StorageFormatTimerTask(this), 0,
                STORAGE_FORMAT_PROGRESS_DURATION / 100);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_confirm:
                normalLayout.setVisibility(View.GONE);
                storageFormat();
                break;
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_go:
                Intent intent = new Intent(this, FormatErrorActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_error_cancel:
                Intent hicarIntent = new Intent(this, HicarMainActivity.class);
                startActivity(hicarIntent);
                break;
        }
    }
    /**
     * Built around the activity through WeakTimerTask; each tick posts its work to the UI thread,
     * so mFormatProgress changes on the same thread as the message handlers and stopFormatTimer.
     */
    private static final class StorageFormatTimerTask extends
            WeakTimerTask<FormatSdcardActivity> {

        StorageFormatTimerTask(FormatSdcardActivity activity) {
            super(activity);
        }

        @Override
        protected void runTask(final FormatSdcardActivity activity) {
            get().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    
                    // The post-increment tests the old count: ticks that find 0 to 99 only count
                    // up, so the 101st tick, at 100 × 500 = 50,000 ms after the first, ends the
                    // wait, and the stopFormatTimer call in either ending cancels further ticks.
                    if (activity.mFormatProgress++ >= 100) {
                        if (activity.mIsFormatSuccess) {
                            activity.formatSuccess();
                        } else {
                            activity.formatFailure();
                        }
                        return;
                    }
                }
            });
        }
    }
    private void stopFormatTimer() {
        // Guarded because formatFailure can run before any timer exists (a refused request), and
        // onDestroy may run after an ending has already stopped it; the count is reset only when a
        // timer was running.
        if (mStorageFormatTimer != null) {
            mStorageFormatTimer.cancel();
            mStorageFormatTimer = null;
            mFormatProgress=0;
        }
    }
    private void showStorageFormatDialog() {
        mStorageFormatDialog = new FileOperateProgressDialog(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = (int)(metrics.widthPixels * 0.7);
        int height = (int)(metrics.widthPixels * 0.3);
        mStorageFormatDialog.setViewLayoutParams(width, height);
        mStorageFormatDialog.setCloseVisible(false);
        mStorageFormatDialog.setProgressTitle(MessageFormat.format(
                getString(R.string.operate_file_percent), 0));
        mStorageFormatDialog.setProgressDes(R.string.dialog_operate_storage_format);
        mStorageFormatDialog.show();
    }
    private void formatSuccess() {
        // Stopping first keeps a later tick from calling formatSuccess or formatFailure a second
        // time.
        stopFormatTimer();
        VToast.makeLong(getString(R.string.title_format_success));
        Intent intent = new Intent(this, HicarMainActivity.class);
        startActivity(intent);
    }
    private void formatFailure() {
        stopFormatTimer();
        errorLayout.setVisibility(View.VISIBLE);
        normalLayout.setVisibility(View.GONE);
        formatLayout.setVisibility(View.GONE);
    }
    @Override
    public boolean msgArrival(int what, Object arg) {
        if (what == 263171) {
            mIsFormatSuccess = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    formatSuccess();
                }
            });
        } else if (what == 263170) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    formatFailure();
                }
            });
        }
        return false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in initListener, so neither code reaches this finished
        // screen; the timer stops too.
        AppLib.getInstance().devMgr.unRegister(263171, this);
        AppLib.getInstance().devMgr.unRegister(263170, this);
        stopFormatTimer();
    }
}
