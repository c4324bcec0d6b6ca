package com.brivavio.astoaar;

/**
 * Hex helpers for the tag data that JS hands in as hex strings and gets back as hex strings.
 */
public class BaseUtil {

    /** The bytes of a hex string that may hold spaces, for example "00 00 00 00". */
    public static byte[] getHexByteArray2(String hex) {
        return getHexByteArray(hex.replace(" ", ""));
    }

    /** The bytes of a hex string, two digits a byte; a last odd digit is dropped. */
    public static byte[] getHexByteArray(String hex) {
        byte[] out = new byte[hex.length() / 2];
        getHexByteArray(hex, out, out.length);
        return out;
    }

    /** Fills out with at most len bytes of the hex string, from out[0]. */
    public static void getHexByteArray(String hex, byte[] out, int len) {
        for (int i = 0; i < len && i < out.length && i * 2 + 1 < hex.length(); i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
    }

    /** The first len bytes as upper-case hex, separated, for example "0A 1B". */
    public static String getHexString(byte[] data, int len, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len && i < data.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
