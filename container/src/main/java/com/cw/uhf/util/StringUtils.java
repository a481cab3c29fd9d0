package com.cw.uhf.util;

/**
 * 字符串工具
 */
public class StringUtils {

    /** null, "" and blanks count as empty. */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** Four dot-separated decimal parts of 0 to 255, e.g. 192.168.99.200. */
    public static boolean isIPAddress(String str) {
        return str != null && str.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    }

    /** The text as an int, or defValue when it is not a number. */
    public static int toInt(String str, int defValue) {
        try {
            // A null string throws NullPointerException here, which, like a number outside the int
            // range, yields defValue.
            return Integer.parseInt(str.trim());
        } catch (RuntimeException e) {
            return defValue;
        }
    }
}
