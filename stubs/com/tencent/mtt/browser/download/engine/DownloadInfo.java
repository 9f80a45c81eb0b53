// Stand-in for the host shell's download engine: what to fetch and where to put it.
package com.tencent.mtt.browser.download.engine;

public class DownloadInfo {
    public String url;
    public String fileName;
    public String fileFolderPath;
    public long fileSize;
}
