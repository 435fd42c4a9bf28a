/*
 * Compresses one image file on a background thread and passes the resulting path to a callback on
 * the main thread.
 */
package com.quabevik.libmarsview.utils;

import android.os.AsyncTask;
import android.text.TextUtils;

public class CompressImageTask extends AsyncTask<String, Void, String> {

    interface CompressCallback {
        void onSuccess(String filePath);
    }
    CompressCallback callback;

    public CompressImageTask(CompressCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... paths) {
        String compressPath = null;
        // Only the first path is used. An empty path skips compression, and the callback then
        // receives null. The values 800f and 400f are passed straight to
        // BitmapUtil.compressUploadFile.
        if(!TextUtils.isEmpty(paths[0])) {
            compressPath = BitmapUtil.compressUploadFile(paths[0], 800f, 400f);
        }
        return compressPath;
    }

    @Override
    protected void onPostExecute(String compressPath) {
        // Runs on the main thread. callback must be non-null, and compressPath may be null.
        callback.onSuccess(compressPath);
    }
}
