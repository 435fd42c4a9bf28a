/*
 * Stand-in for the APICloud engine's context of one module call: the call's options, read from
 * its JSON, and the page's callback for that call.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext {

    /** The page's callback of one call. */
    public interface Callback {
        void onResult(JSONObject ret, boolean delete);
    }

    private final JSONObject options;
    private final Callback callback;

    /** A call with no options and no callback. */
    public UZModuleContext() {
        this.options = new JSONObject();
        this.callback = null;
    }

    public UZModuleContext(String json, Callback callback) throws JSONException {
        this.options = new JSONObject(json);
        this.callback = callback;
    }

    public String optString(String name) {
        return options.optString(name);
    }

    public String optString(String name, String fallback) {
        return options.optString(name, fallback);
    }

    public int optInt(String name, int fallback) {
        return options.optInt(name, fallback);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return options.optBoolean(name, fallback);
    }

    public double optDouble(String name, double fallback) {
        return options.optDouble(name, fallback);
    }

    /** Hands the result to the page; delete tells the engine that no more results follow. */
    public void success(JSONObject ret, boolean delete) {
        if (callback != null) {
            callback.onResult(ret, delete);
        }
    }
}
