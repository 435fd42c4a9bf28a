package com.quabevik.libmarsview.cache;

import android.net.Uri;
import android.text.TextUtils;

import com.quabevik.libmarsview.MarsConfig;
import com.quabevik.libmarsview.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Keeps text resources (scripts, styles, fonts) as files in the app's cache folder, each named by
 * CacheHelper.urlToKey of its URL.
 */
public class DataResourceCache implements ICache {

    private final String folderName;
    private final String[] extensions;

    public DataResourceCache() {
        this("mars_data_cache", Constants.DATA_FILE_EXTENSION);
    }

    protected DataResourceCache(String folderName, String... extensions) {
        this.folderName = folderName;
        this.extensions = extensions;
    }

    private File folder() {
        return new File(MarsConfig.getInstance().getApplication().getCacheDir(), folderName);
    }

    private File file(String key) {
        return new File(folder(), CacheHelper.getInstance().urlToKey(key));
    }

    @Override
    public CacheEntry findCache(String key) {
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return new CacheEntry(out.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean saveCache(String key, byte[] data) {
        File file = file(key);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            file.delete();
            return false;
        }
    }

    /** True for URLs whose last path segment ends with one of this cache's endings. */
    @Override
    public boolean isUsableCache(String key) {
        String fileName = Uri.parse(key).getLastPathSegment();
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        fileName = fileName.toLowerCase(Locale.US);
        for (String extension : extensions) {
            if (fileName.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean removeCache(String key) {
        return file(key).delete();
    }

    public void clear() {
        File[] files = folder().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
