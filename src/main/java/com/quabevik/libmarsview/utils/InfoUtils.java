package com.quabevik.libmarsview.utils;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 系统信息
 */
public class InfoUtils {

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    /**
     * "sys_miui" on MIUI, which sets the ro.miui.ui.version.name system property; "sys_other"
     * elsewhere.
     */
    public static String getSystemName() {
        return TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name")) ? "sys_other" : "sys_miui";
    }

    private static String getSystemProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
