/*
 * Routes cache lookups, saves and removals to an ordered list of ICache stores, held by one lazily
 * created shared instance. The list starts with a data store and an image store. findCache first
 * filters keys with checkUrl, then asks each store in turn. saveCache and removeCache act on every
 * store whose isUsableCache accepts the key. The cacheEnabled flag is checked only by
 * isCacheResource.
 */
package com.quabevik.libmarsview.cache;

import android.net.Uri;
import android.text.TextUtils;

import com.quabevik.libmarsview.utils.Constants;
import com.quabevik.libmarsview.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 缓存工具
 */
public class CacheHelper {

    /**
     * Declared volatile so that the double-checked locking in getInstance hands other threads a
     * fully constructed instance.
     */
    private static volatile CacheHelper sInstance;

    /**
     * Order matters here. Index 0 holds the data store and index 1 the image store. Stores added
     * through registerCache come after them, so the defaults are always asked first.
     */
    private List<ICache> caches = new ArrayList<>();

    private DataResourceCache dataResourceCache;

    private ImgResourceCache imgResourceCache;

    private boolean cacheEnabled = true;

    public static CacheHelper getInstance() {
        if (sInstance == null) {
            synchronized (CacheHelper.class) {
                if (sInstance == null) {
                    sInstance = new CacheHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Adds the data store before the image store. clearCache replaces them by index 0 and 1, so
     * this order must not change.
     */
    private CacheHelper() {
        // register default cache
        if (dataResourceCache == null) {
            dataResourceCache = new DataResourceCache();
            caches.add(dataResourceCache);
        }
        if (imgResourceCache == null) {
            imgResourceCache = new ImgResourceCache();
            caches.add(imgResourceCache);
        }
    }

    public void registerCache(ICache cache) {
        if (cache != null) {
            caches.add(cache);
        }
    }

    /**
     * Returns at the first store that yields a valid entry. If no store does, the last store's
     * result is returned, which may be null or an entry that is not valid.
     */
    public CacheEntry findCache(String key) {
        if (TextUtils.isEmpty(key) || !checkUrl(key)) {
            return null;
        }
        CacheEntry cacheEntry = null;
        for (ICache cache : caches) {
            cacheEntry = cache.findCache(key);
            if (cacheEntry != null && cacheEntry.isValid()) {
                break;
            }
        }
        return cacheEntry;
    }

    public boolean isCacheResource(String key) {
        // Returns false when caching is switched off. Otherwise it returns true as soon as any
        // store accepts the key.
        if (TextUtils.isEmpty(key) || !cacheEnabled) {
            return false;
        }
        for (ICache cache : caches) {
            if (cache.isUsableCache(key)) {
                return true;
            }
        }
        return false;
    }

    public void saveCache(String key, byte[] data) {
        if (TextUtils.isEmpty(key) || data == null || data.length == 0) {
            return ;
        }
        // Each store that accepts the key receives the data, not only the first one.
        for (ICache cache : caches) {
            if (cache.isUsableCache(key)) {
                cache.saveCache(key, data);
            }
        }
    }

    /**
     * Clears each default store and puts a fresh instance in its fixed list slot. Stores added
     * through registerCache keep their contents.
     */
    public void clearCache() {
        dataResourceCache.clear();
        dataResourceCache = new DataResourceCache();
        caches.set(0, dataResourceCache);
        imgResourceCache.clear();
        imgResourceCache = new ImgResourceCache();
        caches.set(1, imgResourceCache);
    }

    public void removeCache(String key) {
        for (ICache cache : caches) {
            if (cache.isUsableCache(key)) {
                cache.removeCache(key);
            }
        }
    }

    public boolean checkUrl(String url) {
        boolean needCache = false;
        if (!TextUtils.isEmpty(url)) {
            String fileName;
            if (!url.contains(File.separator)) {
                fileName = url;
            } else {
                Uri uri = Uri.parse(url);
                fileName = uri.getLastPathSegment();
                if (TextUtils.isEmpty(fileName)) {
                    fileName = uri.getHost();
                }
            }
            if (!TextUtils.isEmpty(fileName)) {
                for (String suffix : Constants.CACHE_FILE_EXTENSION) {
                    if (fileName.toLowerCase().endsWith(suffix.toLowerCase())) {
                        needCache = true;
                        break;
                    }
                }
            }
        }
        return needCache;
    }

    public void enableCache(boolean enable) {
        cacheEnabled = enable;
    }

    public boolean cacheEnabled() {
        return cacheEnabled;
    }

    /**
     * Returns strings without a path separator unchanged and hashes all others. If hashing throws,
     * the result is null.
     */
    public String urlToKey(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (!url.contains(File.separator)) {
            return url;
        }
        String key = null;
        try {
            key = Utils.hash(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

}
