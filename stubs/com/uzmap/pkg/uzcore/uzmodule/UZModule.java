/*
 * Stand-in for the APICloud engine's module base class. The engine creates a module with the page
 * that asked for it; frame names and the fixed flag mean nothing here, as the stand-in page has
 * no frames.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

    protected UZAppActivity mContext;

    public UZModule(UZWebView webView) {
        mContext = webView.getActivity();
    }

    public Context context() {
        return mContext;
    }

    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params) {
        mContext.insertView(view, params);
    }

    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String frameName, boolean fixed) {
        mContext.insertView(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        mContext.removeView(view);
    }
}
