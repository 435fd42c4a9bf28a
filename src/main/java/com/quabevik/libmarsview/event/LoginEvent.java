package com.quabevik.libmarsview.event;

import com.quabevik.libmarsview.utils.event.MarsEvent;

/**
 * 重新登录的事件: the new user's id, name, sign and token.
 */
public class LoginEvent extends MarsEvent {

    private final String userId;
    private final String userName;
    private final String sign;
    private final String token;

    public LoginEvent(String userId, String userName, String sign, String token) {
        this.userId = userId;
        this.userName = userName;
        this.sign = sign;
        this.token = token;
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
}
