// Stand-in for the host shell's web view interface: the members the plug-in calls.
package com.tencent.smtt.export.external.interfaces;

import android.view.View;

public interface IX5WebViewBase {
    void setBackgroundColor(int color);

    IX5WebSettings getSettings();

    View getView();

    void loadUrl(String url);
}
