/*
 * String keys under which a URL to open is passed along.
 */
package com.quabevik.libmarsview.constants;

public class Constant {
    public final static String ARGUMENT_OPEN_URL = "ARGUMENT_OPEN_URL";
    public final static String MARS_START_URL = "url";
}
