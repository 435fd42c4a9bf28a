package com.quabevik.libmarsview.utils;

/**
 * 常量
 */
public class Constants {

    /** The file endings DataResourceCache keeps: scripts, styles and fonts. */
    public static final String[] DATA_FILE_EXTENSION = {".js", ".css", ".ttf", ".otf", ".woff", ".woff2"};

    /** The file endings ImgResourceCache keeps. */
    public static final String[] IMG_FILE_EXTENSION = {".png", ".jpg", ".jpeg", ".gif", ".webp"};

    /**
     * The file endings of the page resources the cache keeps: those of both caches.
     */
    public static final String[] CACHE_FILE_EXTENSION = concat(DATA_FILE_EXTENSION, IMG_FILE_EXTENSION);

    private static String[] concat(String[] first, String[] second) {
        String[] all = new String[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }
}
