// Stand-in for the host shell's PublicSettingManager: the special-permission switch is off unless
// the host sets it.
package com.tencent.tbs.common.settings;

public class PublicSettingManager {
    private static final PublicSettingManager INSTANCE = new PublicSettingManager();
    private boolean tbsAdEnableSpecialPermission;

    public static PublicSettingManager getInstance() {
        return INSTANCE;
    }

    public boolean isTbsAdEnableSpecialPermission() {
        return tbsAdEnableSpecialPermission;
    }

    public void setTbsAdEnableSpecialPermission(boolean enable) {
        tbsAdEnableSpecialPermission = enable;
    }
}
