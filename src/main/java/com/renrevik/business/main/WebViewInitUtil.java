package com.renrevik.business.main;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewInitUtil {

    /**
     * Common settings of the app's H5 pages; callers then add their clients and the user agent suffix.
     */
    public static void init(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }
}
