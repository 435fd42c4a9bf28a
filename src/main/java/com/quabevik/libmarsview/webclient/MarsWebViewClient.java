package com.quabevik.libmarsview.webclient;

import android.webkit.MimeTypeMap;

import com.quabevik.libmarsview.cache.CacheEntry;
import com.quabevik.libmarsview.cache.CacheHelper;
import com.quabevik.libmarsview.network.INetwork;
import com.quabevik.libmarsview.network.NetworkImpl;
import com.quabevik.libmarsview.protocol.IUrlIntercept;
import com.quabevik.libmarsview.utils.LoadUrlUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Hands the URLs a page opens to the interceptors, keeps ordinary pages in the view, clears the
 * history after a reload that asked for it, and serves cacheable resources from CacheHelper.
 */
public class MarsWebViewClient extends WebViewClient {

    private final List<IUrlIntercept> intercepts = new ArrayList<>();
    private boolean needClearHistory;
    private final INetwork network = new NetworkImpl();

    public void addIntercept(IUrlIntercept intercept) {
        intercepts.add(intercept);
    }

    /** The history is cleared when the next page finishes. */
    public void setNeedClearHistory(boolean needClearHistory) {
        this.needClearHistory = needClearHistory;
    }

    /**
     * @return true when an interceptor handled the URL, which then must not be loaded
     */
    public boolean interceptUrl(WebView view, String url) {
        for (IUrlIntercept intercept : intercepts) {
            if (intercept.isProtocolUrl(url)) {
                intercept.handleProtocol(view, url);
                return true;
            }
        }
        boolean handled = false;
        for (IUrlIntercept intercept : intercepts) {
            if (intercept.isNeedHandleUrl(url) && intercept.handleProtocol(view, url)) {
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (needClearHistory) {
            needClearHistory = false;
            view.clearHistory();
            LoadUrlUtils.getInstance().cleanUrl();
            LoadUrlUtils.getInstance().addUrl(url);
        }
    }

    /**
     * A cacheable resource is served from the cache, or fetched, saved and served; null lets the
     * web view load anything else itself.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        CacheHelper cacheHelper = CacheHelper.getInstance();
        if (!cacheHelper.isCacheResource(url)) {
            return null;
        }
        CacheEntry entry = cacheHelper.findCache(url);
        byte[] data;
        if (entry != null && entry.isValid()) {
            data = entry.getData();
        } else {
            data = fetch(url);
            if (data == null) {
                return null;
            }
            cacheHelper.saveCache(url, data);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return new WebResourceResponse(mimeType, "UTF-8", new ByteArrayInputStream(data));
    }

    private byte[] fetch(String url) {
        try (Response response = network.handle(new Request.Builder().url(url).build())) {
            ResponseBody body = response.body();
            return response.isSuccessful() && body != null ? body.bytes() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
