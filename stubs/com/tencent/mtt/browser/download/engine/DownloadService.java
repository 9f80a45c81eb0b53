// Stand-in for the host shell's download engine: fetches each task's URL (http, https or file)
// on a background thread and tells the listeners on the main looper.
package com.tencent.mtt.browser.download.engine;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadService {
    private final List<DownloadTaskListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, DownloadTask> tasksByUrl = new ConcurrentHashMap<>();
    private final AtomicInteger nextTaskId = new AtomicInteger(1);

    public void addDownloadTaskListener(DownloadTaskListener listener) {
        listeners.add(listener);
    }

    public void removeDownloadTaskListener(DownloadTaskListener listener) {
        listeners.remove(listener);
    }

    public DownloadTask getDownloadTaskByUrl(String url) {
        return tasksByUrl.get(url);
    }

    public DownloadTask getDownloadedTask(String url) {
        DownloadTask task = tasksByUrl.get(url);
        return (task != null && task.status == DownloadTask.STATUS_COMPLETED) ? task : null;
    }

    public DownloadTask startDownloadTask(DownloadInfo info) {
        final DownloadTask task = new DownloadTask(nextTaskId.getAndIncrement(), info);
        tasksByUrl.put(info.url, task);
        post(task, DownloadTask.STATUS_CREATED, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(task, DownloadTask.STATUS_STARTED, null);
                try {
                    fetch(task);
                    post(task, DownloadTask.STATUS_COMPLETED, null);
                } catch (Throwable e) {
                    post(task, DownloadTask.STATUS_FAILED, new DownloadErrorDetail(e));
                }
            }
        }, "download-" + task.getTaskId()).start();
        return task;
    }

    private void fetch(DownloadTask task) throws Exception {
        File file = new File(task.getFullFilePath());
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(task.getTaskUrl()).openStream();
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    // The status changes on the main looper together with the callback, so that a listener
    // never sees a state it has not been told of.
    private void post(final DownloadTask task, final int status, final DownloadErrorDetail error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                task.status = status;
                for (DownloadTaskListener listener : listeners) {
                    if (status == DownloadTask.STATUS_CREATED) {
                        listener.onTaskCreated(task);
                    } else if (status == DownloadTask.STATUS_STARTED) {
                        listener.onTaskStarted(task);
                    } else if (status == DownloadTask.STATUS_COMPLETED) {
                        listener.onTaskCompleted(task);
                    } else {
                        listener.onTaskFailed(task, error);
                    }
                }
            }
        });
    }
}
