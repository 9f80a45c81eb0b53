/*
 * Starts APK downloads through the shared download service and opens the installer for each file
 * once its download completes. startDownload records a url-to-task-id entry, and the listener
 * callbacks check that map so only downloads started here trigger installation; failure or removal
 * drops the entry. A repeated request for a recorded url installs the finished file instead of
 * downloading again. All of this is skipped in browser mode, and unregisterListener detaches what
 * the constructor registered.
 */
package com.tencent.tbs.ad.plugin.download;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.download.engine.BaseDownloadServiceManager;
import com.tencent.mtt.browser.download.engine.DownloadErrorDetail;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.engine.DownloadTaskListener;
import com.tencent.mtt.browser.download.engine.PauseReason;
import com.tencent.tbs.common.baseinfo.TbsBaseModuleShell;
import com.tencent.tbs.common.download.qb.InstallUtil;

import java.io.File;
import java.util.HashMap;

public class ApkDownloadListener implements DownloadTaskListener {
    private Context context;
    /**
     * Entries are added only after a successful start and removed on failure or removal, not on
     * completion, so a later request for a finished url installs the file again.
     */
    private HashMap<String, Integer> taskIdByUrl = new HashMap<>();


    public ApkDownloadListener(Context context) {
        this.context = context;
        if (!TbsBaseModuleShell.isBrowserMode()) {
            BaseDownloadServiceManager.getDownloadService().addDownloadTaskListener(this);
        }
    }

    /**
     * Builds a dot-prefixed folder named after the package under the SD card's Downloads
     * directory; any failure while building or creating it falls back to a fixed path.
     */
    private File getDownloadDir() {
        Context context = ContextHolder.getAppContext();
        File fileSDCardDir = FileUtils.getSDcardDir(context);

        File downloadDir = null;

        try {
            File sdcardDownloadDir = new File(fileSDCardDir, Environment.DIRECTORY_DOWNLOADS);

            downloadDir = new File(sdcardDownloadDir, "." + context.getPackageName());

            FileUtils.forceMkdir(downloadDir);
            
        } catch (Throwable e) {
            downloadDir = new File("/sdcard/Download/");
        }

        return downloadDir;
    }

    public void unregisterListener() {
        if (!TbsBaseModuleShell.isBrowserMode()) {
            BaseDownloadServiceManager.getDownloadService().removeDownloadTaskListener(this);
        }
    }

    public boolean startDownload(Context context, String url, String fileName, long fileSize, String pkgName,
                                 boolean isApkFileType) {

        if (TbsBaseModuleShell.isBrowserMode()) {
            return false;
        }

        // Looks for a live task first, then the stored record of a downloaded one; returns true
        // even when the task is unfinished and nothing gets installed.
        if (taskIdByUrl.containsKey(url)) {
            DownloadTask task = BaseDownloadServiceManager.getDownloadService().getDownloadTaskByUrl(url);
            if (task == null) {
                task = BaseDownloadServiceManager.dbHelper().getDownloadedTask(url);
            }
            installDownloadedFile(task);
            return true;
        }

        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.url = url;
        if (fileSize > 0) {
            downloadInfo.fileSize = fileSize;
        }

        if (TextUtils.isEmpty(fileName)) {
            try {
                Uri uri = Uri.parse(url);

                downloadInfo.fileName = uri.getLastPathSegment();
            } catch (Throwable e) {

            }
        } else {
            downloadInfo.fileName = fileName;
        }

        if (TextUtils.isEmpty(downloadInfo.fileName)) {
            int index = url.lastIndexOf('/') + 1;
            String lastSegment = url.substring(index);
            int queryIndex = lastSegment.indexOf('?');

            downloadInfo.fileName = (queryIndex > 0) ? lastSegment.substring(0, queryIndex) : lastSegment;
        }

        downloadInfo.fileFolderPath = getDownloadDir().getAbsolutePath();

        DownloadTask task = BaseDownloadServiceManager.getDownloadService().startDownloadTask(downloadInfo);

        int taskId = task.getTaskId();
        // A negative id means the service refused the task; no map entry is made, so its callbacks
        // are ignored.
        if (taskId < 0) {
            return false;
        } else {
            Toast.makeText(context, "开始下载 " + downloadInfo.fileName, Toast.LENGTH_SHORT).show();
            taskIdByUrl.put(url, taskId);
        }

        return true;
    }

    @Override
    public void onTaskCreated(DownloadTask dlTask) {

    }

    @Override
    public void onTaskWaiting(DownloadTask dlTask) {

    }

    @Override
    public void onTaskStarted(DownloadTask dlTask) {

    }

    @Override
    public void onTaskProgress(DownloadTask dlTask) {

    }

    @Override
    public void onTaskPaused(DownloadTask dlTask, PauseReason pauseReason) {

    }

    private void installDownloadedFile(DownloadTask dlTask) {

        // Installs only completed tasks whose path points to an existing regular file.
        if (dlTask == null || dlTask.getStatus() != DownloadTask.STATUS_COMPLETED) {
            return;
        }

        File file = null;
        String path = dlTask.getFullFilePath();

        if (!TextUtils.isEmpty(path)) {
            file = new File(path);
        }

        if ((file != null) && file.exists() && file.isFile()) {
            InstallUtil.startInstall(context, file, null);
        }
    }

    @Override
    public void onTaskCompleted(DownloadTask downloadTask) {
        String url = downloadTask.getTaskUrl();
        // Completions of downloads not started through startDownload are ignored.
        if (taskIdByUrl.containsKey(url)) {
            installDownloadedFile(downloadTask);
        }
    }

    @Override
    public void onTaskRemoved(DownloadTask dlTask) {
        // Dropping the url lets the next startDownload create a fresh task rather than attempt an
        // install.
        taskIdByUrl.remove(dlTask.getTaskUrl());
    }

    @Override
    public void onTaskFailed(DownloadTask dlTask, DownloadErrorDetail errorLog) {
        taskIdByUrl.remove(dlTask.getTaskUrl());
    }
}
