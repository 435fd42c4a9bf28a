/*
 * Exposes openMarsSDK to JavaScript, which reads the url option from the call and opens the Mars
 * view activity on it, using the module's context.
 */
package com.cynelio.marsmodule;

import com.quabevik.libmarsview.MarsActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class marsModule extends UZModule {

    public marsModule(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_openMarsSDK(final UZModuleContext moduleContext){
        String url = moduleContext.optString("url");
        MarsActivity.openMarsView(context(), url);
    }




}
