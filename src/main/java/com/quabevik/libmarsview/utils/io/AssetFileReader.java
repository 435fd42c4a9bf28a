/*
 * Reads a whole text asset into one string by appending each line read through a buffered reader.
 */
package com.quabevik.libmarsview.utils.io;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * @discription: 读取asset文件
 */

public class AssetFileReader {

    /**
     * 直接返回读取到的String字符串
     *
     * @param name asset文件名
     * @param context 上下文
     * @return 文件内容（按行拼接，不含换行符）
     */
    public static String readAssetFile(String name, Context context) {
        StringBuilder returnString = new StringBuilder();
        InputStream iStream = null;
        InputStreamReader iStreamReader = null;
        BufferedReader br = null;
        try {
            // Opening a missing name throws, and the catch below takes that exception, so the
            // method then returns an empty string.
            iStream = context.getResources().getAssets().open(name, AssetManager.ACCESS_RANDOM);
            iStreamReader = new InputStreamReader(iStream);
            br = new BufferedReader(iStreamReader);
            String read;
            while ((read = br.readLine()) != null) {
                returnString.append(read);
            }
        } catch (Exception e) {
            // The exception is only inspected and dropped, so a read that fails midway returns the
            // lines gathered before the failure.
            e.getMessage();
        } finally {
            // All three closes share one try, and any exception they throw is dropped as well.
            try {
                if (iStreamReader != null) {
                    iStreamReader.close();
                }
                if (iStream != null) {
                    iStream.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (Exception e2) {
                e2.getMessage();
            }
        }
        return returnString.toString();
    }
}
