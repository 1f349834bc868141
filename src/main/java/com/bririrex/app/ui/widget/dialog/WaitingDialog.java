package com.bririrex.app.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.cam.ddpplugins5.R;

/** A spinner with a message, shown while the caller waits for a result. */
public class WaitingDialog extends Dialog {

    private WaitingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_waiting);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
    }

    /**
     * A waiting dialog showing msg (the default text when msg is null); the caller shows it.
     */
    public static WaitingDialog createGeneralDialog(Context context, String msg) {
        WaitingDialog dialog = new WaitingDialog(context);
        if (msg != null) {
            ((TextView) dialog.findViewById(R.id.dlg_waiting_text)).setText(msg);
        }
        return dialog;
    }
}
