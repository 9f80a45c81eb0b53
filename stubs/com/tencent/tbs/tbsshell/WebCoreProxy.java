// Stand-in for the host shell's web core, which is a renderer: its web view is a plain
// android.webkit.WebView, and its settings go straight to that view's WebSettings.
package com.tencent.tbs.tbsshell;

import android.content.Context;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;

import org.json.JSONObject;

/**
 * createSDKWebview wraps a new android.webkit.WebView on each call, and the default client has no
 * members, so it handles nothing.
 */
public class WebCoreProxy {
    public static IX5WebViewBase createSDKWebview(Context context) {
        return new SdkWebView(new WebView(context));
    }

    public static IX5WebViewClient createDefaultX5WebViewClient() {
        return new IX5WebViewClient() {
        };
    }

    public static class SdkWebView implements IX5WebViewBase {
        private final WebView webView;

        SdkWebView(WebView webView) {
            this.webView = webView;
        }

        @Override
        public void setBackgroundColor(int color) {
            webView.setBackgroundColor(color);
        }

        @Override
        public IX5WebSettings getSettings() {
            // A new wrapper is made on each call, but it holds only the view's own WebSettings, so
            // every change reaches that one view.
            return new Settings(webView.getSettings());
        }

        @Override
        public View getView() {
            return webView;
        }

        @Override
        public void loadUrl(String url) {
            webView.loadUrl(url);
        }

        public void evaluateJavascript(String script, ValueCallback<String> callback) {
            webView.evaluateJavascript(script, callback);
        }

        // A plain WebView has no frame-targeted call, so the script is evaluated in the named
        // child frame from the top document.
        public void evaluateJavaScriptInFrameWithCallback(String frame, String script,
                                                          ValueCallback<String> callback) {
            // JSONObject.quote turns both strings into JavaScript string literals, so a frame
            // named a with the script 1+1 runs window.frames["a"].eval("1+1").
            webView.evaluateJavascript("window.frames[" + JSONObject.quote(frame) + "].eval("
                    + JSONObject.quote(script) + ")", callback);
        }
    }

    private static class Settings implements IX5WebSettings {
        private final WebSettings settings;

        Settings(WebSettings settings) {
            this.settings = settings;
        }

        public void setJavaScriptEnabled(boolean flag) {
            settings.setJavaScriptEnabled(flag);
        }

        public void setAllowFileAccess(boolean allow) {
            settings.setAllowFileAccess(allow);
        }

        public void setLayoutAlgorithm(LayoutAlgorithm algorithm) {
            // Constants map by name, so each one needs a namesake in Android's WebSettings enum;
            // otherwise valueOf throws IllegalArgumentException.
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.valueOf(algorithm.name()));
        }

        public void setSupportZoom(boolean support) {
            settings.setSupportZoom(support);
        }

        public void setBuiltInZoomControls(boolean enabled) {
            settings.setBuiltInZoomControls(enabled);
        }

        public void setUseWideViewPort(boolean use) {
            settings.setUseWideViewPort(use);
        }

        public void setSupportMultipleWindows(boolean support) {
            settings.setSupportMultipleWindows(support);
        }

        public void setLoadWithOverviewMode(boolean overview) {
            settings.setLoadWithOverviewMode(overview);
        }

        public void setAppCacheEnabled(boolean flag) {
            settings.setAppCacheEnabled(flag);
        }

        public void setDatabaseEnabled(boolean flag) {
            settings.setDatabaseEnabled(flag);
        }

        public void setDomStorageEnabled(boolean flag) {
            settings.setDomStorageEnabled(flag);
        }

        public void setGeolocationEnabled(boolean flag) {
            settings.setGeolocationEnabled(flag);
        }

        public void setAppCacheMaxSize(long size) {
            settings.setAppCacheMaxSize(size);
        }

        public void setAppCachePath(String path) {
            settings.setAppCachePath(path);
        }

        public void setDatabasePath(String path) {
            settings.setDatabasePath(path);
        }

        public void setGeolocationDatabasePath(String path) {
            settings.setGeolocationDatabasePath(path);
        }

        public void setPluginState(PluginState state) {
            settings.setPluginState(WebSettings.PluginState.valueOf(state.name()));
        }

        public void setRenderPriority(RenderPriority priority) {
            settings.setRenderPriority(WebSettings.RenderPriority.valueOf(priority.name()));
        }

        public void setMediaPlaybackRequiresUserGesture(boolean require) {
            settings.setMediaPlaybackRequiresUserGesture(require);
        }
    }
}
