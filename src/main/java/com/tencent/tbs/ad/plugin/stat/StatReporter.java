package com.tencent.tbs.ad.plugin.stat;

import android.text.TextUtils;
import android.util.Log;

public class StatReporter {
    /**
     * Writes the event and its values as one line to the Android log.
     */
    public static void report(String event, String... values) {
        // With no values, nothing follows the colon.
        Log.i("TBS_AD_STAT", event + ": " + TextUtils.join(",", values));
    }
}
