package com.yp.ypedittext;

import java.util.regex.Pattern;

public class Utils
{
    private static final Pattern ALPHA_NUM = Pattern.compile("^[0-9A-Za-z]+$");
    private static final Pattern HEX_COLOR = Pattern.compile("^#([0-9A-Fa-f]{6}|[0-9A-Fa-f]{8})$");

    /**
     * True when the text is made of letters and digits only.
     */
    public static boolean isAlphaNum(String text)
    {
        return text != null && ALPHA_NUM.matcher(text).matches();
    }

    /**
     * True for "#RRGGBB" and "#AARRGGBB", the forms Color.parseColor takes; false for null.
     */
    public static boolean isHexStrColorValid(String color)
    {
        return color != null && HEX_COLOR.matcher(color).matches();
    }
}
