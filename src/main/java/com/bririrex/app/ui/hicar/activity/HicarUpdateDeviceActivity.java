/*
 * Drives a device firmware update screen through five states held in the state field: before
 * download, downloading, downloaded, uploading to the device, and uploaded. Button clicks and
 * callbacks from the shared update manager set state and call updateStateChange. That method
 * toggles the view groups, and on entering states 1 and 3 it starts the download or the upload to
 * the P2P device. The activity stores its two listeners as fields on the update manager, and
 * cancel clears them, so posted callbacks first check that they are still registered. After the
 * upload, a countdown on uiHandler leads to updateFinishShowView, which shows either the pending
 * version or the device's current version.
 */
package com.bririrex.app.ui.hicar.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.cam.ddpplugins5.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.AbsDownloadProgressListener;
import com.bririrex.app.sdk.transport.listener.UploadProgressListener;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.p2p.P2PManager;

import java.io.File;

public class HicarUpdateDeviceActivity extends HicarAbsActivity {

    public static final String TAG = "HicarUpdateDeviceActivity";

    /**
     * Message code for the one-second reboot countdown ticks sent through uiHandler.
     */
    public static final int WAIT_REBOOT = 0;

    private TextView tvNewVersion;

    private TextView tvNewVersionDes;

    private TextView tvUpdateDeviceFlowTips;

    private TextView tvUpdateNot;

    private TextView tvUpdateNow;

    private TextView tvUpdateCancel;

    private TextView tvDownloadingOrUploadingTitle;

    private Group groupDownloadNow;

    private Group groupDownloadNow2;

    private Group groupDownloadingOrUploading;

    private ProgressBar progressBardownloadingoruploading;

    private TextView tvUpdateNowTitle;

    private Group groupUpdateNow;

    private TextView tvUpdateNowCancel;

    // 0 下载前，1 下载中，2 下载完成，3 上传中, 4 上传成功
    private int state;

    private  UpdateInfo updateInfo;

