// Stand-in for the host shell's DefaultConfigurationManager: messenger (wx) mode is off unless
// the host sets it.
package com.tencent.tbs.common.config;

public class DefaultConfigurationManager {
    private static final DefaultConfigurationManager INSTANCE = new DefaultConfigurationManager();
    private boolean wxMode;

    public static DefaultConfigurationManager getInstance() {
        return INSTANCE;
    }

    public boolean isWxMode() {
        return wxMode;
    }

    public void setWxMode(boolean wxMode) {
        this.wxMode = wxMode;
    }
}
