/*
 * Base for JS interceptors that holds one optional JsCallBack; subclasses still implement
 * isJsProtocol.
 */
package com.quabevik.libmarsview.protocol;

public abstract class MarsJsIntercept implements IJsIntercept {
    private JsCallBack callBack;

    public JsCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(JsCallBack callBack) {
        this.callBack = callBack;
    }
}
