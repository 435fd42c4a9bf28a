/*
 * Encodes a string to bytes in a given charset, picking the getBytes overload by Android API
 * level.
 */
package com.quabevik.libmarsview.utils.io;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * @discription: 按指定字符集将字符串编码为字节数组
 */

public class StringCodingUtils {


    public static byte[] getBytes(String codeValue, Charset charset) {
        byte[] bytesCode = null;
        // From Gingerbread on, the Charset overload is used; on earlier levels the name is passed,
        // and an unsupported name yields null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            try {
                bytesCode = codeValue.getBytes(charset.name());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            bytesCode = codeValue.getBytes(charset);
        }
        return bytesCode;
    }
}
