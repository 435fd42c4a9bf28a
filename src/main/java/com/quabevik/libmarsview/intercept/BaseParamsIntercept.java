package com.quabevik.libmarsview.intercept;

import android.location.Location;
import android.net.Uri;

import com.quabevik.libmarsview.MarsConfig;
import com.quabevik.libmarsview.constants.UrlConstant;
import com.quabevik.libmarsview.receiver.BatteryReceiver;
import com.quabevik.libmarsview.utils.LocationUtil;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 环境参数: every ordinary page URL asks the listener to refresh the gyroscope reading and the
 * location, and still loads; mars://quabevikRouter?name=GET_ENVIRONMENT_PARAM answers
 * nativeGetEnvironmentParam with the gyroscope, battery and location.
 */
public class BaseParamsIntercept extends BaseIntercept {

    public interface OnInterceptParams {
        void OnUpdateParams();
    }

    private OnInterceptParams listener;

    public BaseParamsIntercept() {
        super("GET_ENVIRONMENT_PARAM");
    }

    public BaseParamsIntercept setUpdateListener(OnInterceptParams listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Page URLs only (http, https, file): not the about:blank that closing the page loads, which
     * would ask for the location permission and listen to the gyroscope after the page is gone.
     */
    @Override
    public boolean isNeedHandleUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme);
    }

    @Override
    public boolean handleProtocol(WebView webView, String url) {
        if (!isProtocolUrl(url)) {
            if (listener != null) {
                listener.OnUpdateParams();
            }
            return false;
        }
        MarsConfig config = MarsConfig.getInstance();
        JSONObject params = new JSONObject();
        try {
            params.put("gyroscopeX", config.getGyroscopeX());
            params.put("gyroscopeY", config.getGyroscopeY());
            params.put("gyroscopeZ", config.getGyroscopeZ());
            params.put("batteryLevel", BatteryReceiver.getLevel());
            params.put("isCharging", BatteryReceiver.isCharging());
            Location location = LocationUtil.getLocation();
            params.put("location", location == null ? "" : new JSONObject(LocationUtil.getJsonStr(location)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJs(webView, String.format(UrlConstant.JS_ENVIRONMENT_FORMATTER, encode(params.toString())));
        return true;
    }
}
