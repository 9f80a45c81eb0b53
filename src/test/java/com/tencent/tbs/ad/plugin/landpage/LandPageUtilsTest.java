/*
 * Exercises the static helpers of LandPageUtils under Robolectric. The helpers covered build the
 * shell's web view, run scripts on the main thread, read bundled and plug-in-folder scripts, and
 * sort page hosts into channels. Others pick ad prefixes from flag bits, parse links, start view
 * intents, build page-info JSON, check location permission and read device and app names. setUp
 * gives every test the app context and a fresh plug-in folder through PluginLoader.init, and turns
 * both config switches off; tests that change a switch or the loader rely on that reset. Several
 * tests first check the set-up case, then take one piece away to pin the null or false result.
 */
package com.tencent.tbs.ad.plugin.landpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tencent.mtt.ContextHolder;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.tbs.ad.plugin.constants.AdConstants;
import com.tencent.tbs.common.baseinfo.CommonConfigListMangager;
import com.tencent.tbs.common.baseinfo.TuringDID;
import com.tencent.tbs.common.config.DefaultConfigurationManager;
import com.tencent.tbs.common.settings.PublicSettingManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LandPageUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private File pluginDir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ContextHolder.setAppContext(app);
        pluginDir = tmp.newFolder("plugin");
        // createWebView, createDefaultWebViewClient and the plug-in-folder readers depend on this
        // loader and folder; some tests replace them with null.
        PluginLoader.init(LandPageUtilsTest.class.getClassLoader(), pluginDir.getPath());
        // linkHelpers turns wx mode on, and the location test turns the special-permission switch
        // on, so both are reset here.
        DefaultConfigurationManager.getInstance().setWxMode(false);
        PublicSettingManager.getInstance().setTbsAdEnableSpecialPermission(false);
    }

    /**
     * A null stream gives null; otherwise the stream is read as UTF-8 through readStream and
     * closed in finally, even if the read throws.
     */
    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return null;
        }
        try {
            return LandPageUtils.readStream(in, "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * These are the files openAutoAdStream and openReinstallTipsFile look for in the plug-in
     * folder.
     */
    private void write(String name, String text) throws Exception {
        Files.write(new File(pluginDir, name).toPath(), text.getBytes("UTF-8"));
    }

    @Test
    public void createsTheShellsWebViewWithSettings() {
        IX5WebViewBase webView = LandPageUtils.createWebView(app);
        WebSettings settings = ((WebView) webView.getView()).getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getUseWideViewPort());
        assertFalse(settings.getMediaPlaybackRequiresUserGesture());
        assertEquals(WebSettings.LayoutAlgorithm.NARROW_COLUMNS, settings.getLayoutAlgorithm());
        // The expected path is the app's private directory from getDir("databases", 0), not the
        // platform's usual database folder.
        assertEquals(app.getDir("databases", 0).getPath(), settings.getDatabasePath());
        assertNotNull(LandPageUtils.createDefaultWebViewClient());

        // With no loader and no folder, both factories return null instead of throwing.
        PluginLoader.init(null, null);
        assertNull(LandPageUtils.createWebView(app));
        assertNull(LandPageUtils.createDefaultWebViewClient());
    }

    @Test
    public void evaluatesScriptsOnTheMainThread() throws Exception {
        final IX5WebViewBase webView = LandPageUtils.createWebView(app);
        ShadowWebView shadow = shadowOf((WebView) webView.getView());
        final List<String> results = new ArrayList<>();

        // Called off the main thread, evaluateScript only posts the work, so nothing is evaluated
        // until the main looper is idled.
        Thread top = new Thread(() -> LandPageUtils.evaluateScript(webView, "", "1+1", results::add));
        top.start();
        top.join();
        assertNull(shadow.getLastEvaluatedJavascript());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1+1", shadow.getLastEvaluatedJavascript());
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("2");

        // On the main thread with a frame name the script runs at once, wrapped in code that
        // carries the frame name and the script as quoted strings.
        LandPageUtils.evaluateScript(webView, "adFrame", "f()", results::add);
        String script = shadow.getLastEvaluatedJavascript();
        assertTrue(script, script.contains("\"adFrame\"") && script.contains("\"f()\""));
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("3");
        // The callbacks feed results in the order they fire: "2" from the top-level script, then
        // "3" from the framed one.
        assertEquals(List.of("2", "3"), results);
    }

    @Test
    public void readsBundledAndPluginFolderScripts() throws Exception {
        // openAutoAdScript serves the bundled asset byte for byte.
        assertEquals(new String(Files.readAllBytes(new File("src/main/assets/tbsad/tbs_autoad.js").toPath()), "UTF-8"),
                read(LandPageUtils.openAutoAdScript()));
        assertTrue(read(LandPageUtils.openReinstallTipsScript()).contains("function"));
        assertNull(LandPageUtils.readStream(null, "UTF-8"));

        // With the plug-in folder still empty, both folder readers return null.
        assertNull(LandPageUtils.openAutoAdStream());
        assertNull(LandPageUtils.openReinstallTipsFile());
        write("tbs_autoad.js", "auto");
        write("tbs_reinstall_tips.js", "tips");
        assertEquals("auto", read(LandPageUtils.openAutoAdStream()));
        assertEquals("tips", read(LandPageUtils.openReinstallTipsFile()));
        // Once domdistiller.js exists it is served in place of tbs_autoad.js.
        write("domdistiller.js", "distiller");
        assertEquals("distiller", read(LandPageUtils.openAutoAdStream()));

        // A null plug-in folder makes the folder reader return null.
        PluginLoader.init(LandPageUtilsTest.class.getClassLoader(), null);
        assertNull(LandPageUtils.openAutoAdStream());
    }

    @Test
    public void classifiesPageHosts() {
        assertEquals(AdConstants.CHANNEL_AG, LandPageUtils.getDownloadChannel("http://ag.qq.com/a"));
        // The host ends in another domain yet is still expected as ag, so the ag test is not a
        // suffix match.
        assertEquals(AdConstants.CHANNEL_AG, LandPageUtils.getDownloadChannel("http://x.ag.imtt.qq.com.gdt.com/"));
        assertEquals(AdConstants.CHANNEL_GDT, LandPageUtils.getDownloadChannel("https://e.gdt.qq.com/a"));
        assertEquals(AdConstants.CHANNEL_UPAGE, LandPageUtils.getDownloadChannel("http://upage.html5.qq.com/p"));
        assertEquals(AdConstants.CHANNEL_DEFAULT, LandPageUtils.getDownloadChannel("http://example.com/"));
        // A URL with a space does not parse, its host is null, and the channel falls back to
        // default.
        assertEquals(AdConstants.CHANNEL_DEFAULT, LandPageUtils.getDownloadChannel("http://bad host/"));

        assertTrue(LandPageUtils.isUpageHost("http://x.ag.qq.com/a"));
        // A gdt host counts only when the query has qbappid=14; the same host without it is false.
        assertTrue(LandPageUtils.isUpageHost("http://e.gdt.qq.com/a?qbappid=14"));
        assertFalse(LandPageUtils.isUpageHost("http://e.gdt.qq.com/a"));
        assertTrue(LandPageUtils.isUpageHost("http://upage.html5.qq.com/p"));
        // Unlike getDownloadChannel, this check rejects a host that merely begins with the ag
        // domain.
        assertFalse(LandPageUtils.isUpageHost("http://ag.qq.com.example.com/"));
        assertFalse(LandPageUtils.isUpageHost("http://bad host/"));
    }

    @Test
    public void choosesAdPrefixesInBranchOrder() {
        // Bit 4 is tested before bit 32: 4|32 with n=1 gives AGNQ1_. Bit 4 gives 1 or 3 and bit 32
        // gives 5 or 7 for n=1 or 2. Any other bit, or n=3, gives "".
        assertEquals("AGNQ1_", LandPageUtils.getAgnqPrefix(4 | 32, 1));
        assertEquals("AGNQ3_", LandPageUtils.getAgnqPrefix(4, 2));
        assertEquals("AGNQ5_", LandPageUtils.getAgnqPrefix(32, 1));
        assertEquals("AGNQ7_", LandPageUtils.getAgnqPrefix(32, 2));
        assertEquals("", LandPageUtils.getAgnqPrefix(8, 1));
        assertEquals("", LandPageUtils.getAgnqPrefix(4, 3));

        // Order is 4, then 8, then 32: 4|8 gives AGNQ2_ and 32|8 gives AGNP2_. Bit 4 maps to
        // AGNQ2_/4_, 8 to AGNP2_/4_, 32 to AGNQ6_/8_ and 2 to AGNP6_/8_. Bit 1 or n=3 gives "".
        assertEquals("AGNQ2_", LandPageUtils.getAgnPrefix(4 | 8, 1));
        assertEquals("AGNQ4_", LandPageUtils.getAgnPrefix(4, 2));
        assertEquals("AGNQ6_", LandPageUtils.getAgnPrefix(32, 1));
        assertEquals("AGNQ8_", LandPageUtils.getAgnPrefix(32, 2));
        assertEquals("AGNP2_", LandPageUtils.getAgnPrefix(32 | 8, 1));
        assertEquals("AGNP4_", LandPageUtils.getAgnPrefix(8, 2));
        assertEquals("AGNP6_", LandPageUtils.getAgnPrefix(2, 1));
        assertEquals("AGNP8_", LandPageUtils.getAgnPrefix(2, 2));
        assertEquals("", LandPageUtils.getAgnPrefix(1, 1));
        assertEquals("", LandPageUtils.getAgnPrefix(2, 3));
    }

    @Test
    public void linkHelpers() {
        // Text before the first "&&&&" is kept and text without one is returned whole, while empty
        // text gives null.
        assertEquals("a", LandPageUtils.cutAtMarker("a&&&&b&&&&c"));
        assertEquals("abc", LandPageUtils.cutAtMarker("abc"));
        assertNull(LandPageUtils.cutAtMarker(""));

        // The URL is the text between "url=" and ",ChannelID=TBS-Advertisement"; if either marker
        // is missing the result is "".
        assertEquals("http://x/", LandPageUtils.extractLandPageUrl(
                "mttbrowser://url=http://x/,ChannelID=TBS-Advertisement,PosID=1"));
        assertEquals("", LandPageUtils.extractLandPageUrl("mttbrowser://url=http://x/"));
        assertEquals("", LandPageUtils.extractLandPageUrl("http://x/,ChannelID=TBS-Advertisement"));

        // Keys match whole, so "b" misses "bb" and gives null. A value runs to the next "&" and
        // splits only at the first "=", so "a=x=y" yields "x=y", and a bare "b=" yields "".
        assertEquals("2", LandPageUtils.extractQueryParam("a=1&b=2&c=3", "b"));
        assertEquals("", LandPageUtils.extractQueryParam("a=1&b=", "b"));
        assertEquals("x=y", LandPageUtils.extractQueryParam("a=x=y&b=2", "a"));
        assertNull(LandPageUtils.extractQueryParam("a=1&bb=2", "b"));

        assertTrue(LandPageUtils.startsWithAppScheme("taobao://item"));
        assertFalse(LandPageUtils.startsWithAppScheme("http://taobao.com"));
        // With wx mode on, the first scheme is no longer accepted but the second is.
        DefaultConfigurationManager.getInstance().setWxMode(true);
        assertFalse(LandPageUtils.startsWithAppScheme("taobao://item"));
        assertTrue(LandPageUtils.startsWithAppScheme("weixin://dl"));
    }

    @Test
    public void startsViewIntentsAndFailsWhenNothingHandlesThem() {
        // Started from the application context, the intent carries FLAG_ACTIVITY_NEW_TASK, which
        // Android needs outside an activity.
        assertTrue(LandPageUtils.openViewIntent(app, "weixin://dl/chat"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("weixin://dl/chat", intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Without the new-task flag, this takes an activity's context.
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The intent targets the app's own package and carries the page in "url" and backType 2.
        assertTrue(LandPageUtils.openUrlInQb(activity, "http://a.example/"));
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageName(), intent.getPackage());
        assertEquals("http://a.example/", intent.getStringExtra("url"));
        assertEquals(2, intent.getIntExtra("backType", 0));

        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves, and both helpers turn that into false.
        shadowOf(app).checkActivities(true);
        assertFalse(LandPageUtils.openViewIntent(app, "weixin://dl/chat"));
        assertFalse(LandPageUtils.openUrlInQb(activity, "http://a.example/"));
    }

    @Test
    public void buildsPageInfo() throws Exception {
        IX5WebViewBase webView = LandPageUtils.createWebView(app);
        JSONObject info = new JSONObject(LandPageUtils.buildPageInfoJson(app, webView));
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, info.getInt("screenWidth"));
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, info.getInt("screenHeight"));
        // dpi is the density cut to an int, so a density of 2.625 would give 2.
        assertEquals((int) app.getResources().getDisplayMetrics().density, info.getInt("dpi"));
        // The page offsets are expected to be 0 for this view, which is not attached to any
        // window.
        assertEquals(0, info.getInt("pageInWindowX"));
        assertEquals(0, info.getInt("pageInWindowY"));
        assertEquals(TuringDID.getInstance().getOAID(), info.getString("oaid"));
        assertEquals(TuringDID.getInstance().getTAID(), info.getString("taid"));
        // A null context or a null web view gives null JSON.
        assertNull(LandPageUtils.buildPageInfoJson(null, webView));
        assertNull(LandPageUtils.buildPageInfoJson(app, null));
    }

    @Test
    public void locationPermissionNeedsTheSwitchAndBothGrants() {
        // The manifest requests both, and Robolectric grants what the app's own manifest requests.
        assertFalse(LandPageUtils.hasLocationPermission());
        // True needs the switch on plus both fine and coarse location granted.
        PublicSettingManager.getInstance().setTbsAdEnableSpecialPermission(true);
        assertTrue(LandPageUtils.hasLocationPermission());
        // Leaving only fine location in the requested list withdraws coarse, so the check turns
        // false again.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .requestedPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        assertFalse(LandPageUtils.hasLocationPermission());
    }

    @Test
    public void deviceAndAppNames() {
        assertEquals("TBS Ad Plugin", LandPageUtils.getAppLabel(app.getPackageName(), app));
        // A package that is not installed gets a fixed fallback label.
        assertEquals("未知应用", LandPageUtils.getAppLabel("com.example.missing", app));

        ShadowBuild.setManufacturer("Xiaomi");
        assertFalse(LandPageUtils.isNonXiaomiDevice());
        ShadowBuild.setManufacturer("samsung");
        // A model that matches is enough for false, even with another manufacturer.
        ShadowBuild.setModel("Redmi Note_8");
        assertFalse(LandPageUtils.isNonXiaomiDevice());
        ShadowBuild.setModel("SM-G990");
        assertTrue(LandPageUtils.isNonXiaomiDevice());
    }

    @Test
    public void requestsTheAdConfigList() {
        LandPageUtils.requestCommonConfig();
        // The call is expected to add type 1003 to the manager's list of requested types.
        assertTrue(CommonConfigListMangager.getInstance().getRequestedTypes().contains(1003));
    }

    @Test
    public void loadsDrawablesThatAreNeverNull() {
        // An unknown name still yields a drawable, so callers can pass it to setViewBackground
        // without a null check.
        Drawable drawable = LandPageUtils.loadDrawable("no_such_drawable");
        assertNotNull(drawable);
        View view = new View(app);
        LandPageUtils.setViewBackground(view, drawable);
        // setViewBackground sets this same object, not a copy.
        assertSame(drawable, view.getBackground());
    }
}
