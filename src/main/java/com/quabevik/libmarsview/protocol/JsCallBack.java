/*
 * Receives a message together with the WebView it came from.
 */
package com.quabevik.libmarsview.protocol;

import com.tencent.smtt.sdk.WebView;

public interface JsCallBack {

    void onSuccess(WebView webView, String message);

}
