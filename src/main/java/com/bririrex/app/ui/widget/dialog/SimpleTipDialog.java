/*
 * Builds a title-less dialog from dialog_simple_tip whose text is set by resource id; tapping the
 * public tvDismiss view closes it unless a caller puts its own listener on that view.
 */
package com.bririrex.app.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cam.ddpplugins5.R;

/**
 * A dialog with one tip text and one button (tvDismiss), which dismisses it unless given another listener.
 */
public class SimpleTipDialog extends Dialog {

    public View tvDismiss;
    private final TextView tvTip;

    public SimpleTipDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_simple_tip);
        tvTip = (TextView) findViewById(R.id.tv_simple_tip_text);
        tvDismiss = findViewById(R.id.tv_simple_tip_dismiss);
        // This is only the default action: a later setOnClickListener on tvDismiss replaces it, so
        // a replacement must call dismiss() itself if the dialog should close.
        tvDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setSimpleTipText(int resId) {
        tvTip.setText(resId);
    }
}
