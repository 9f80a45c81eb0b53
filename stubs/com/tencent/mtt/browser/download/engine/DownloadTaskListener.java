// Stand-in for the host shell's download engine: the callbacks a task's listeners hear.
package com.tencent.mtt.browser.download.engine;

public interface DownloadTaskListener {
    void onTaskCreated(DownloadTask dlTask);

    void onTaskWaiting(DownloadTask dlTask);

    void onTaskStarted(DownloadTask dlTask);

    void onTaskProgress(DownloadTask dlTask);

    void onTaskPaused(DownloadTask dlTask, PauseReason pauseReason);

    void onTaskCompleted(DownloadTask downloadTask);

    void onTaskRemoved(DownloadTask dlTask);

    void onTaskFailed(DownloadTask dlTask, DownloadErrorDetail errorLog);
}
