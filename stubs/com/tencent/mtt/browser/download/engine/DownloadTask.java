// Stand-in for the host shell's download engine: one download and its state.
package com.tencent.mtt.browser.download.engine;

import java.io.File;

public class DownloadTask {
    public static final int STATUS_CREATED = 0;
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_COMPLETED = 3;
    public static final int STATUS_FAILED = 5;

    private final int taskId;
    private final DownloadInfo info;
    volatile int status = STATUS_CREATED;

    DownloadTask(int taskId, DownloadInfo info) {
        this.taskId = taskId;
        this.info = info;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getStatus() {
        return status;
    }

    public String getFullFilePath() {
        return new File(info.fileFolderPath, info.fileName).getAbsolutePath();
    }

    public String getTaskUrl() {
        return info.url;
    }
}
