/*
 * Contract each cache store implements so CacheHelper can find, save and remove entries.
 */
package com.quabevik.libmarsview.cache;

public interface ICache {

    CacheEntry findCache(String key);

    boolean saveCache(String key, byte[] data);

    boolean isUsableCache(String key);

    boolean removeCache(String key);
}
