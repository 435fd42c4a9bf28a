/*
 * Format strings that turn a native result into a javascript: URL that calls a page function, for
 * use with loadUrl or evaluateJavascript.
 */
package com.quabevik.libmarsview.constants;

public class UrlConstant {

    /**
     * %1$s is the name of a page function that takes no arguments, so formatting with "foo" gives
     * javascript:(foo()).
     */
    public static final String JS_PROTOCOL_FORMATTER = "javascript:(%1$s())";
    /**
     * js带一个参数的格式化
     * 第一个参数：方法名称
     * 第二个参数：回调的对象
     */
    public static final String JS_PROTOCOL_FORMATTER_WITH_PARAMS = "javascript:(%1$s(\"%2$s\"))";

    /**
     * 通讯录回调的格式化
     */
    public static final String JS_ADDRESS_BOOK_FORMATTER = "javascript:nativeAddressBook(\"%1$s\")";
    /**
     * 紧急联系人回调的格式化
     */
    public static final String JS_EMERGENTCONTACT_FORMATTER = "javascript:nativeGetEmergencyContact(\"%1$s\")";
    /**
     * 环境参数回调的格式化
     */
    public static final String JS_ENVIRONMENT_FORMATTER = "javascript:nativeGetEnvironmentParam(\"%1$s\")";

    /**
     * 获取定位协议
     */
    public static final String JS_GET_LOCATION_FORMATTER = "javascript:nativeGetLocation(\"%1$s\")";

    /**
     * 支付宝授权成功
     */
    public static final String JS_PAY_SUCCESS_FORMATTER = "javascript:nativeAlipayAuthSuccess()";

    /**
     * 支付宝授权失败
     */
    public static final String JS_PAY_ERROR_FORMATTER = "javascript:nativeAlipayAuthFail()";

    /**
     * The same two formats with the call wrapped in alert(), so whatever the page function returns
     * is what alert receives.
     */
    public static class Kitkat{
        /**
         * js不带参数的格式化,kitkat版本用alert触发
         */
        public static final String JS_PROTOCOL_FORMATTER = "javascript:alert(%1$s())";
        /**
         * js带参数的格式化，kitkat版本用alert触发
         */
        public static final String JS_PROTOCOL_FORMATTER_WITH_PARAMS = "javascript:alert(%1$s(\"%2$s\"))";
    }

}
