/*
 * Counts how often each usage event happens, keeping one persistent counter per event in VParams.
 */
package com.bririrex.app.sdk.bz.statistics;

import android.content.Context;

import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.VLog;

/** Records usage events: a persistent count per event (VParams "statistics_<EVENT>_tagint"). */
public class StatisticsMgr {
    private static final String TAG = "StatisticsMgr";
    private static final StatisticsMgr INSTANCE = new StatisticsMgr();

    private StatisticsMgr() {
    }

    public static StatisticsMgr getInstance() {
        return INSTANCE;
    }

    public synchronized void statisticEvent(StatisticsEvent event, Context context) {
        if (event == null) {
            return;
        }
        // The method is synchronized, so two calls cannot both read the same count. A saved value
        // that is not an Integer counts as 0, so the first call stores 1.
        String key = "statistics_" + event.name() + "_tagint";
        Object saved = VParams.getParam(key, 0);
        int count = (saved instanceof Integer ? (Integer) saved : 0) + 1;
        VParams.putParam(key, count);
        VLog.i(TAG, "statisticEvent " + event + " count:" + count);
    }
}
