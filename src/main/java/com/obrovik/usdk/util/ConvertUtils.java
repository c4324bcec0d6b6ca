package com.obrovik.usdk.util;

public class ConvertUtils {
    /** Upper-case hex, two digits a byte with no separator; null for null. */
    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : src) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
