package com.quabevik.libmarsview.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩
 */
public class BitmapUtil {

    /**
     * Decodes the image scaled down by a power of two until it fits maxWidth x maxHeight, and
     * writes it as a JPEG to a new file beside the original.
     *
     * @return the new file's path, or null when the image cannot be read or written
     */
    public static String compressUploadFile(String path, float maxWidth, float maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        File source = new File(path);
        File target = new File(source.getParentFile(), "compress_" + System.currentTimeMillis() + "_" + source.getName() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(target)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out) ? target.getAbsolutePath() : null;
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
        }
    }
}
