package com.tencent.tbs.ad.plugin.landpage;

import android.content.Context;

import com.tencent.mtt.ContextHolder;

/**
 * The plug-in's int settings, kept in the same private "TBS_AD" preferences as the pref helpers
 * of LandPageUtils.
 */
public class AdConfig {
    private static final AdConfig INSTANCE = new AdConfig();

    public static AdConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the preferences on every call, so ContextHolder's context must be set before the first
     * call.
     */
    public int getInt(String key, int defaultValue) {
        return ContextHolder.getAppContext().getSharedPreferences("TBS_AD", Context.MODE_PRIVATE)
                .getInt(key, defaultValue);
    }
}
