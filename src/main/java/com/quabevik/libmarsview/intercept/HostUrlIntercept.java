package com.quabevik.libmarsview.intercept;

import android.text.TextUtils;

import com.quabevik.libmarsview.constants.UrlConstant;
import com.quabevik.libmarsview.network.INetwork;
import com.quabevik.libmarsview.network.NetworkImpl;
import com.tencent.smtt.sdk.WebView;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 插入请求API: mars://quabevikRouter?name=HOST_REQUEST&url=..&callback=.. requests the API off the
 * main thread and hands the response body to the page's JS callback (empty when it failed).
 */
public class HostUrlIntercept extends BaseIntercept {

    private final INetwork network = new NetworkImpl();

    public HostUrlIntercept() {
        super("HOST_REQUEST");
    }

    @Override
    public boolean handleProtocol(final WebView webView, String url) {
        final String apiUrl = getParam(url, "url");
        final String callback = getParam(url, "callback");
        if (TextUtils.isEmpty(apiUrl) || TextUtils.isEmpty(callback)) {
            return true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = "";
                try (Response response = network.handle(new Request.Builder().url(apiUrl).build())) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        body = responseBody.string();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callJs(webView, String.format(UrlConstant.JS_PROTOCOL_FORMATTER_WITH_PARAMS, callback, encode(body)));
            }
        }).start();
        return true;
    }
}
