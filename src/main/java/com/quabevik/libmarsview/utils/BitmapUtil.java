package com.quabevik.libmarsview.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
        decode(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // A JPEG decoder rounds the sampled size up (1601 / 2 gives 801), so the loop does too.
        int sampleSize = 1;
        while (Math.ceil(options.outWidth / (double) sampleSize) > maxWidth
                || Math.ceil(options.outHeight / (double) sampleSize) > maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decode(path, options);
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

    /**
     * Decodes from a stream of the file, as decodeFile does; decodeFile itself closes its file
     * descriptor in a way Robolectric's native graphics cannot follow on JDK 17.
     */
    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
