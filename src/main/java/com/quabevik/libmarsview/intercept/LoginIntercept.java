package com.quabevik.libmarsview.intercept;

import com.quabevik.libmarsview.MarsConfig;
import com.tencent.smtt.sdk.WebView;

/**
 * 登录: mars://quabevikRouter?name=LOGIN&userId=..&userName=..&sign=..&token=.. keeps the user's
 * data in MarsConfig, where the page's handleUrl finds it next.
 */
public class LoginIntercept extends BaseIntercept {

    public LoginIntercept() {
        super("LOGIN");
    }

    @Override
    public boolean handleProtocol(WebView webView, String url) {
        MarsConfig.getInstance().setUserInfo(getParam(url, "userId"), getParam(url, "userName"),
                getParam(url, "sign"), getParam(url, "token"));
        return true;
    }
}
