package com.bririrex.app.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.cam.ddpplugins5.R;

/** A warning shown before a switch is turned off; the caller sets the actions of both buttons. */
public class HiCarToggleTipsDialog extends Dialog {

    /**
     * The cancel button; the caller sets its click listener.
     */
    public TextView tvDismiss;

    /**
     * The confirm button; the caller sets its click listener.
     */
    public TextView tvConfirm;

    private TextView tvTips;

    public HiCarToggleTipsDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_hicar_toggle_tips);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
        tvTips = findViewById(R.id.dlg_toggle_tips_text);
        tvDismiss = findViewById(R.id.dlg_toggle_tips_dismiss);
        tvConfirm = findViewById(R.id.dlg_toggle_tips_confirm);
    }

    /**
     * Replaces the default text, the auto-shutdown warning.
     */
    public void setSimpleTipText(String text) {
        tvTips.setText(text);
    }
}
