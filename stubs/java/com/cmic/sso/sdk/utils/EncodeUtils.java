/*
 * Stand-in for China Mobile one-key login's EncodeUtils: bytes as lower-case hex.
 */
package com.cmic.sso.sdk.utils;

public class EncodeUtils {
    public static String encode(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
