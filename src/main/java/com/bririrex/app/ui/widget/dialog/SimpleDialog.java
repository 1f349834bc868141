/*
 * Builds the dialog from dialog_simple and wires the cancel button to dismiss and the confirm
 * button to an optional OnSimpleDialogClickListenerAdapter. Whether the back key closes it comes
 * from isBackCancel at each show, so that field must be set before show is called.
 */
package com.bririrex.app.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cam.ddpplugins5.R;

/** A message dialog with a cancel and a confirm button; confirm goes to the click listener. */
public class SimpleDialog extends Dialog {

    /**
     * True: the back key closes the dialog. False (default): only the buttons close it.
     */
    public boolean isBackCancel;

    private TextView tvDes;
    private TextView tvCancel;
    private TextView tvConfirm;
    private View btnDivider;
    private OnSimpleDialogClickListenerAdapter clickListener;

    public SimpleDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_simple);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Touching outside never closes the dialog; show only changes the back key.
        setCanceledOnTouchOutside(false);
        tvDes = findViewById(R.id.dlg_simple_des);
        tvCancel = findViewById(R.id.dlg_simple_cancel);
        tvConfirm = findViewById(R.id.dlg_simple_confirm);
        btnDivider = findViewById(R.id.dlg_simple_btn_divider);
        // Cancel only dismisses; no listener is told about it.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, closing is the listener's job: the adapter's default
                // dismisses, but an override that does not call super leaves the dialog open.
                if (clickListener != null) {
                    clickListener.onConfirm(SimpleDialog.this);
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setSimpleDes(int resId) {
        tvDes.setText(resId);
    }

    public void setSimpleDes(String des) {
        tvDes.setText(des);
    }

    public void setSimpleConfirmTxt(String text) {
        tvConfirm.setText(text);
    }

    public void setSimpleCancelVisible(boolean visible) {
        tvCancel.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The divider is hidden along with the cancel button, so confirm stands alone.
        btnDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSimpleConfirmColor(int color) {
        tvConfirm.setTextColor(color);
    }

    public void setSimpleDialogClickListener(OnSimpleDialogClickListenerAdapter listener) {
        clickListener = listener;
    }

    @Override
    public void show() {
        // Set on every show, so a change to isBackCancel after construction takes effect at the
        // next show.
        setCancelable(isBackCancel);
        super.show();
    }

    /**
     * Receives the confirm tap. The default closes the dialog; overrides call super first.
     */
    public static class OnSimpleDialogClickListenerAdapter {

        public OnSimpleDialogClickListenerAdapter() {
        }

        public void onConfirm(SimpleDialog dialog) {
            dialog.dismiss();
        }
    }
}
