/*
 * Request codes for the permission prompts. Their values, 0xBBB0 to 0xBBB9, differ from
 * PermissionCheck's codes, so none triggers its storage settings dialog; FileChooseUtils uses the
 * FILECHOOSE ones.
 */
package com.quabevik.libmarsview.utils;

/**
 * Description: 权限请求的请求码
 */
public class PermissionRequestCode {
    public static final int REQUEST_CODE_CONTACT_PHONE = 0xBBB2;
    public static final int REQUEST_CODE_CONTACT_CONTACT = 0xBBB3;
    public static final int REQUEST_CODE_EMERGENT_PHONE = 0xBBB0;
    public static final int REQUEST_CODE_EMERGENT_CONTACT = 0xBBB1;
    public static final int REQUEST_CODE_COARSE_LOCATION = 0xBBB4;
    public static final int REQUEST_CODE_FINE_LOCATION = 0xBBB5;
    public static final int REQUEST_CODE_FILECHOOSE_CAMERA = 0xBBB6;
    public static final int REQUEST_CODE_FILECHOOSE_AUDIO = 0xBBB7;
    public static final int REQUEST_CODE_FILECHOOSE_WRITE_STORAGE = 0xBBB8;
    public static final int REQUEST_CODE_FILECHOOSE_STATE = 0xBBB9;

}
