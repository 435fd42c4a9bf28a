package com.quabevik.libmarsview.intercept;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.util.Base64;

import com.quabevik.libmarsview.protocol.IUrlIntercept;
import com.quabevik.libmarsview.utils.PermissionCheck;
import com.tencent.smtt.sdk.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * An interceptor of one request, mars://quabevikRouter?name=NAME&..., that answers the page as
 * LocationIntercept does: its data as JSON in URL-safe Base64, URL-encoded, through a JS call.
 */
public abstract class BaseIntercept implements IUrlIntercept {

    private final String name;

    protected BaseIntercept(String name) {
        this.name = name;
    }

    @Override
    public boolean isNeedHandleUrl(String url) {
        return false;
    }

    /**
     * A request is mars://quabevikRouter?name=NAME with exactly this name; any other URL, such as a
     * page whose own query holds name=..., is not.
     */
    @Override
    public boolean isProtocolUrl(String url) {
        Uri uri = Uri.parse(url);
        return "mars".equalsIgnoreCase(uri.getScheme()) && uri.isHierarchical()
                && "quabevikRouter".equalsIgnoreCase(uri.getHost()) && name.equals(uri.getQueryParameter("name"));
    }

    protected static String getParam(String url, String key) {
        return Uri.parse(url).getQueryParameter(key);
    }

    /** The data as the argument of a JS call. */
    protected static String encode(String data) {
        String base64 = Base64.encodeToString(data.getBytes(), Base64.URL_SAFE);
        try {
            return URLEncoder.encode(base64, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /** Runs the script in the page, on the web view's thread. */
    protected static void callJs(final WebView webView, final String script) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    /**
     * Asks for the first of READ_PHONE_STATE and READ_CONTACTS not yet granted, with its request
     * code; true when both are granted.
     */
    protected static boolean checkContactPermissions(Activity activity, int phoneRequestCode, int contactRequestCode) {
        PermissionCheck permissionCheck = PermissionCheck.getInstance();
        if (!permissionCheck.checkPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
            permissionCheck.askForPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, phoneRequestCode);
            return false;
        }
        if (!permissionCheck.checkPermission(activity, Manifest.permission.READ_CONTACTS)) {
            permissionCheck.askForPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, contactRequestCode);
            return false;
        }
        return true;
    }
}
