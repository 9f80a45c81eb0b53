// Stand-in for the host shell's web settings interface: the members the plug-in calls.
package com.tencent.smtt.export.external.interfaces;

/**
 * Each enum here holds a single constant, where the real interface, like Android's WebSettings,
 * offers several per enum.
 */
public interface IX5WebSettings {
    enum LayoutAlgorithm {
        NARROW_COLUMNS
    }

    enum PluginState {
        ON_DEMAND
    }

    enum RenderPriority {
        HIGH
    }

    void setJavaScriptEnabled(boolean flag);

    void setAllowFileAccess(boolean allow);

    void setLayoutAlgorithm(LayoutAlgorithm algorithm);

    void setSupportZoom(boolean support);

    void setBuiltInZoomControls(boolean enabled);

    void setUseWideViewPort(boolean use);

    void setSupportMultipleWindows(boolean support);

    void setLoadWithOverviewMode(boolean overview);

    void setAppCacheEnabled(boolean flag);

    void setDatabaseEnabled(boolean flag);

    void setDomStorageEnabled(boolean flag);

    void setGeolocationEnabled(boolean flag);

    void setAppCacheMaxSize(long size);

    void setAppCachePath(String path);

    void setDatabasePath(String path);

    void setGeolocationDatabasePath(String path);

    void setPluginState(PluginState state);

    void setRenderPriority(RenderPriority priority);

    void setMediaPlaybackRequiresUserGesture(boolean require);
}
