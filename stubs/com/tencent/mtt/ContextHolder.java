// Stand-in for the host shell's ContextHolder: the host sets the application context.
package com.tencent.mtt;

import android.content.Context;

public class ContextHolder {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }
}
