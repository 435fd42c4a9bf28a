/*
 * Forwards page title and load progress from the Tencent SDK WebView to a UrlLoadCallBack, hands
 * alert() messages matching the JS protocol to a MarsJsIntercept callback, and passes file-chooser
 * requests to a FileChooseUtils. The collaborators come in through setters. Title and progress are
 * skipped when no callback is set, but the alert and file-chooser paths call their collaborator
 * directly, so it must be set before the page triggers them.
 */
package com.quabevik.libmarsview.webclient;

import android.net.Uri;

import com.quabevik.libmarsview.protocol.MarsJsIntercept;
import com.quabevik.libmarsview.protocol.UrlLoadCallBack;
import com.quabevik.libmarsview.utils.FileChooseUtils;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class MarsWebChromeClient extends WebChromeClient {

    private UrlLoadCallBack callBack;
    private MarsJsIntercept jsIntercept;
    private FileChooseUtils fileChooser;

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        if(callBack!=null){
            callBack.onReceivedTitle(title);
        }
    }

    public void setCallBack(UrlLoadCallBack callBack) {
        this.callBack = callBack;
    }

    public void setJsIntercept(MarsJsIntercept jsIntercept) {
        this.jsIntercept = jsIntercept;
    }

    public void setFileChooser(FileChooseUtils fileChooser) {
        this.fileChooser = fileChooser;
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {

        // A matching alert is consumed: its raw message goes to the intercept callback, and
        // confirm() lets the page's alert() call return without a dialog being shown.
        if(jsIntercept.isJsProtocol(message)){
            if(jsIntercept.getCallBack()!=null){
                jsIntercept.getCallBack().onSuccess(webView,message);
            }
            result.confirm();
            return true;
        }else{
            return super.onJsAlert(webView, url, message, result);
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        if (callBack != null) {
            // Progress 100 reports finish, and any other value, e.g. 40, goes to onPageLoading
            // with that number.
            if (newProgress == 100) {
                webView.resumeTimers();
                callBack.onPageFinish(webView);
            } else {
                callBack.onPageLoading(webView,newProgress);
            }
        }
    }

    /**
     * Single-file requests pass their callback first and null for the multi-file slot; the
     * one-argument form below uses an empty accept type.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        fileChooser.startChoose(uploadMsg, null, acceptType);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        fileChooser.startChoose(uploadMsg, null, "");
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        fileChooser.startChoose(uploadMsg, null, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        // Only the first accept type is used, and returning true means the result arrives later
        // through filePathCallback.
        fileChooser.startChoose(null, filePathCallback, acceptTypes[0]);
        return true;
    }

}
