/*
 * Stand-in for the APICloud engine's resource lookup: the app's resource ids by name, found in
 * the app's own resources. UZAppActivity hands it the application when it starts.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZResourcesIDFinder {

    private static Context appContext;

    static void init(Context context) {
        appContext = context;
    }

    public static int getResLayoutID(String name) {
        return find(name, "layout");
    }

    public static int getResIdID(String name) {
        return find(name, "id");
    }

    public static int getResRawID(String name) {
        return find(name, "raw");
    }

    private static int find(String name, String type) {
        return appContext.getResources().getIdentifier(name, type, appContext.getPackageName());
    }
}
