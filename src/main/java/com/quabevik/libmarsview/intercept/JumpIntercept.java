package com.quabevik.libmarsview.intercept;

import android.text.TextUtils;

import com.quabevik.libmarsview.utils.LoadUrlUtils;
import com.tencent.smtt.sdk.WebView;

/**
 * 跳转: mars://quabevikRouter?name=JUMP&url=.. drops the history's entries of that page and
 * loads it again.
 */
public class JumpIntercept extends BaseIntercept {

    public JumpIntercept() {
        super("JUMP");
    }

    @Override
    public boolean handleProtocol(WebView webView, String url) {
        String jumpUrl = getParam(url, "url");
        if (!TextUtils.isEmpty(jumpUrl)) {
            LoadUrlUtils.getInstance().removeSameUrl(jumpUrl);
            webView.loadUrl(jumpUrl);
        }
        return true;
    }
}
