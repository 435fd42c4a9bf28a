package com.quabevik.libmarsview.utils;

/**
 * 常量
 */
public class Constants {

    /**
     * The file endings of the page resources the cache keeps: scripts, styles, fonts and images.
     */
    public static final String[] CACHE_FILE_EXTENSION = {
            ".js", ".css", ".ttf", ".otf", ".woff", ".woff2",
            ".png", ".jpg", ".jpeg", ".gif", ".webp"
    };
}
