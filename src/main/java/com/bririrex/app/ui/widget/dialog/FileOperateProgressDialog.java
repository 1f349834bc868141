package com.bririrex.app.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cam.ddpplugins5.R;
import com.bririrex.app.sdk.utils.VCallBack;

/** Progress dialog of a file operation (format, download, delete), which can end as a self-closing result message. */
public class FileOperateProgressDialog extends Dialog {

    /**
     * Seconds a result message stays when setDismissTimeOut was not called.
     */
    private static final int DEFAULT_DISMISS_TIME_OUT = 2;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private TextView tvTitle;
    private ProgressBar progressBar;
    private TextView tvDes;
    private TextView tvClose;
    private VCallBack closeCallback;
    private int dismissTimeOutSeconds = DEFAULT_DISMISS_TIME_OUT;
    /**
     * Set while a time-out is pending; called once, on the UI thread, after the dialog is
     * dismissed by the time-out or earlier.
     */
    private VCallBack timeOutCallBack;
    private boolean isTimeOutPending;

    private final Runnable timeOutTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public FileOperateProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_file_operate_progress);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
        tvTitle = findViewById(R.id.dlg_progress_title);
        progressBar = findViewById(R.id.dlg_progress_bar);
        tvDes = findViewById(R.id.dlg_progress_des);
        tvClose = findViewById(R.id.dlg_progress_close);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (closeCallback != null) {
                    closeCallback.callBack(null);
                }
            }
        });
    }

    /**
     * Fixes the dialog's size in pixels.
     */
    public void setViewLayoutParams(int width, int height) {
        if (getWindow() != null) {
            getWindow().setLayout(width, height);
        }
    }

    public void setCloseVisible(boolean visible) {
        tvClose.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Called (with null) after the close button has dismissed the dialog.
     */
    public void setCloseCallback(VCallBack callBack) {
        closeCallback = callBack;
    }

    public void setProgressTitle(String title) {
        tvTitle.setText(title);
    }

    public void setProgressTitleVisible(boolean visible) {
        tvTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setProgressDes(int resId) {
        tvDes.setText(resId);
    }

    public void setProgressDes(String des) {
        tvDes.setText(des);
    }

    public void setProgressDesGravity(int gravity) {
        tvDes.setGravity(gravity);
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    /**
     * Moves the bar to progress and shows title above it.
     */
    public void setProgress(int progress, String title) {
        progressBar.setProgress(progress);
        tvTitle.setText(title);
    }

    public void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Turns the dialog into a result message: only tips shows, centred.
     */
    public void changeViewsWhenFinish(String tips) {
        tvTitle.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        tvClose.setVisibility(View.GONE);
        tvDes.setGravity(Gravity.CENTER);
        tvDes.setText(tips);
    }

    /**
     * Seconds until dismissTimeOut closes the dialog.
     */
    public void setDismissTimeOut(int seconds) {
        dismissTimeOutSeconds = seconds;
    }

    /**
     * Closes the dialog after the time-out set by setDismissTimeOut.
     */
    public void dismissTimeOut() {
        dismissTimeOut(null);
    }

    /**
     * Closes the dialog after the time-out set by setDismissTimeOut, then calls callBack (with
     * null) on the UI thread. A dismiss before the time-out calls it at that point instead.
     */
    public void dismissTimeOut(VCallBack callBack) {
        uiHandler.removeCallbacks(timeOutTask);
        timeOutCallBack = callBack;
        isTimeOutPending = true;
        uiHandler.postDelayed(timeOutTask, Math.max(0, dismissTimeOutSeconds) * 1000L);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (isTimeOutPending) {
            isTimeOutPending = false;
            uiHandler.removeCallbacks(timeOutTask);
            final VCallBack callBack = timeOutCallBack;
            timeOutCallBack = null;
            if (callBack != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.callBack(null);
                    }
                });
            }
        }
    }
}
