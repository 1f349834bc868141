// Stand-in for the smart-home plug-in channel, written from this project's callers (not the real channel).
package com.huawei.smarthome.plugin.communicate;

import android.app.Service;
import android.os.Binder;

/** The binder the smart-home host gets when it binds the plug-in's service. */
public class PluginServiceBinder extends Binder {
    private final Service service;

    public PluginServiceBinder(Service service) {
        this.service = service;
    }

    /** The service this binder was built around. */
    public Service getService() {
        return service;
    }
}
