/*
 * Implements BaseWebViewFragment's hooks in the same way as MarsActivity: the URL is returned
 * unchanged, no extra interceptors are added and page events are ignored.
 */
package com.quabevik.libmarsview;

import com.quabevik.libmarsview.base.BaseWebViewFragment;
import com.quabevik.libmarsview.protocol.IUrlIntercept;
import com.tencent.smtt.sdk.WebView;

import java.util.List;

public class MarsFragment extends BaseWebViewFragment {

    /**
     * A public no-argument constructor is needed because Android re-creates fragments by
     * reflection.
     */
    public MarsFragment() {
    }

    public static MarsFragment getInstance(String url) {
        // Hands a fresh instance and the URL to the base class factory.
        return BaseWebViewFragment.getInstance(url, new MarsFragment());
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
        return null;
    }

    @Override
    public String handleUrl(String originUrl, String userId, String userName, String sign, String token) {
        return originUrl;
    }
}
