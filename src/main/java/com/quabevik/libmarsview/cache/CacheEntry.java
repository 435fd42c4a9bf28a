package com.quabevik.libmarsview.cache;

/**
 * The bytes of one cached resource.
 */
public class CacheEntry {

    private final byte[] data;

    public CacheEntry(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isValid() {
        return data != null && data.length > 0;
    }
}
