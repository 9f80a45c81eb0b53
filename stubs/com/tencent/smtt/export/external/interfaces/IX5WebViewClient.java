// Stand-in for the host shell's web view client interface; the plug-in calls none of its members.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebViewClient {
}
