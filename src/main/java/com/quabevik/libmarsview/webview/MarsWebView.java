package com.quabevik.libmarsview.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.quabevik.libmarsview.protocol.IUrlIntercept;
import com.quabevik.libmarsview.protocol.MarsJsIntercept;
import com.quabevik.libmarsview.protocol.UrlLoadCallBack;
import com.quabevik.libmarsview.utils.FileChooseUtils;
import com.quabevik.libmarsview.utils.LoadUrlUtils;
import com.quabevik.libmarsview.webclient.MarsWebChromeClient;
import com.quabevik.libmarsview.webclient.MarsWebViewClient;
import com.tencent.smtt.sdk.WebView;

/**
 * The X5 web view of a Mars page. Page URLs pass the interceptors and are kept in LoadUrlUtils,
 * whose history back and canGoBack walk.
 */
public class MarsWebView extends WebView {

    private static final String JS_SCHEME = "javascript:";

    private MarsWebViewClient webClient;
    private MarsWebChromeClient chromeClient;
    private MarsJsIntercept jsIntercept;

    public MarsWebView(Context context) {
        super(context);
        init();
    }

    public MarsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        webClient = new MarsWebViewClient();
        setWebViewClient(webClient);
        chromeClient = new MarsWebChromeClient();
        setWebChromeClient(chromeClient);
        // An alert is a call's return value while a callback waits for one.
        jsIntercept = new MarsJsIntercept() {
            @Override
            public boolean isJsProtocol(String url) {
                return getCallBack() != null;
            }
        };
        chromeClient.setJsIntercept(jsIntercept);
    }

    /**
     * A javascript: call runs in the page; a page URL goes to the interceptors and, unless one of
     * them handles it, is kept in the history and loaded.
     */
    @Override
    public void loadUrl(String url) {
        if (url == null || url.startsWith(JS_SCHEME)) {
            super.loadUrl(url);
        } else if (!webClient.interceptUrl(this, url)) {
            LoadUrlUtils.getInstance().addUrl(url);
            super.loadUrl(url);
        }
    }

    @Override
    public boolean canGoBack() {
        return LoadUrlUtils.getInstance().canGoBack();
    }

    /** Loads the page below the current one in the history. */
    @Override
    public void goBack() {
        loadUrl(LoadUrlUtils.getInstance().popUrl());
    }

    public void addWidget(IUrlIntercept urlIntercept) {
        webClient.addIntercept(urlIntercept);
    }

    public void setFileChooser(FileChooseUtils fileChooser) {
        chromeClient.setFileChooser(fileChooser);
    }

    public void setUrlCallback(UrlLoadCallBack urlCallback) {
        chromeClient.setCallBack(urlCallback);
    }

    public void setJsIntercept(MarsJsIntercept jsIntercept) {
        chromeClient.setJsIntercept(jsIntercept);
    }

    public MarsJsIntercept getJsIntercept() {
        return jsIntercept;
    }

    public void setDebugModel(boolean isDebug) {
        WebView.setWebContentsDebuggingEnabled(isDebug);
    }

    public void onStop() {
        onPause();
        pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTimers();
    }

    public MarsWebViewClient getWebClient() {
        return webClient;
    }
}
