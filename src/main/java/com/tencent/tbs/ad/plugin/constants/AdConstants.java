/*
 * Names the download channels that the tests expect LandPageUtils.getDownloadChannel to return for
 * a page URL's host, with "default" for any other host.
 */
package com.tencent.tbs.ad.plugin.constants;

public class AdConstants {
    public static final String CHANNEL_DEFAULT = "default";
    public static final String CHANNEL_AG = "ag";
    public static final String CHANNEL_GDT = "gdt";
    public static final String CHANNEL_UPAGE = "upage";
}
