// Stand-in for the host shell's download engine: why a task failed.
package com.tencent.mtt.browser.download.engine;

public class DownloadErrorDetail {
    public final Throwable cause;

    public DownloadErrorDetail(Throwable cause) {
        this.cause = cause;
    }
}
