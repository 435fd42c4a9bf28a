/*
 * Listener for page load progress, load completion and the received page title.
 */
package com.quabevik.libmarsview.protocol;

import com.tencent.smtt.sdk.WebView;

public interface UrlLoadCallBack {

    void onPageLoading(WebView webView, int newProgress);

    void onPageFinish(WebView webView);

    void onReceivedTitle(String title);

}
