/*
 * Wraps the MarsWebView inflated from mars_webview and forwards setup, lifecycle and loading calls
 * to it. callFunction builds a script from a JS method name and an optional string argument using
 * UrlConstant formats, escaping the argument first. It then sets the result callback on the shared
 * JS interceptor and loads the script as a URL. destroyWebView tears the web view down and nulls
 * it, so it must be the last call made on this view.
 */
package com.quabevik.libmarsview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quabevik.libmarsview.constants.UrlConstant;
import com.quabevik.libmarsview.protocol.IUrlIntercept;
import com.quabevik.libmarsview.protocol.JsCallBack;
import com.quabevik.libmarsview.protocol.MarsJsIntercept;
import com.quabevik.libmarsview.protocol.UrlLoadCallBack;
import com.quabevik.libmarsview.utils.FileChooseUtils;
import com.quabevik.libmarsview.webview.MarsWebView;

/**
 * WebView的容器类.
 */

public class MarsView extends LinearLayout{

    public MarsView(Context context) {
        super(context);
        initView();
    }

    public MarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MarsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private LinearLayout llMarsContent;

    private MarsWebView marsCore;

    /**
     * Fetched from marsCore once in initView and reused by every callFunction, which replaces its
     * callback each time.
     */
    private MarsJsIntercept jsIntercept;


    private void initView() {
        // With attachToRoot set to true, the inflated views become children of this layout, so the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.mars_webview, this, true);
        llMarsContent = findViewById(R.id.mars_web_view_group);
        marsCore = findViewById(R.id.mars_web_view_content);
        jsIntercept = marsCore.getJsIntercept();
    }

    public void setDebugModel(boolean isDebug){
        // Only turns debug mode on; passing false does nothing.
        if (marsCore != null && isDebug){
            marsCore.setDebugModel(true);
        }
    }


    public void addWidget(IUrlIntercept urlIntercept){
        marsCore.addWidget(urlIntercept);
    }


    public void setFileChooser(FileChooseUtils fileChooser){
        if (marsCore != null){
            marsCore.setFileChooser(fileChooser);
        }

    }

    public void loadUrl(String loadUrl){
        marsCore.loadUrl(loadUrl);
    }


    public void setUrlCallback(UrlLoadCallBack urlCallback){
        if (marsCore!= null){
            marsCore.setUrlCallback(urlCallback);
        }
    }

    public void onStop() {
        marsCore.onStop();
    }

    public void onResume() {
        marsCore.onResume();
    }

    /**
     * 调用JS的约定好的方法
     *
     * @param methodName JS中的方法名
     */
    public void callFunction(String methodName) {
        callFunction(methodName, null, null);
    }

    /**
     * 调用JS的约定好的方法，同时传参
     *
     * @param methodName  JS中的方法名
     * @param methodParam JS中的方法需要传的值
     */
    public void callFunction(String methodName, String methodParam) {
        callFunction(methodName, methodParam, null);
    }

    /**
     * 调用JS的约定好的方法，同时传参
     *
     * @param methodName  JS中的方法名
     * @param methodParam JS中的方法需要传的值
     * @param jsCallBack  JS返回值的回调
     */
    public void callFunction(String methodName, String methodParam, JsCallBack jsCallBack) {
        // A null or empty method name does nothing.
        if (!TextUtils.isEmpty(methodName)) {
            //JS脚本
            String script;
            if (TextUtils.isEmpty(methodParam)) {
                script = String.format(UrlConstant.Kitkat.JS_PROTOCOL_FORMATTER, methodName);
            } else {
                //转义参数，避免破坏JS字符串
                String safeParam = methodParam.replace("\\", "\\\\").replace("\"", "\\\"")
                        .replace("\n", "\\n").replace("\r", "\\r");
                // Backslashes are escaped before quotes so the backslash added in front of each
                // quote is not doubled again. For example, a"b\c becomes a\"b\\c, and a newline
                // becomes the two characters \n.
                script = String.format(UrlConstant.Kitkat.JS_PROTOCOL_FORMATTER_WITH_PARAMS, methodName, safeParam);
            }

            // The callback, which may be null, is set before loading so it belongs to this script;
            // a later call replaces it.
            jsIntercept.setCallBack(jsCallBack);
            marsCore.setJsIntercept(jsIntercept);
            marsCore.loadUrl(script);
        }
    }

    public MarsWebView  getMarsCore(){
        return marsCore;
    }


    public void destroyWebView() {
        try {
            // Removes the web view from the layout before tearing it down. Any Throwable in these
            // steps is swallowed, and marsCore ends up null either way.
            llMarsContent.removeAllViews();
            if (null != marsCore) {
                marsCore.loadUrl("about:blank");
                marsCore.stopLoading();
                marsCore.getSettings().setJavaScriptEnabled(false);
                marsCore.clearHistory();
                marsCore.removeAllViews();
                marsCore.destroy();
            }
        } catch (Throwable ex) {
            marsCore = null;
        }
        marsCore = null;
    }
}
