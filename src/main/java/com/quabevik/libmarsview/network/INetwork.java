/*
 * Performs one HTTP request using OkHttp types and returns its response.
 */
package com.quabevik.libmarsview.network;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求接口,子类可实现okhttp完成网络请求
 */
public interface INetwork {
    Response handle(Request request) throws IOException;
}
