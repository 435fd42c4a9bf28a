/*
 * Reports an authorization outcome: a code and URL, or an error code and message.
 */
package com.quabevik.libmarsview.utils.plugin;

/**
 * @discription: 授权结果回调
 */

public interface MxAuthCallBack {

    void authSuccess(String authCode,String url);

    void authError(String code,String message);

}
