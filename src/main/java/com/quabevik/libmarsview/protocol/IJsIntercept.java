/*
 * Lets a handler say whether a URL carries a JavaScript protocol call.
 */
package com.quabevik.libmarsview.protocol;

public interface IJsIntercept {

    boolean isJsProtocol(String url);

}
