/*
 * Sets up the Mars view library when the host application is created, so it is ready before a
 * module call opens it. The activity finish, pause and resume callbacks do nothing.
 */
package com.cynelio.marsmodule;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.quabevik.libmarsview.MarsConfig;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

public class MyAppDelegate extends ApplicationDelegate {
    @Override
    public void onApplicationCreate(Context context, AppInfo appInfo) {
        String api_key = "";
        // The application context is cast to Application because the library's init takes an
        // Application rather than a plain Context.
        MarsConfig.initMarsView((Application) context.getApplicationContext(), api_key);
    }

    @Override
    public boolean supportMulti() {
        return false;
    }


    @Override
    public void onActivityFinish(Activity activity, AppInfo appInfo) {

    }

    @Override
    public void onActivityPause(Activity activity, AppInfo appInfo) {

    }

    @Override
    public void onActivityResume(Activity activity, AppInfo appInfo) {

    }
}
