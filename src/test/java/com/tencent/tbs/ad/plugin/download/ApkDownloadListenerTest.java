/*
 * Checks ApkDownloadListener against the shared download service. startDownload hands a URL to the
 * service, which copies it to a file on a background thread and reports each status on the main
 * looper. On completion the listener starts the package installer. Each test serves its APK from a
 * temporary file through a file: URL and waits by idling the main looper until the task reaches a
 * status. The cases cover how the saved file is named, a second start after completion or failure,
 * an unregistered listener, and browser mode.
 */
package com.tencent.tbs.ad.plugin.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.download.engine.BaseDownloadServiceManager;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.tbs.common.baseinfo.TbsBaseModuleShell;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadListenerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private String url;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ContextHolder.setAppContext(app);
        // browserModeStartsNothing turns browser mode on, so every test turns it off first.
        TbsBaseModuleShell.setBrowserMode(false);
        // TemporaryFolder makes a fresh folder per test, so each test's URL differs and the
        // service's tasks, kept by URL, never share a key across tests.
        url = source("game.apk");
    }

    private String source(String name) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), ("bytes of " + name).getBytes("UTF-8"));
        return file.toURI().toString();
    }

    /**
     * This is where the tests expect a finished APK to be saved: a hidden plug-in folder under
     * Download in external storage.
     */
    private static File downloaded(String name) {
        return new File(Environment.getExternalStorageDirectory(),
                "Download/.com.tencent.tbs.ad.plugin/" + name);
    }

    private static void awaitCompleted(String url) throws InterruptedException {
        awaitStatus(url, DownloadTask.STATUS_COMPLETED);
    }

    /**
     * Status changes are applied on the main looper, so the loop must idle it; after about five
     * seconds the assert fails and reports the last status seen.
     */
    private static void awaitStatus(String url, int status) throws InterruptedException {
        DownloadTask task = BaseDownloadServiceManager.getDownloadService().getDownloadTaskByUrl(url);
        for (int i = 0; i < 500 && task.getStatus() != status; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(status, task.getStatus());
    }

    /**
     * getNextStartedActivity consumes the intent, and if nothing was started it returns null, so
     * getAction throws.
     */
    private Intent nextInstall() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        return intent;
    }

    @Test
    public void downloadsUnderTheGivenNameOrTheUrlsLastSegment() throws Exception {
        ApkDownloadListener listener = new ApkDownloadListener(app);
        // The name "" falls back to the URL's last segment, game.apk, and the toast text names
        // that file.
        assertTrue(listener.startDownload(app, url, "", 0, "com.example.game", true));
        assertEquals("开始下载 game.apk", ShadowToast.getTextOfLatestToast());
        String other = source("other.apk");
        // Here the given name wins, so other.apk is saved as named.apk.
        assertTrue(listener.startDownload(app, other, "named.apk", 100, "com.example.other", true));
        awaitCompleted(url);
        awaitCompleted(other);
        assertEquals("bytes of game.apk", new String(Files.readAllBytes(downloaded("game.apk").toPath()), "UTF-8"));
        assertEquals("bytes of other.apk", new String(Files.readAllBytes(downloaded("named.apk").toPath()), "UTF-8"));
    }

    @Test
    public void installsOnCompletionAndAgainOnASecondStart() throws Exception {
        ApkDownloadListener listener = new ApkDownloadListener(app);
        listener.startDownload(app, url, null, 0, "com.example.game", true);
        awaitCompleted(url);
        assertEquals(downloaded("game.apk").getPath(), nextInstall().getData().getPath());

        // No wait follows, so the install intent must be started from within this second
        // startDownload call, for the file already completed.
        assertTrue(listener.startDownload(app, url, null, 0, "com.example.game", true));
        assertEquals(downloaded("game.apk").getPath(), nextInstall().getData().getPath());
    }

    @Test
    public void aFailedDownloadCanBeStartedAgain() throws Exception {
        // No file exists yet at this URL, so the first fetch fails and the task ends FAILED.
        String late = new File(tmp.getRoot(), "late.apk").toURI().toString();
        ApkDownloadListener listener = new ApkDownloadListener(app);
        listener.startDownload(app, late, null, 0, "com.example.late", true);
        awaitStatus(late, DownloadTask.STATUS_FAILED);

        // Creating the file before the second start lets the new download complete.
        source("late.apk");
        assertTrue(listener.startDownload(app, late, null, 0, "com.example.late", true));
        awaitCompleted(late);
        assertEquals(downloaded("late.apk").getPath(), nextInstall().getData().getPath());
    }

    @Test
    public void unregisteredListenerInstallsNothing() throws Exception {
        ApkDownloadListener listener = new ApkDownloadListener(app);
        listener.startDownload(app, url, null, 0, "com.example.game", true);
        // The listener is unregistered before the main looper is idled, so the completion posted
        // later reaches no installer code from it.
        listener.unregisterListener();
        awaitCompleted(url);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void browserModeStartsNothing() {
        TbsBaseModuleShell.setBrowserMode(true);
        // In browser mode the call returns false, records no task under the URL and shows no
        // toast.
        assertFalse(new ApkDownloadListener(app).startDownload(app, url, null, 0, "com.example.game", true));
        assertNull(BaseDownloadServiceManager.getDownloadService().getDownloadTaskByUrl(url));
        assertNull(ShadowToast.getLatestToast());
    }
}
