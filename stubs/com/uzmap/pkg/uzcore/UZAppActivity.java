/*
 * Stand-in for the APICloud engine's page activity (the engine is a host program and is not
 * served). Its window is one RelativeLayout that modules insert their views into and remove them
 * from; there are no frames, so every view goes into that window.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

public class UZAppActivity extends Activity {

    private RelativeLayout windowLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UZResourcesIDFinder.init(getApplicationContext());
        windowLayout = new RelativeLayout(this);
        setContentView(windowLayout);
    }

    public void insertView(View view, RelativeLayout.LayoutParams params) {
        windowLayout.addView(view, params);
    }

    public void removeView(View view) {
        windowLayout.removeView(view);
    }
}
