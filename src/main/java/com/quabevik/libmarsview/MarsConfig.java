package com.quabevik.libmarsview;

import android.app.Application;
import android.graphics.Color;

/**
 * 全局配置: the application and key given at app start, the status bar colour, the user's login
 * data, the last gyroscope reading and the app's callback.
 */
public class MarsConfig {

    private static final MarsConfig instance = new MarsConfig();

    private Application application;
    private String apiKey;
    private int color = Color.WHITE;
    private boolean debug;
    private String userId;
    private String userName;
    private String sign;
    private String token;
    private float gyroscopeX;
    private float gyroscopeY;
    private float gyroscopeZ;
    /**
     * Set by the app; told of a closed page when it is an IFinishCallback, and asked for the
     * Alipay auth when it is an IAuthCallback.
     */
    private Object callBack;

    private MarsConfig() {
    }

    public static MarsConfig getInstance() {
        return instance;
    }

    public static void initMarsView(Application application, String apiKey) {
        instance.application = application;
        instance.apiKey = apiKey;
    }

    public Application getApplication() {
        return application;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getSign() {
        return sign;
    }

    public String getToken() {
        return token;
    }

    public void setUserInfo(String userId, String userName, String sign, String token) {
        this.userId = userId;
        this.userName = userName;
        this.sign = sign;
        this.token = token;
    }

    public float getGyroscopeX() {
        return gyroscopeX;
    }

    public void setGyroscopeX(float gyroscopeX) {
        this.gyroscopeX = gyroscopeX;
    }

    public float getGyroscopeY() {
        return gyroscopeY;
    }

    public void setGyroscopeY(float gyroscopeY) {
        this.gyroscopeY = gyroscopeY;
    }

    public float getGyroscopeZ() {
        return gyroscopeZ;
    }

    public void setGyroscopeZ(float gyroscopeZ) {
        this.gyroscopeZ = gyroscopeZ;
    }

    public Object getCallBack() {
        return callBack;
    }

    public void setCallBack(Object callBack) {
        this.callBack = callBack;
    }
}
