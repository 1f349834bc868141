/*
 * Bound Android service that logs its lifecycle and gives binding clients a PluginServiceBinder
 * built around this service instance.
 */
package com.rendara.plugin.remote;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.smarthome.plugin.communicate.PluginServiceBinder;
import com.bririrex.app.sdk.utils.VLog;

/**
 * 远程控制服务
 *
 */
public class RemoteControlService extends Service {
    private static final String TAG = "RemoteControlService";

    @Override
    public void onCreate() {
        super.onCreate();
        VLog.i(TAG, "onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        VLog.i(TAG, "onBind");
        // A new binder wraps this service on each onBind call, so the binder can reach the
        // service's context.
        return new PluginServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        VLog.i(TAG, "onUnbind");
        // The default Service.onUnbind returns false, so Android will not call onRebind when
        // clients bind again.
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }
}
