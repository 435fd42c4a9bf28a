package com.quabevik.libmarsview.callback;

import android.app.Activity;

import com.quabevik.libmarsview.utils.plugin.MxAuthCallBack;

/**
 * The app's Alipay auth, set as MarsConfig's callback: the auth itself is the app's sign-in
 * service, which answers the given MxAuthCallBack.
 */
public interface IAuthCallback {

    void alipayAuth(Activity activity, String authInfo, MxAuthCallBack callBack);
}
