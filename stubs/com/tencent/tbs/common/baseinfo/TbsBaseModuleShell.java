// Stand-in for the host shell's TbsBaseModuleShell: false unless the host runs as the browser.
package com.tencent.tbs.common.baseinfo;

public class TbsBaseModuleShell {
    private static boolean browserMode;

    public static boolean isBrowserMode() {
        return browserMode;
    }

    public static void setBrowserMode(boolean browserMode) {
        TbsBaseModuleShell.browserMode = browserMode;
    }
}
