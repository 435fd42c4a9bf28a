/*
 * Turns a string into a fixed-length hex key. hash feeds the string's UTF-8 bytes to MD5 and
 * writes each of the 16 digest bytes as two lower-case hex digits.
 */
package com.quabevik.libmarsview.utils;

import com.quabevik.libmarsview.utils.io.StringCodingUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    /**
     * The MD5 digest of the string's UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String hash(String value) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(StringCodingUtils.getBytes(value, Charset.forName("UTF-8")));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // b & 0xff lifts a negative byte into 0 to 255, so -1 prints as ff and never as a
            // sign-extended value.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
