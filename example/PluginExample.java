// Plays the host browser shell once: loads the plug-in, then calls it the way its own callers do
// and prints what each call gives. Run it with: mvn -B test -Dtest=PluginExample
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tencent.mtt.ContextHolder;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.tbs.ad.plugin.download.ApkDownloadListener;
import com.tencent.tbs.ad.plugin.landpage.LandPageUtils;
import com.tencent.tbs.ad.plugin.landpage.PluginLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    @Test
    public void run() throws Exception {
        // What the host does when it loads the plug-in.
        Application app = RuntimeEnvironment.getApplication();
        // The plug-in reads the app context through ContextHolder, and AdConfig calls
        // getSharedPreferences on it, so it must be set before any plug-in call or that call
        // throws NullPointerException.
        ContextHolder.setAppContext(app);
        File pluginDir = Files.createTempDirectory("plugin").toFile();
        // The tests show createWebView returning null when the shell class loader is null, so init
        // has to come before it.
        PluginLoader.init(PluginExample.class.getClassLoader(), pluginDir.getPath());

        IX5WebViewBase webView = LandPageUtils.createWebView(app);
        WebSettings settings = ((WebView) webView.getView()).getSettings();
        System.out.println("1. web view from the shell: " + webView.getView()
                + "\n   javaScript=" + settings.getJavaScriptEnabled()
                + " domStorage=" + settings.getDomStorageEnabled()
                + " wideViewPort=" + settings.getUseWideViewPort()
                + " layout=" + settings.getLayoutAlgorithm()
                + " databasePath=" + settings.getDatabasePath());

        File apk = new File(pluginDir, "demo.apk");
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4});
        // With a null name the saved file is named after the URL's last segment, here demo.apk, as
        // ApkDownloadListenerTest shows for its own null-name calls.
        boolean started = new ApkDownloadListener(app).startDownload(app, apk.toURI().toString(),
                null, apk.length(), "com.example.demo", true);
        Intent install = null;
        // The download runs on its own thread and reports through the main looper, so each pass
        // waits 10 ms and idles the looper; 500 passes cap the wait at about five seconds.
        for (int i = 0; i < 500 && install == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(app).getNextStartedActivity();
        }
        // install stays null on a timeout, which is why its path is read only when an installer
        // intent was started.
        System.out.println("2. download started: " + started + "\n   installer: " + install
                + "\n   downloaded file: " + (install == null ? null : install.getData().getPath()));

        LandPageUtils.openLandPage(app,
                "mttbrowser://url=https://example.com/page?id=7,ChannelID=TBS-Advertisement,PosID=1234",
                "1", "https://example.com/ad", webView);
        // getNextStartedActivity gives null if openLandPage started nothing, and the next line
        // would then throw.
        Intent open = shadowOf(app).getNextStartedActivity();
        System.out.println("3. landing page: " + open + "\n   data: " + open.getDataString());
    }
}
