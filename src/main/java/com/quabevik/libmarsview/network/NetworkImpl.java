/*
 * Runs requests on one OkHttpClient kept in a static field, built by the first instance
 * constructed with retry on connection failure turned off. execute blocks the calling thread until
 * the response arrives.
 */
package com.quabevik.libmarsview.network;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求net层
 */
public class NetworkImpl implements INetwork {

    public static final String TAG = NetworkImpl.class.getSimpleName();
    public static OkHttpClient mOkHttpClient;

    public NetworkImpl() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder().retryOnConnectionFailure(false).build();
        }
    }

    @Override
    public Response handle(Request request) throws IOException {
        try {
            return mOkHttpClient.newCall(request).execute();
        } catch (Exception e) {
            // Any failure, including runtime exceptions, reaches callers as an IOException with
            // the original exception as its cause.
            throw new IOException(e);
        }
    }
}
