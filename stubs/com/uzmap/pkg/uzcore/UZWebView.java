/*
 * Stand-in for the APICloud engine's page view: only the page's activity, which the engine hands
 * to the modules that the page asks for.
 */
package com.uzmap.pkg.uzcore;

public class UZWebView {

    private final UZAppActivity activity;

    public UZWebView(UZAppActivity activity) {
        this.activity = activity;
    }

    public UZAppActivity getActivity() {
        return activity;
    }
}
