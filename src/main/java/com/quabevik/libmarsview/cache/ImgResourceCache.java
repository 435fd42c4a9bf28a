package com.quabevik.libmarsview.cache;

/**
 * Keeps images as files in the app's cache folder, like DataResourceCache does for text
 * resources.
 */
public class ImgResourceCache extends DataResourceCache {

    public ImgResourceCache() {
        super("mars_img_cache", ".png", ".jpg", ".jpeg", ".gif", ".webp");
    }
}
