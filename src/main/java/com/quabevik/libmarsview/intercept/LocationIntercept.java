/*
 * Answers page requests for the device location. isProtocolUrl recognizes URLs that contain
 * "name=GET_LOCATION". handleProtocol reads the location, encodes its JSON as URL-safe Base64 and
 * posts a call to the page's nativeGetLocation function, passing an empty string when there is no
 * location. handleProtocol also stores the WebView, which onUIRequestPermissionsGrantedResult
 * needs, so that callback must only run after a handleProtocol call.
 */
package com.quabevik.libmarsview.intercept;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.quabevik.libmarsview.constants.UrlConstant;
import com.quabevik.libmarsview.protocol.IUrlIntercept;
import com.quabevik.libmarsview.utils.LocationUtil;
import com.quabevik.libmarsview.utils.PermissionCheck;
import com.quabevik.libmarsview.utils.PermissionRequestCode;
import com.tencent.smtt.sdk.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 地址获取。
 * 获取地理位置信息传给网页。
 */
public class LocationIntercept implements IUrlIntercept {
    private WebView mWebview;
    /**
     * Toggles on each empty location result. The first one shows a toast asking the user to turn
     * on location, the next sends an empty result to the page, and the cycle then repeats.
     */
    private boolean isFristTime = true;

    @Override
    public boolean isNeedHandleUrl(String url) {
        // Never claims ordinary page URLs, only protocol URLs.
        return false;
    }

    //mars://quabevikRouter?name=GET_LOCATION&sceneType=IMITATE_GREETINGS
    @Override
    public boolean isProtocolUrl(String url){
        // Plain substring test anywhere in the URL, so the query parameter order does not matter.
        if(url.contains("name=GET_LOCATION")){
            return true;
        }
        return false;
    }

    @Override
    public boolean handleProtocol(WebView webView, String url){
        mWebview = webView;
        final Location location = LocationUtil.getLocation();
        // Stays empty when there is no location or the JSON is empty, and the page then receives
        // "".
        String subInfo = "";
        if(location != null) {
            String locationJson = LocationUtil.getJsonStr(location);
            if(!TextUtils.isEmpty(locationJson)){
                // Base64.URL_SAFE writes '-' and '_' instead of '+' and '/'.
                subInfo = Base64.encodeToString(locationJson.getBytes(), Base64.URL_SAFE);
            }
        }
        String info;
        // On KITKAT and later the result is URL-encoded and run through evaluateJavascript.
        // Earlier versions load the unencoded javascript: URL.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // Base64 without NO_WRAP adds line breaks, so the page receives percent-encoded
                // text. For example, "=" padding arrives as %3D and each line break as %0A.
                subInfo = URLEncoder.encode(subInfo,"UTF-8");
                info = String.format(UrlConstant.JS_GET_LOCATION_FORMATTER, subInfo);
                // Posting runs the call through the WebView's message queue instead of directly
                // inside this method.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript(info, null);
                    }
                });

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else {
            info = String.format(UrlConstant.JS_GET_LOCATION_FORMATTER, subInfo);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(info);
                }
            });
        }
        // True tells the caller this URL was consumed.
        return true;
    }

    /**
     * Asks for coarse location when it is missing, and otherwise asks for fine location whatever
     * its current state. Returns true only if both were granted when checked. The context must be
     * an Activity for the cast.
     */
    private boolean checkPermission(Context activity){
        // 是否授权
        boolean coarseLocationPermission = PermissionCheck.getInstance().checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean fineLocationPermission = PermissionCheck.getInstance().checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        if(!coarseLocationPermission) {
            PermissionCheck.getInstance().askForPermissions((Activity) activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PermissionRequestCode.REQUEST_CODE_COARSE_LOCATION);
        }else{
            PermissionCheck.getInstance().askForPermissions((Activity) activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PermissionRequestCode.REQUEST_CODE_FINE_LOCATION);
        }
        if(!coarseLocationPermission || !fineLocationPermission){
            return false;
        }
        return true;
    }

    /**
     * Rechecks both permissions. If they are granted, it fetches the JSON through the Context
     * overload, shows it in a toast and loads the result straight into the page.
     */
    public void onUIRequestPermissionsGrantedResult(int requestCode){
        if(checkPermission(mWebview.getContext())){
            String locationJson = LocationUtil.getLocation(mWebview.getContext());
            if(!TextUtils.isEmpty(locationJson)) {
                // NO_WRAP keeps line breaks out of this value, which is not URL-encoded.
                String subInfo = Base64.encodeToString(locationJson.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
                Toast.makeText(mWebview.getContext(),locationJson,Toast.LENGTH_LONG).show();
                String info = String.format(UrlConstant.JS_GET_LOCATION_FORMATTER, subInfo);
                mWebview.loadUrl(info);
            }else{
                if(isFristTime) {
                    isFristTime = false;
                    Toast.makeText(mWebview.getContext(), "请打开位置信息重试", Toast.LENGTH_LONG).show();
                }else{
                    isFristTime = true;
                    String info = String.format(UrlConstant.JS_GET_LOCATION_FORMATTER, "");
                    mWebview.loadUrl(info);
                }
            }
        }
    }

}
