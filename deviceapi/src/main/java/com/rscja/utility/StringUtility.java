package com.rscja.utility;

/**
 * Hex and string helpers of the SDK. In the char[] forms each char holds one byte value (0..255).
 */
public class StringUtility {
    public static final String TAG = "DeviceAPI_";
    public static final boolean DEBUG = false;

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isHexNumberRex(String s) {
        // An empty string fails because the pattern needs at least one digit. An odd count of
        // digits still passes.
        return s != null && s.matches("[0-9A-Fa-f]+");
    }

    /** "A1 0B" or "A10B" gives {0xA1, 0x0B}; spaces are left out. */
    public static byte[] hexString2Bytes(String hex) {
        char[] c = hexString2Chars(hex);
        byte[] b = new byte[c.length];
        for (int i = 0; i < c.length; i++) {
            // The cast keeps the low 8 bits, so 0xA1 is stored as the byte -95.
            b[i] = (byte) c[i];
        }
        return b;
    }

    public static char[] hexString2Chars(String hex) {
        // Only plain spaces are removed. A tab, a null input or a non-hex pair throws.
        hex = hex.replace(" ", "");
        // Odd lengths round down, so the last lone digit is dropped: "ABC" gives the single value
        // 0xAB.
        char[] c = new char[hex.length() / 2];
        for (int i = 0; i < c.length; i++) {
            c[i] = (char) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return c;
    }

    public static String bytes2HexString(byte[] b) {
        return bytes2HexString(b, 0, b.length);
    }

    /** Upper-case hex of len bytes of b from index from. */
    public static String bytes2HexString(byte[] b, int from, int len) {
        StringBuilder sb = new StringBuilder();
        // Reading past b.length throws, so from + len must not exceed the array length.
        for (int i = from; i < from + len; i++) {
            // Masking with 0xFF lifts a negative byte into 0..255, so -95 prints as "A1".
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }

    public static String bytes2HexString2(byte[] b, int len) {
        return bytes2HexString(b, 0, len);
    }

    public static String chars2HexString(char[] c, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            // Only the low 8 bits of each char are printed.
            sb.append(String.format("%02X", c[i] & 0xFF));
        }
        return sb.toString();
    }
}
