// Stand-in for the smart-home plug-in channel, written from this project's callers (not the real channel).
package com.huawei.smarthome.plugin.communicate;

/** What the smart-home host tells the plug-in; the host (the start or a test) fills it. */
public class PluginOauthMgr {
    public static final PluginDevice pluginDevice = new PluginDevice();
}
