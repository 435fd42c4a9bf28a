/*
 * Default concrete page: it loads the start URL unchanged, adds no extra interceptors and ignores
 * page events. This lets callers open a page with just a URL through openMarsView.
 */
package com.quabevik.libmarsview;

import android.content.Context;
import android.os.Bundle;

import com.quabevik.libmarsview.protocol.IUrlIntercept;
import com.tencent.smtt.sdk.WebView;

import java.util.List;

public class MarsActivity extends BaseMarsActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 打开一个MarsActivity的方法
     *
     * @param context
     * @param url      默认链接地址
     */
    public static void openMarsView(Context context, String url) {
        // Delegates to the base class, which puts the URL in the intent and starts the activity.
        openView(context, url, MarsActivity.class);
    }


    @Override
    public void onReceivedTitle(String title) {

    }

    @Override
    public void onPageLoading(WebView view, int progress) {

    }

    @Override
    public void onPageFinish(WebView view) {

    }

    @Override
    public List<IUrlIntercept> addExtraIntercept() {
        // Null means no extra interceptors; addIntercept checks for it before adding.
        return null;
    }

    @Override
    public String handleUrl(String originUrl, String userId, String userName, String sign, String token) {
        return originUrl;
    }
}
