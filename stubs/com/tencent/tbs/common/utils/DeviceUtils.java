// Stand-in for the host shell's DeviceUtils: sizes from the display metrics.
package com.tencent.tbs.common.utils;

import android.content.Context;

public class DeviceUtils {
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
