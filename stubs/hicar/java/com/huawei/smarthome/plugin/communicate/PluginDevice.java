// Stand-in for the smart-home plug-in channel, written from this project's callers (not the real channel).
package com.huawei.smarthome.plugin.communicate;

/** The smart-home device the plug-in was opened for. */
public class PluginDevice {
    /** The device id the host gives; null until given. */
    public String deviceUdId;
}
