package com.quabevik.libmarsview.utils;

/**
 * Told by PermissionCheck when the first permission of a request was granted.
 */
public interface PermissionsResult {

    void onUIRequestPermissionsGrantedResult(int requestCode);
}
