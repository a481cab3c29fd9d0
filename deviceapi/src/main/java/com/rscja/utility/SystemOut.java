package com.rscja.utility;

/**
 * Debug output, printed only when StringUtility.DEBUG is on.
 */
public class SystemOut {
    public static void println(String msg) {
        // DEBUG is declared false, so this never prints.
        if (StringUtility.DEBUG) {
            System.out.println(StringUtility.TAG + msg);
        }
    }
}
