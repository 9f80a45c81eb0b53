// Stand-in for the host shell's download engine: one service that runs every download. Its
// "database" of finished tasks is the same in-memory store.
package com.tencent.mtt.browser.download.engine;

public class BaseDownloadServiceManager {
    private static final DownloadService SERVICE = new DownloadService();

    public static DownloadService getDownloadService() {
        return SERVICE;
    }

    public static DownloadService dbHelper() {
        return SERVICE;
    }
}
