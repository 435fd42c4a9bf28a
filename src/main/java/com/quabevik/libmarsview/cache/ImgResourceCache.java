package com.quabevik.libmarsview.cache;

import com.quabevik.libmarsview.utils.Constants;

/**
 * Keeps images as files in the app's cache folder, like DataResourceCache does for text
 * resources.
 */
public class ImgResourceCache extends DataResourceCache {

    public ImgResourceCache() {
        super("mars_img_cache", Constants.IMG_FILE_EXTENSION);
    }
}