    /**
     * Countdown counter shown in the update-now cancel label; showUpdatingDeviceBottomDialog
     * resets it to 6 and each handler tick decrements it.
     */
    private int waitingReboot = 6;
    private WeakHandler<HicarUpdateDeviceActivity> uiHandler = new WeakHandler<HicarUpdateDeviceActivity>(this) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WAIT_REBOOT) {
                // The post-decrement makes the label show the value before it drops. The dialog
                // itself shows 6, then the ticks at 1 to 6 seconds show 6, 5, 4, 3, 2, 1, and the
                // tick at about 7 seconds finds 0 and takes the else branch.
                if (waitingReboot != 0) {
                    tvUpdateNowCancel.setText(String.format(getResources().getString(R.string.update_cancel), waitingReboot--));
                    // Each tick schedules the next one, so removing WAIT_REBOOT messages, as the
                    // cancel button does, ends the chain.
                    uiHandler.sendEmptyMessageDelayed(WAIT_REBOOT, 1000);
                } else {
                    updateFinishShowView();
                    // Background task whose doBackground sends the upgrade-confirm control command
                    // to the P2P device and reports success when the reply's faultNo is 0.
                    new VTask<Void, Boolean>() {

                        @Override
                        protected Boolean doBackground(Void p) {
                            boolean isSuccess = RemoteOptor.synSendCtrlCmd(P2PManager.getInstance().device, AbsApi.DEV_TEST_UPGRADE_CONFIRM, null).faultNo == 0;
                            return isSuccess;
                        }

                        @Override
                        protected void doPost(Boolean isSuccess) {
                            if(isSuccess){
                                // On success, the connected device record takes the new version as
                                // both its display and internal version before the view is
                                // refreshed and a long toast is shown; on failure only a long
                                // toast is shown.
                                AppLib.getInstance().devMgr.getCurConnectDev().displayVersion = updateInfo.version;
                                AppLib.getInstance().devMgr.getCurConnectDev().version = updateInfo.version;
                                updateFinishShowView();
                                VToast.makeLong("设备升级中，连接已断开");
                            }else{
                                VToast.makeLong("设备立即升级失败，等待下次设备开机自动升级");
                            }
                        }
                    };

                }
            }
        }
    };

    /**
     * initView must run before initData, because initData writes text into the views initView
     * looks up and attaches click listeners to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initData();
    }

    private void initView() {
        // The layout must be set before any findViewById call, or each lookup returns null.
        setContentView(R.layout.hicar_activity_update_device);
        tvNewVersion = findViewById(R.id.tv_new_version);
        tvNewVersionDes = findViewById(R.id.tv_new_version_des);
        tvUpdateDeviceFlowTips = findViewById(R.id.tv_update_device_flow_tips);

        tvUpdateNot = findViewById(R.id.tv_update_not);
        tvUpdateNow = findViewById(R.id.tv_update_now);

        groupDownloadNow = findViewById(R.id.group_download_now);
        groupDownloadNow2 = findViewById(R.id.group_download_now_2);
        tvDownloadingOrUploadingTitle = findViewById(R.id.tv_downloading_or_uploading_title);
        progressBardownloadingoruploading = findViewById(R.id.progressBar_downloading_or_uploading);
        tvUpdateCancel = findViewById(R.id.tv_update_cancel);
        groupDownloadingOrUploading = findViewById(R.id.group_downloading_or_uploading);

        tvUpdateNowTitle = findViewById(R.id.tv_update_now_title);
        tvUpdateNowCancel = findViewById(R.id.tv_update_now_cancel);
        groupUpdateNow = findViewById(R.id.group_update_now);
    }

    private void initData() {
        // Registers this screen's listeners on the shared update manager; updateStateChange
        // registers them again on entering states 1 and 3, because cancelDownloadOrUpload clears
        // both.
        AppLib.getInstance().updateMgr.uiUpdateFileDownListener = downListener;
        AppLib.getInstance().updateMgr.listener = upListener;
        tvUpdateNot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvUpdateNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In state 4 the button restarts the reboot countdown; in any other state it
                // advances one step, so 0 to 1 starts the download and 2 to 3 starts the upload.
                if (state == 4) {
                    state = 4;
                    updateStateChange();

                    // 立即重启
                    showUpdatingDeviceBottomDialog();
                } else {
                    state++;
                    updateStateChange();
                }
            }
        });

        tvUpdateCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelDownloadOrUpload();
            }
        });

        tvUpdateNowCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removing pending ticks keeps the handler from reaching its final branch, then
                // the finished view is shown at once.
                uiHandler.removeMessages(WAIT_REBOOT);
                updateFinishShowView();
            }
        });

        // Precondition: the update manager holds update info, since it is dereferenced here and by
        // every later progress, error and finish handler.
        updateInfo = AppLib.getInstance().updateMgr.getUpdateInfo();
        tvNewVersion.setText(String.format(getResources().getString(R.string.check_new_update_version), updateInfo.version));

        // The flow tips and the description are filled only when the device's displayVersion is
        // lower than the offered version; otherwise both are blanked.
        tvUpdateDeviceFlowTips.setText(!AppLib.getInstance().updateMgr.isLower(P2PManager.getInstance().device.displayVersion, updateInfo.version) ? "" : String
                .format(getResources().getString(R.string.update_device_flow_tips), FileUtils.showFileSize(updateInfo.fileSize)));

        tvNewVersionDes.setText(!AppLib.getInstance().updateMgr.isLower(P2PManager.getInstance().device.displayVersion, updateInfo.version) ? ""
                : updateInfo.des);
        // Lets a long description scroll inside its TextView.
        tvNewVersionDes.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Without a stored path, the package defaults to the temp cache folder plus the file name;
        // onUpError later checks this path to tell whether the file is gone.
        if (StringUtils.isEmpty(updateInfo.localFilePath))
            updateInfo.localFilePath = StorageMgr.CACHE_PATH_TEMP + updateInfo.fileName;
        // The first render uses state 0, the default int value.
        updateStateChange();

        // If the manager reports the firmware file as correct (check mode 1) and the device
        // version is still lower, the screen jumps to state 2, so the user can upload without
        // downloading again.
        if (AppLib.getInstance().updateMgr.isUpdateFwCorrect(updateInfo, 1)
                && AppLib.getInstance().updateMgr.isLower(P2PManager.getInstance().device.version, updateInfo.version)) {
            state = 2;
            updateStateChange();
        }
        // updateFinishShowView picks its layout by comparing displayVersion, while this check uses
        // version.
        if (!AppLib.getInstance().updateMgr.isLower(P2PManager.getInstance().device.version, updateInfo.version)) {
            updateFinishShowView();
        }

        tvUpdateNowTitle.setText(getString(R.string.update_waiting_tips));
    }

    /**
     * Steps back one state, so cancelling a download (1) returns to 0 and cancelling an upload (3)
     * returns to 2. Both listener fields are cleared first so that already queued progress
     * runnables drop themselves. The transfers are stopped only when the device is not set to
     * download files in the background.
     */
    private void cancelDownloadOrUpload() {
        state--;

        AppLib.getInstance().updateMgr.listener = null;
        AppLib.getInstance().updateMgr.uiUpdateFileDownListener = null;
        if(!P2PManager.getInstance().device.isAutoDownFileOnBgRun) {
            AppLib.getInstance().updateMgr.stopDownload();
            AppLib.getInstance().updateMgr.stopUpload();
        }

        updateStateChange();
    }

    /**
     * Applies the current state to the three view groups. Entering 1 or 3 also registers the
     * matching listener, then starts downloading all update files or uploading the firmware to the
     * P2P device. States 0, 2 and 4 only change visibility, and any value outside 0 to 4 changes
     * nothing.
     */
    private void updateStateChange() {
        switch (state) {
            case 0:
                setGroupDownloadNowVisibility(View.VISIBLE);
                groupDownloadingOrUploading.setVisibility(View.GONE);
                groupUpdateNow.setVisibility(View.GONE);

                break;
            case 1:
                // The listener must be registered before the download starts, so that early
                // callbacks pass their registration check.
                AppLib.getInstance().updateMgr.uiUpdateFileDownListener = downListener;
                setGroupDownloadNowVisibility(View.INVISIBLE);
                groupDownloadingOrUploading.setVisibility(View.VISIBLE);
                groupUpdateNow.setVisibility(View.GONE);


                AppLib.getInstance().updateMgr.startAsynDownloadAllUpdate();

                break;
            case 2:
                setGroupDownloadNowVisibility(View.VISIBLE);
                groupDownloadingOrUploading.setVisibility(View.GONE);
                groupUpdateNow.setVisibility(View.GONE);

                break;
            case 3:
                AppLib.getInstance().updateMgr.listener = upListener;
                setGroupDownloadNowVisibility(View.INVISIBLE);
                groupDownloadingOrUploading.setVisibility(View.VISIBLE);
                groupUpdateNow.setVisibility(View.GONE);
                // Upload progress restarts at 0 percent; the format string receives the number and
                // the code appends the closing "%)".
                progressBardownloadingoruploading.setProgress(0);
                tvDownloadingOrUploadingTitle.setText(String.format(getResources().getString(R.string.upload_version), 0) + "%)");


                AppLib.getInstance().updateMgr.uploadDeviceFw(P2PManager.getInstance().device);
                break;
            case 4:
                setGroupDownloadNowVisibility(View.INVISIBLE);
                groupDownloadingOrUploading.setVisibility(View.GONE);
                groupUpdateNow.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * The pre-download area spans two groups that toggle together here; only updateFinishShowView
     * sets them differently.
     */
    private void setGroupDownloadNowVisibility(int visibility) {
        groupDownloadNow.setVisibility(visibility);
        groupDownloadNow2.setVisibility(visibility);
    }

    /**
     * Receives download progress from the update manager; the UI work is posted with runOnUiThread
     * because it changes views.
     */
    private AbsDownloadProgressListener downListener = new AbsDownloadProgressListener() {

        @Override
        public void onStart(final long fileSize) {
        }

        @Override
        public void onDownloadSize(final long size) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (AppLib.getInstance().updateMgr.uiUpdateFileDownListener != downListener) return; // queued before a cancel
                    // Progress forces state 1 and the downloading layout, whatever the state was
                    // before.
                    state = 1;
                    setGroupDownloadNowVisibility(View.INVISIBLE);
                    groupDownloadingOrUploading.setVisibility(View.VISIBLE);
                    groupUpdateNow.setVisibility(View.GONE);

                    // The percentage is size divided by fileSize times 100, truncated to an int:
                    // 512 of 2048 bytes gives 0.25 × 100 = 25.
                    tvDownloadingOrUploadingTitle.setText(String.format(getResources().getString(R.string.download_version), (int) (size * 1F / updateInfo.fileSize * 100)) + "%)");

                    progressBardownloadingoruploading.setProgress((int) (size * 1F / updateInfo.fileSize * 100));
                }
            });
        }

        @Override
        public void onFinish(final String downedFile) {
            VLog.v(TAG, "onFinish(String downedFile) " + downedFile);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (AppLib.getInstance().updateMgr.uiUpdateFileDownListener != downListener) return; // queued before a cancel
                    // A finished download moves straight to state 3, which starts the upload
                    // without another click.
                    state = 3;
                    updateStateChange();
                }
            });
        }

        @Override
        public void onStopped(String stoppedFile) {
        }

        // Any download error returns the screen to state 0 with a short toast.
        public void onDownError(final TransportException mtError) {
            VLog.e(TAG, "onDownError:" + mtError.toString());
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    VToast.makeShort(R.string.update_device_download_error_tips);

                    state = 0;
                    updateStateChange();
                }
            });
        }

        // Always false, so this listener never asks the download to stop.
        public boolean isInterrupt() {
            return false;
        }
    };

    /**
     * Receives upload progress; its finish callback moves to state 4 and opens the reboot
     * countdown.
     */
    private UploadProgressListener upListener = new UploadProgressListener() {

        @Override
        public void onStart(long fileSize) {
            VLog.d(TAG, " onStart：fileSize" + fileSize);
        }

        @Override
        public void onUploadSize(final long size) {
            VLog.d(TAG, "upListener onUploadSize：size" + size);

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (AppLib.getInstance().updateMgr.listener != upListener) return; // queued before a cancel
                    state = 3;
                    setGroupDownloadNowVisibility(View.INVISIBLE);
                    groupDownloadingOrUploading.setVisibility(View.VISIBLE);
                    groupUpdateNow.setVisibility(View.GONE);

                    // Uses the same truncated percentage as the download, with the upload label.
                    tvDownloadingOrUploadingTitle.setText(String.format(getResources().getString(R.string.upload_version), (int) (size * 1F / updateInfo.fileSize * 100)) + "%)");

                    progressBardownloadingoruploading.setProgress((int) (size * 1F / updateInfo.fileSize * 100));
                }
            });
        }

        @Override
        public void onFinish(final String uploadFile) {
            VLog.d(TAG, "onFinish：uploadFile" + uploadFile);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (AppLib.getInstance().updateMgr.listener != upListener) return; // queued before a cancel
                    state = 4;
                    updateStateChange();

                    showUpdatingDeviceBottomDialog();
                }
            });
        }

        @Override
        public void onUpError(Exception error) {
            VLog.e(TAG, "onUpError" + error);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Every upload error returns to state 2 (downloaded). The toast depends on
                    // whether the local package file is gone (which also clears the block download
                    // size), the device is disconnected, or neither.
                    if (!new File(updateInfo.localFilePath).exists()) {
                        VToast.makeShort(R.string.device_update_package_delete_tips);
                        updateInfo.blockDownSize = "";
                        state = 2;
                        updateStateChange();
                    } else if (!P2PManager.getInstance().device.isConnected) {
                        VToast.makeShort(R.string.upload_device_update_package_error_isconnect_false_tips);
                        state = 2;
                        updateStateChange();
                    } else {
                        VToast.makeShort(R.string.upload_device_update_package_error_tips);
                        state = 2;
                        updateStateChange();
                    }
                }
            });
        }

        @Override
        public boolean isInterrupt() {
            // The upload is reported as interrupted once this activity is finishing.
            if (HicarUpdateDeviceActivity.this.isFinishing()) {
                VLog.d(TAG, "isInterrupt true");
                return true;
            }
            VLog.d(TAG, "isInterrupt false");
            return false;
        }
    };

    /**
     * Chooses the layout from displayVersion. If it is still lower than the offered version, state
     * becomes 4, the download listener is dropped and both pre-download groups show. Otherwise
     * only the first group shows and the title switches to the device's current version.
     */
    private void updateFinishShowView() {
        if (AppLib.getInstance().updateMgr.isLower(P2PManager.getInstance().device.displayVersion, updateInfo.version)) {
            state = 4;
            AppLib.getInstance().updateMgr.uiUpdateFileDownListener = null;
            setGroupDownloadNowVisibility(View.VISIBLE);
            groupDownloadingOrUploading.setVisibility(View.GONE);
            groupUpdateNow.setVisibility(View.GONE);
        } else {
            groupDownloadNow.setVisibility(View.VISIBLE);
            groupDownloadNow2.setVisibility(View.GONE);
            groupDownloadingOrUploading.setVisibility(View.GONE);
            groupUpdateNow.setVisibility(View.GONE);

            tvNewVersion.setText(String.format(getResources().getString(R.string.current_version), P2PManager.getInstance().device.displayVersion));
        }
    }

    /**
     * Starts the countdown at 6, shows it at once and schedules the first tick one second later.
     */
    private void showUpdatingDeviceBottomDialog() {
        waitingReboot = 6;
        tvUpdateNowCancel.setText(String.format(getResources().getString(R.string.update_cancel), waitingReboot));
        uiHandler.sendEmptyMessageDelayed(WAIT_REBOOT, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen stops transfers unless the device is set to download files in the
        // background.
        if(!P2PManager.getInstance().device.isAutoDownFileOnBgRun) {
            AppLib.getInstance().updateMgr.stopDownload();
            AppLib.getInstance().updateMgr.stopUpload();
        }
    }
}
