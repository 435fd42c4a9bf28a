package com.quabevik.libmarsview.intercept;

import android.app.Activity;

import com.quabevik.libmarsview.MarsConfig;
import com.quabevik.libmarsview.callback.IAuthCallback;
import com.quabevik.libmarsview.constants.UrlConstant;
import com.quabevik.libmarsview.utils.plugin.MxAuthCallBack;
import com.tencent.smtt.sdk.WebView;

/**
 * 支付宝授权: mars://quabevikRouter?name=ALIPAY_AUTH&authInfo=.. asks the app's auth, handed in as
 * MarsConfig's callback, and tells the page whether it succeeded; with no auth it failed.
 */
public class AlipayAuthIntercept extends BaseIntercept {

    public AlipayAuthIntercept() {
        super("ALIPAY_AUTH");
    }

    @Override
    public boolean handleProtocol(final WebView webView, String url) {
        Object callBack = MarsConfig.getInstance().getCallBack();
        if (!(callBack instanceof IAuthCallback)) {
            callJs(webView, UrlConstant.JS_PAY_ERROR_FORMATTER);
            return true;
        }
        ((IAuthCallback) callBack).alipayAuth((Activity) webView.getContext(), getParam(url, "authInfo"), new MxAuthCallBack() {
            @Override
            public void authSuccess(String authCode, String url) {
                callJs(webView, UrlConstant.JS_PAY_SUCCESS_FORMATTER);
            }

            @Override
            public void authError(String code, String message) {
                callJs(webView, UrlConstant.JS_PAY_ERROR_FORMATTER);
            }
        });
        return true;
    }
}
