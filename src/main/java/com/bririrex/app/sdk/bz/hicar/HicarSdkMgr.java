package com.bririrex.app.sdk.bz.hicar;

import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.hicar.model.HicarCardInfo;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.hicar.HicarCardMgr;
import com.cam.ddpplugins5.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passes the camera's ADAS warnings to the car screen. A warning is a JSON object whose "type"
 * is the kind: 0 green light, 1 pedestrian near, 2 car near, 3 lane line, 4 car ahead starts.
 */
public class HicarSdkMgr {
    private static final String TAG = "HicarSdkMgr";
    private static final HicarSdkMgr INSTANCE = new HicarSdkMgr();
    // The warning text of each kind, indexed by type.
    private static final int[] WARNING_TEXTS = {
            R.string.hicar_adas_green_light,
            R.string.hicar_adas_people_near,
            R.string.hicar_adas_car_near,
            R.string.hicar_adas_line,
            R.string.hicar_adas_car_start,
    };

    private HicarSdkMgr() {
    }

    public static HicarSdkMgr getInstance() {
        return INSTANCE;
    }

    /**
     * Makes a HicarCardInfo of each known warning and hands it, on the main thread, to the
     * callback the main screen sets on HicarCardMgr. Unknown kinds are logged and skipped.
     */
    public void reportDeviceMsg(JSONArray warnings, Device device) {
        if (warnings == null) {
            return;
        }
        for (int i = 0; i < warnings.length(); i++) {
            JSONObject warning = warnings.optJSONObject(i);
            int type = warning == null ? -1 : warning.optInt("type", -1);
            if (type < 0 || type >= WARNING_TEXTS.length) {
                VLog.w(TAG, "reportDeviceMsg unknown warning:" + warning);
                continue;
            }
            VLog.i(TAG, "reportDeviceMsg type:" + type + " dev:"
                    + (device == null ? null : device.macAddr));
            final HicarCardInfo cardInfo = new HicarCardInfo(WARNING_TEXTS[type], type);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Read when delivered: the screen sets and replaces it as it opens.
                    VCallBack callBack = HicarCardMgr.getInstance().vAdasCallBack;
                    if (callBack != null) {
                        callBack.callBack(cardInfo);
                    }
                }
            });
        }
    }
}
