package com.tencent.tbs.ad.plugin.landpage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.ValueCallback;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.ReflectionUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;
import com.tencent.tbs.ad.plugin.constants.AdConstants;
import com.tencent.tbs.ad.plugin.stat.StatReporter;
import com.tencent.tbs.common.baseinfo.CommonConfigListMangager;
import com.tencent.tbs.common.baseinfo.GUIDFactory;
import com.tencent.tbs.common.baseinfo.TuringDID;
import com.tencent.tbs.common.config.DefaultConfigurationManager;
import com.tencent.tbs.common.resources.TBSResources;
import com.tencent.tbs.common.settings.PublicSettingManager;
import com.tencent.tbs.common.ui.dialog.TBSRunAppConfirmDialog;
import com.tencent.tbs.common.utils.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LandPageUtils {
    /**
     * Returns null for a null or empty url, otherwise the text before the first "&&&&", e.g.
     * "a?x=1&&&&y=2" gives "a?x=1"; a url without the marker comes back unchanged.
     */
    public static String cutAtMarker(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int index = url.indexOf("&&&&");
        if (-1 != index) {
            url = url.substring(0, index);
        }
        return url;
    }

    /**
     * Bit 4 is tested as a mask, so 6 or 36 take the first branch, while 32 must match exactly;
     * only vipType 1 or 2 yield a prefix. Example: streamFlag 5, vipType 2 gives "AGNQ3_"; any
     * other combination gives "".
     */
    public static String getAgnqPrefix(int streamFlag, int vipType) {
        if ((streamFlag & 4) == 4) {
            if (vipType == 1) {
                return "AGNQ1_";
            } else {
                if (vipType == 2) {
                    return "AGNQ3_";
                }
            }
        } else {
            if (streamFlag == 32) {
                if (vipType == 1) {
                    return "AGNQ5_";
                } else {
                    if (vipType == 2) {
                        return "AGNQ7_";
                    }
                }
            }
        }
        return "";
    }

    /**
     * Same shape as getAgnqPrefix with two more branches, and the test order decides overlaps: 12
     * has bits 4 and 8 and takes the AGNQ branch, while 40 is not exactly 32, lacks bit 4 and has
     * bit 8, so vipType 1 gives "AGNP2_". Once a branch is entered, an unmatched vipType returns
     * "" without trying the later branches.
     */
    public static String getAgnPrefix(int streamFlag, int vipType) {
        if ((streamFlag & 4) == 4) {
            if (vipType == 1) {
                return "AGNQ2_";
            } else {
                if (vipType == 2) {
                    return "AGNQ4_";
                }
            }
        } else {
            if (streamFlag == 32) {
                if (vipType == 1) {
                    return "AGNQ6_";
                } else {
                    if (vipType == 2) {
                        return "AGNQ8_";
                    }
                }
            } else {
                if ((streamFlag & 8) == 8) {
                    if (vipType == 1) {
                        return "AGNP2_";
                    } else {
                        if (vipType == 2) {
                            return "AGNP4_";
                        }
                    }
                } else {
                    if (streamFlag == 2) {
                        if (vipType == 1) {
                            return "AGNP6_";
                        } else {
                            if (vipType == 2) {
                                return "AGNP8_";
                            }
                        }
                    }
                }
            }
        }
        return "";
    }

    private static String[] APP_SCHEMES = {"weixin://", "pinduoduo://", "openapp.jdmobile://",
            "taobao://", "alipay://", "market://", "vivomarket://", "mqqbrowser://",
            "sinaweibo://", "ucbrowser://", "dolphin://", "SogouMSE://", "baidumap://",
            "googlechrome://", "youku://", "renren://", "imeituan://", "dianping://",
            "sinavdisk://", "doubanradio://", "ntesopen://", "bytedance://", "wbmain://"};

    /**
     * Never returns null: a lookup exception or a null result falls back to an empty
     * BitmapDrawable, so callers can pass the result straight to setViewBackground.
     */
    public static Drawable loadDrawable(String drawableName) {
        Drawable drawable = null;
        try {
            drawable = TBSResources.getDrawable(drawableName);

        } catch (Exception e) {
        }
        if (drawable == null) {
            drawable = new BitmapDrawable();
        }
        return drawable;
    }

    /**
     * setBackground exists from API 16; older releases use setBackgroundDrawable, and the runtime
     * check is why the lint warning is suppressed.
     */
    @SuppressLint("NewApi")
    public static void setViewBackground(View view, Drawable d) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(d);
        } else {
            view.setBackgroundDrawable(d);
        }
    }

    /**
     * Opens the script from the TBS resources' own AssetManager rather than the host app's;
     * returns null after logging if the asset cannot be opened, and the caller must close the
     * returned stream.
     */
    public static InputStream openAutoAdScript() {
        InputStream is = null;
        AssetManager am = TBSResources.getResources().getAssets();
        try {
            is = am.open("tbsad/tbs_autoad.js");

        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * Asset counterpart of openReinstallTipsFile, with the same null-on-failure rule and
     * caller-owned stream.
     */
    public static InputStream openReinstallTipsScript() {
        InputStream is = null;
        AssetManager am = TBSResources.getResources().getAssets();
        try {
            is = am.open("tbsad/tbs_reinstall_tips.js");

        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * Copies the whole stream in 8 KB chunks before decoding with the given charset. Returns null
     * for a null stream or on any IOException, which includes an unknown charset name. The stream
     * is not closed here; the caller keeps ownership.
     */
    public static String readStream(InputStream inputStream, String encode) {
        String content = null;
        byte[] buffer = null;
        int read = -1;
        ByteArrayOutputStream bos = null;
        try {
            if (inputStream != null) {
                bos = new ByteArrayOutputStream();
                buffer = new byte[8192];
                while (-1 != (read = inputStream.read(buffer))) {
                    bos.write(buffer, 0, read);
                }
                content = new String(bos.toByteArray(), encode);
            }
        } catch (IOException e) {
        }
        return content;
    }

    /**
     * Narrower scheme list used by startsWithAppScheme when WeChat mode is on.
     */
    private static String[] WX_APP_SCHEMES = {"weixin://", "pinduoduo://", "openapp.jdmobile://",
            "mqqbrowser://", "market://", "vivomarket://"};

    /**
     * Returns null when the shell class loader is absent or the reflective factory returns
     * something that is not an IX5WebViewBase. Otherwise the view is made transparent and set up
     * with JavaScript, file access, zoom, wide viewport, storage, geolocation and autoplay without
     * a user gesture.
     */
    public static IX5WebViewBase createWebView(final Context context) {
        IX5WebViewBase webview = null;
        if (PluginLoader.getShellClassLoader() != null) {
            Object result = ReflectionUtils.invokeStaticMethod(true, PluginLoader.getShellClassLoader(),
                    "com.tencent.tbs.tbsshell.WebCoreProxy", "createSDKWebview",
                    new Class[]{Context.class}, new Object[]{context});
            if (result instanceof IX5WebViewBase) {
                webview = (IX5WebViewBase) result;
            }

            if (webview != null) {
                webview.setBackgroundColor(Color.TRANSPARENT);
                IX5WebSettings settings = webview.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setAllowFileAccess(true);
                settings.setLayoutAlgorithm(IX5WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                settings.setSupportZoom(true);
                settings.setBuiltInZoomControls(true);
                settings.setUseWideViewPort(true);
                settings.setSupportMultipleWindows(false);
                settings.setLoadWithOverviewMode(true);
                settings.setAppCacheEnabled(true);
                settings.setDatabaseEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setGeolocationEnabled(true);
                settings.setAppCacheMaxSize(Long.MAX_VALUE);
                // getDir creates the app-private directories if missing, so the cache, database
                // and geolocation paths exist before the engine uses them.
                settings.setAppCachePath(context.getDir("appcache", Context.MODE_PRIVATE).getPath());
                settings.setDatabasePath(context.getDir("databases", Context.MODE_PRIVATE).getPath());
                settings.setGeolocationDatabasePath(
                        context.getDir("geolocation", Context.MODE_PRIVATE).getPath());
                settings.setPluginState(IX5WebSettings.PluginState.ON_DEMAND);
                settings.setRenderPriority(IX5WebSettings.RenderPriority.HIGH);
                settings.setMediaPlaybackRequiresUserGesture(false);
            }
        }
        return webview;
    }

    /**
     * Same reflective factory as createWebView with no arguments; null when the loader is missing
     * or the result has the wrong type.
     */
    public static IX5WebViewClient createDefaultWebViewClient() {
        IX5WebViewClient client = null;
        if (PluginLoader.getShellClassLoader() != null) {
            Object clientObj = ReflectionUtils.invokeStaticMethod(true, PluginLoader.getShellClassLoader(),
                    "com.tencent.tbs.tbsshell.WebCoreProxy", "createDefaultX5WebViewClient", new Class<?>[0],
                    new Object[0]);
            if (clientObj instanceof IX5WebViewClient) {
                client = (IX5WebViewClient) clientObj;
            }
        }
        return client;
    }

    /**
     * Returns null when the plugin directory is unknown, the file is missing, or opening it fails;
     * the caller closes the stream.
     */
    public static InputStream openDomDistillerScript() {
        InputStream is = null;
        String path = PluginLoader.getPluginDir();
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path, "domdistiller.js");
            if (file.exists()) {
                try {
                    is = new FileInputStream(file);
                } catch (Exception e) {
                }
            }
        }
        return is;
    }

    /**
     * An empty plugin directory returns null without trying either file; otherwise tbs_autoad.js
     * from the same directory is the fallback, and this never reads the asset copy opened by
     * openAutoAdScript.
     */
    public static InputStream openAutoAdStream() {
        InputStream is = null;
        String path = PluginLoader.getPluginDir();
        if (!TextUtils.isEmpty(path)) {
            // the dom distiller script takes precedence over the auto ad script
            is = openDomDistillerScript();
            if (is != null) {
                return is;
            }
            File file = new File(path, "tbs_autoad.js");
            if (file.exists()) {
                try {
                    is = new FileInputStream(file);
                } catch (Exception e) {
                }
            }
        }
        return is;
    }

    /**
     * Plugin-directory counterpart of openReinstallTipsScript; null when the directory, the file
     * or the open is unavailable.
     */
    public static InputStream openReinstallTipsFile() {
        InputStream is = null;
        String path = PluginLoader.getPluginDir();
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path, "tbs_reinstall_tips.js");
            if (file.exists()) {
                try {
                    is = new FileInputStream(file);
                } catch (Exception e) {
                }
            }
        }
        return is;
    }

    /**
     * Forwards a fixed request to the shared config manager; the arguments are passed through
     * unchanged.
     */
    public static void requestCommonConfig() {
        CommonConfigListMangager.getInstance().requestCommonConfigList(
                false, 1003, "");
    }


    /**
     * An empty frame runs the script in the main frame through evaluateJavascript, otherwise
     * through the frame-specific method with the frame name. Both are called by reflection.
     * Because of the thread check below, the callback may fire before or after this method
     * returns.
     */
    public static void evaluateScript(final IX5WebViewBase webView, final String frame,
                                      final String script, final ValueCallback<String> callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The raw ValueCallback matches the reflective signature; its value is cast to
                // String and forwarded only when the caller passed a non-null callback.
                if (TextUtils.isEmpty(frame)) {
                    ReflectionUtils.invokeInstance(webView, "evaluateJavascript",
                            new Class[]{String.class, ValueCallback.class},
                            new Object[]{script, new ValueCallback() {
                                @Override
                                public void onReceiveValue(Object value) {
                                    handleResult((String) value);
                                }

                                public void handleResult(String value) {
                                    if (callback != null) {
                                        callback.onReceiveValue(value);
                                    }
                                }

                            }});
                } else {
                    ReflectionUtils.invokeInstance(webView, "evaluateJavaScriptInFrameWithCallback",
                            new Class[]{String.class, String.class, ValueCallback.class},
                            new Object[]{frame, script, new ValueCallback() {

                                @Override
                                public void onReceiveValue(Object value) {
                                    handleResult((String) value);
                                }

                                public void handleResult(String value) {
                                    if (callback != null) {
                                        callback.onReceiveValue(value);
                                    }
                                }

                            }});
                }
            }
        };
        // Already on the main thread the script runs synchronously; from any other thread it is
        // queued to the main-thread executor, since the web view must be driven from that thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            task.run();
        } else {
            BrowserExecutorSupplier.forMainThreadTasks().execute(task);
        }
    }

    /**
     * Parallel arrays read by index in fillDefaultParams, so they must keep the same length and
     * order; the values listed for BackTitle and guid are never used because both are replaced at
     * runtime.
     */
    public static String[] DEFAULT_PARAM_KEYS =
            {"encoded", "windowType", "BackTitle", "guid",
                    "BackType", "BackHardType", "fromWhere", "PosID",};
    public static String[] DEFAULT_PARAM_VALUES =
            {"1", "1", "", "", "1", "1", "tbsAd", "66700"};


    public static boolean startsWithAppScheme(String url) {
        String[] appSchemes = LandPageUtils.APP_SCHEMES;
        if (DefaultConfigurationManager.getInstance().isWxMode()) {
            appSchemes = WX_APP_SCHEMES;
        }
        for (String scheme : appSchemes) {
            if (url.startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }

    /**
     * NEW_TASK lets this start an activity from a non-Activity context; returns false after
     * logging when nothing handles the URI or the start throws.
     */
    public static boolean openViewIntent(final Context context, final String data) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(data));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {

            e.printStackTrace();
            return false;
        }
    }


    /**
     * Hosts are matched by substring in the order AG, GDT, UPAGE, and the first hit wins; e.g.
     * "ag.imtt.qq.com" gives CHANNEL_AG. An unparsable or empty host gives CHANNEL_DEFAULT.
     */
    public static String getDownloadChannel(String url) {
        String host = UrlUtils.getHost(url);
        if(TextUtils.isEmpty(host)){
            return AdConstants.CHANNEL_DEFAULT;
        }
        if (host.contains("ag.qq.com") || host.contains("ag.imtt.qq.com")) {
            return AdConstants.CHANNEL_AG;
        } else {
            if (host.contains("gdt.com") || host.contains("gdt.qq.com")) {
                return AdConstants.CHANNEL_GDT;
            } else {
                if (host.contains("upage.html5.qq.com")) {
                    return AdConstants.CHANNEL_UPAGE;
                }
            }
        }

        return AdConstants.CHANNEL_DEFAULT;
    }

    /**
     * Unlike getDownloadChannel this matches host suffixes. It returns true for ag, ag.imtt and
     * upage hosts, and for gdt.qq.com hosts only when the full url contains one of the two fixed
     * fragments, e.g. "x.gdt.qq.com/p?qbappid=14" is true.
     */
    public static boolean isUpageHost(String url) {
        String host = UrlUtils.getHost(url);
        if(TextUtils.isEmpty(host)){
            return false;
        }
        if (host.endsWith("ag.qq.com") || host.endsWith("ag.imtt.qq.com")) {
            return true;
        } else {
            if (host.endsWith("gdt.qq.com") && (url.contains("gdt_media_id=90903124471793")
                    || url.contains("qbappid=14"))) {
                return true;
            } else {
                if (host.endsWith("upage.html5.qq.com")) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * A missing key reads as 0, which the daily counters treat as "never stamped".
     */
    public static long getLongPref(String key, Context context) {
        long value = 0;
        SharedPreferences sp = context.getSharedPreferences("TBS_AD",
                Context.MODE_PRIVATE);
        if (sp != null) {
            value = sp.getLong(key, 0);
        }
        return value;
    }

    /**
     * commit writes synchronously, so a read that follows in the same call sees the new value; the
     * calling thread waits on the disk write.
     */
    public static void putLongPref(String key, long value, Context context) {
        SharedPreferences sp = context.getSharedPreferences("TBS_AD", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    /**
     * A missing key reads as 0, the starting value of both daily counters.
     */
    public static int getIntPref(String key, Context context) {
        int value = 0;
        SharedPreferences sp = context.getSharedPreferences("TBS_AD",
                Context.MODE_PRIVATE);
        if (sp != null) {
            value = sp.getInt(key, 0);
        }
        return value;
    }

    /**
     * Synchronous commit, as in putLongPref.
     */
    public static void putIntPref(String key, int value, Context context) {
        SharedPreferences sp = context.getSharedPreferences("TBS_AD", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    /**
     * Returns today's count of successful openInQbApp starts, or 0 for a null context. When the
     * stored stamp is 0 or not today, the count is reset to 0 and restamped first. Example: stamp
     * yesterday with count 5 gives 0 and a fresh stamp.
     */
    public static int getPlayerOpenTimes(Context context) {
        int times = 0;
        if (context != null) {
            long playerOpenTime = LandPageUtils.getLongPref(
                    "QB_AD_PLAYER_TIMESTAMP", context);

            // the counter is reset once per day
            if (0 == playerOpenTime || !DateUtils.isToday(playerOpenTime)) {
                LandPageUtils.putIntPref("QB_AD_PLAYER_TIME", 0, context);
                LandPageUtils.putLongPref("QB_AD_PLAYER_TIMESTAMP", System.currentTimeMillis(),
                        context);
            }
            times = getIntPref("QB_AD_PLAYER_TIME", context);
        }
        return times;
    }

    /**
     * The intent is limited to the calling app's own package, so it resolves only within the host
     * app; extras carry the url and backType 2. Returns false if the start throws.
     */
    public static boolean openUrlInQb(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(context.getPackageName());
        intent.setData(Uri.parse(url));
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("backType", 2);
        intent.putExtras(bundle);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * In WeChat mode the page opens inside the given web view, or goes through a confirm dialog
     * when isWithinDialogLimit returns true. In every other mode the link is handed to the
     * com.tencent.mtt app. Returns false only if one of these steps throws.
     */
    public static boolean openLandPage(Context context, String url, String encoded,
                                       String adPageUrl, IX5WebViewBase webViewBase) {
        try {
            if (DefaultConfigurationManager.getInstance().isWxMode()) {
                if (isWithinDialogLimit(context)) {
                    showRunAppConfirm("com.tencent.mtt", context, url, webViewBase,
                            encoded, adPageUrl);
                } else {
                    loadUrlInWebView(url, webViewBase);
                }
            } else {
                openInQbApp(context, url, encoded, adPageUrl, webViewBase);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The limit comes from AdConfig with a default of 3, and the count is reset daily like
     * getPlayerOpenTimes but under separate keys. Only onCancel in showRunAppConfirm raises the
     * count, so with limit 3, counts 0 to 2 show the dialog and 3 sends the page straight to the
     * web view. A limit of 0 or less never shows it.
     */
    private static boolean isWithinDialogLimit(Context context) {
        boolean showDialog = false;
        int limitTimes = AdConfig.getInstance().getInt(
                "TBS_COMMON_AD_SWITCH_INTERGE_OPENLANDPAGE_BYQB_TIMES_LIMIT", 3);
        long dialogShowTime = LandPageUtils.getLongPref(
                "QB_AD_PLAYER_DIALOG_SHOW_TIMESTAMP", context);

        if (0 == dialogShowTime || !DateUtils.isToday(dialogShowTime)) {
            LandPageUtils.putIntPref("QB_AD_PLAYER_DIALOG_SHOW_TIME", 0, context);
            LandPageUtils.putLongPref("QB_AD_PLAYER_DIALOG_SHOW_TIMESTAMP",
                    System.currentTimeMillis(), context);
        }

        int times = LandPageUtils.getIntPref("QB_AD_PLAYER_DIALOG_SHOW_TIME", context);
        if (limitTimes > times) {
            showDialog = true;
        }
        return showDialog;
    }

    /**
     * The target is rebuilt by buildLandPageUrl with this app's label as BackTitle and sent to
     * com.tencent.mtt with the caller package and GUID as extras. Counting, stamping and reporting
     * "1" happen only after startActivity succeeds. Any exception, such as the target app being
     * absent, reports "0" and loads the page in the web view.
     */
    private static void openInQbApp(final Context context, final String url, final String encoded,
                                    final String adPageUrl, final IX5WebViewBase webViewBase) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setPackage("com.tencent.mtt");
            intent.setData(Uri.parse(buildLandPageUrl(url,
                    getAppLabel(context.getPackageName(), context))));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", context.getPackageName());
            intent.putExtra("guid", GUIDFactory.getInstance().getStrGuid());
            context.startActivity(intent);

            LandPageUtils.putIntPref("QB_AD_PLAYER_TIME",
                    LandPageUtils.getIntPref("QB_AD_PLAYER_TIME", context) + 1, context);
            LandPageUtils.putLongPref("QB_AD_PLAYER_TIMESTAMP",
                    System.currentTimeMillis(), context);
            StatReporter.report("TBS_OPEN_LANDPAGE_BYQB", context.getPackageName(),
                    url, adPageUrl, encoded, "1");
        } catch (Exception e) {
            StatReporter.report("TBS_OPEN_LANDPAGE_BYQB", context.getPackageName(),
                    url, adPageUrl, encoded, "0");

            loadUrlInWebView(url, webViewBase);
        }
    }

    /**
     * The raw target comes from extractLandPageUrl; when it is empty nothing loads. The load is
     * posted to the web view's own view so it runs on its UI thread from any caller; webViewBase
     * must be non-null whenever a target is found.
     */
    private static void loadUrlInWebView(final String url, final IX5WebViewBase webViewBase) {
        final String loadUrl = extractLandPageUrl(url);
        if (!TextUtils.isEmpty(loadUrl)) {
            webViewBase.getView().post(new Runnable() {
                @Override
                public void run() {
                    webViewBase.loadUrl(loadUrl);
                }
            });
        }
    }

    /**
     * The title joins this app's label, or a fallback text, with the target app's label.
     * getAppLabel substitutes its own fallback name when lookup fails, so the "other app" branch
     * runs only for an empty label. Confirming goes through openInQbApp and does not touch the
     * dialog counter, so only declines use up the daily limit.
     */
    private static void showRunAppConfirm(final String packageName, final Context context,
                                          final String landPageUrl, final IX5WebViewBase webViewBase,
                                          final String encoded, final String adPageUrl) {
        String currentAppLabel = null;
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        if (applicationInfo != null) {
            currentAppLabel = (String) applicationInfo.loadLabel(context.getPackageManager());
        }

        String title = "即将离开" + (TextUtils.isEmpty(currentAppLabel) ?
                "当前应用" : currentAppLabel) + "，打开";
        final String appName = LandPageUtils.getAppLabel(packageName, context);
        if (!TextUtils.isEmpty(appName)) {
            title += "“" + appName + "”";
        } else {
            title += "其他应用";
        }

        final TBSRunAppConfirmDialog dialog = new TBSRunAppConfirmDialog(context, title);
        dialog.setRunAppConfirmBtnClickListener(new TBSRunAppConfirmDialog.RunAppConfirmBtnClickListener() {

            // A decline raises and restamps the dialog counter, reports "2", and shows the page in
            // the given web view instead.
            @Override
            public void onCancel() {
                dialog.dismiss();

                LandPageUtils.putIntPref("QB_AD_PLAYER_DIALOG_SHOW_TIME",
                        LandPageUtils.getIntPref("QB_AD_PLAYER_DIALOG_SHOW_TIME", context) + 1,
                        context);
                LandPageUtils.putLongPref("QB_AD_PLAYER_DIALOG_SHOW_TIMESTAMP",
                        System.currentTimeMillis(), context);
                StatReporter.report("TBS_OPEN_LANDPAGE_BYQB",
                        context.getPackageName(), landPageUrl, adPageUrl, encoded, "2");

                loadUrlInWebView(landPageUrl, webViewBase);
            }

            @Override
            public void onSure() {
                dialog.dismiss();

                openInQbApp(context, landPageUrl, encoded, adPageUrl, webViewBase);
            }
        });

        dialog.show();
    }

    // rebuilds the mttbrowser url with an encoded target and the merged channel parameters
    private static String buildLandPageUrl(String landPageUrl, String backTitle) {
        if (TextUtils.isEmpty(landPageUrl)) {
            return null;
        } else {
            StringBuilder dealUrl = new StringBuilder();
            Map<String, String> paramMap = new HashMap<String, String>();

            LandPageUtils.fillDefaultParams(paramMap, backTitle);
            // Without a limit, element 0 is the text before the first marker, or the whole string
            // when the marker is absent.
            String baseUrl = landPageUrl.split(",ChannelID=TBS-Advertisement")[0];
            dealUrl.append("mttbrowser://url=");

            dealUrl.append(UrlUtils.encode(baseUrl.
                    substring("mttbrowser://url=".length())));
            dealUrl.append(",ChannelID=TBS-Advertisement");

            if (landPageUrl.contains(",ChannelID=TBS-Advertisement")) {
                // The -1 limit keeps trailing empty strings, so element 1 exists even when the
                // marker ends the url; without it, "x,ChannelID=TBS-Advertisement" would split to
                // one element and index 1 would throw.
                String encodedParams = landPageUrl.split(",ChannelID=TBS-Advertisement", -1)[1];
                LandPageUtils.parseParams(encodedParams, paramMap);
            }
            Iterator<String> ite = paramMap.keySet().iterator();
            while (ite.hasNext()) {
                String key = ite.next();
                dealUrl.append(",").append(key).append("=")
                        .append(paramMap.get(key));
            }
            return dealUrl.toString();
        }
    }

    /**
     * BackTitle takes the caller's label and guid takes the current GUID; every other key takes
     * the value at the same index in DEFAULT_PARAM_VALUES.
     */
    private static void fillDefaultParams(Map<String, String> paramMap, String backTitle) {
        for (int i = 0; i < DEFAULT_PARAM_KEYS.length; i++) {
            if ("BackTitle".equals(DEFAULT_PARAM_KEYS[i])) {
                paramMap.put(DEFAULT_PARAM_KEYS[i], backTitle);
            } else if ("guid".equals(DEFAULT_PARAM_KEYS[i])) {
                paramMap.put(DEFAULT_PARAM_KEYS[i], GUIDFactory.getInstance().getStrGuid());
            } else {
                paramMap.put(DEFAULT_PARAM_KEYS[i], DEFAULT_PARAM_VALUES[i]);
            }
        }
    }

    /**
     * Splits "a=1,b=2" into map entries and overwrites any earlier value for the same key. Pairs
     * with an empty key, an empty value or no "=" are skipped, so they cannot clear a default.
     */
    private static void parseParams(String encodedParams, Map<String, String> paramMap) {
        if (!TextUtils.isEmpty(encodedParams)) {
            String[] paramsArray = encodedParams.split(",");
            for (String param : paramsArray) {
                if (!TextUtils.isEmpty(param)) {
                    String key = param.split("=")[0];
                    // Only the piece after the first "=" is kept, so "a=b=c" maps a to "b".
                    String value = param.contains("=") ? param.split("=", -1)[1] : null;
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        paramMap.put(key, value);
                    }
                }
            }
        }
    }

    public static String extractLandPageUrl(String landPageUrl) {
        if (!TextUtils.isEmpty(landPageUrl) && landPageUrl.contains(",ChannelID=TBS-Advertisement")) {
            landPageUrl = landPageUrl.split(",ChannelID=TBS-Advertisement")[0];
            if (!TextUtils.isEmpty(landPageUrl)
                    && landPageUrl.startsWith("mttbrowser://url=")) {
                landPageUrl = landPageUrl.substring("mttbrowser://url=".length());
                return landPageUrl;
            }
        }
        return "";
    }

    /**
     * An unknown package or any lookup failure leaves the fixed fallback label, so callers always
     * receive a display string.
     */
    public static String getAppLabel(String packageName, Context context) {
        String appLabel = "未知应用";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            appLabel = (String) pm.getApplicationLabel(info);
        } catch (Exception e) {
        }
        return appLabel;
    }

    /**
     * Returns false when the lowercased manufacturer contains "mi", when the cleaned model
     * contains "mi", or on any exception. Example: manufacturer "samsung" and model "SM-G9" give
     * true; manufacturer "Xiaomi" gives false.
     */
    public static boolean isNonXiaomiDevice() {
        try {
            String manufacturer = Build.MANUFACTURER;
            boolean isXiaomiDevice = manufacturer != null && manufacturer.toLowerCase().contains("mi");
            if (isXiaomiDevice) {
                return false;
            } else {
                return TextUtils.isEmpty(getDeviceModel())
                        || !getDeviceModel().toLowerCase().contains("mi");
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The character class removes spaces, '|', '/', '_' and '&', e.g. "Redmi Note_8" becomes
     * "RedmiNote8"; '-' is kept.
     */
    private static String getDeviceModel() {
        String deviceModel = Build.MODEL;
        return deviceModel.replaceAll("[ |\\/|\\_|\\&|\\|]", "");

    }

    /**
     * Returns null when context or webview is null or any step throws. The (int) cast truncates
     * the density, e.g. 2.75 becomes 2. The page position is the view's top-left in root-view
     * coordinates, or 0,0 when no part is visible. org.json drops a key put with a null value, so
     * a missing oaid or taid leaves that key out.
     */
    public static String buildPageInfoJson(Context context, IX5WebViewBase webview) {
        if (context != null && webview != null) {
            try {
                Rect outRect = new Rect();
                JSONObject obj = new JSONObject();
                obj.put("screenWidth", DeviceUtils.getWidth(context));
                obj.put("screenHeight", DeviceUtils.getHeight(context));
                obj.put("dpi", (int) DeviceUtils.getDensity(context));

                boolean visible = webview.getView().getGlobalVisibleRect(outRect);
                if (visible) {
                    obj.put("pageInWindowX", outRect.left);
                    obj.put("pageInWindowY", outRect.top);
                } else {
                    obj.put("pageInWindowX", 0);
                    obj.put("pageInWindowY", 0);
                }

                String oaid = TuringDID.getInstance().getOAID();
                String taid = TuringDID.getInstance().getTAID();
                obj.put("oaid", oaid);
                obj.put("taid", taid);
                return obj.toString();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Returns true only above API 23, with the ad special-permission switch on, and with both fine
     * and coarse location granted to the app context's package; any exception gives false.
     */
    public static boolean hasLocationPermission() {
        boolean granted = false;
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                boolean isTbsAdEnableSpecialPermission
                        = PublicSettingManager.getInstance().isTbsAdEnableSpecialPermission();
                if (isTbsAdEnableSpecialPermission) {
                    Context context = ContextHolder.getAppContext();
                    PackageManager pm = context.getPackageManager();

                    String appPackage = context.getPackageName();
                    granted = ((pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                            appPackage) == PackageManager.PERMISSION_GRANTED)
                            && (pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION,
                            appPackage) == PackageManager.PERMISSION_GRANTED));
                }
            }
        } catch (Exception e) {
        }
        return granted;
    }

    /**
     * param is spliced into the pattern as regex text and the value is not URL-decoded. Examples:
     * "x=1&y=2" with "y" gives "2", "a=&b=1" with "a" gives "", and "?y=2" gives null because the
     * name must follow the start of input or '&'.
     */
    public static String extractQueryParam(String input, String param) {
        final Pattern pattern = Pattern.compile("(^|&)" + param + "=([^&]*)(&|$)");
        final Matcher matcher = pattern.matcher(input);
        if (matcher.find()) {
            return matcher.group(2);
        }
        return null;
    }

}
