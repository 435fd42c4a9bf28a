package com.quabevik.libmarsview.protocol;

import com.tencent.smtt.sdk.WebView;

/**
 * An interceptor of the URLs a page opens. A protocol URL (mars://quabevikRouter?name=...) goes to
 * the first interceptor that claims it and is never loaded; an ordinary URL goes to each
 * interceptor that needs it, and loads unless one of them handles it.
 */
public interface IUrlIntercept {

    boolean isNeedHandleUrl(String url);

    boolean isProtocolUrl(String url);

    /**
     * @return true when the URL was handled and must not be loaded
     */
    boolean handleProtocol(WebView webView, String url);
}
