/*
 * Tells whether raw bytes are a GIF by checking the six-byte signature; null or shorter input
 * gives false.
 */
package com.ixnovel.huijiayou.utils;

public class GifHelper {
    /**
     * 开头是GIF87a或GIF89a
     */
    public static boolean isGif(byte[] bytes) {
        return bytes != null && bytes.length >= 6 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F'
                && bytes[3] == '8' && (bytes[4] == '7' || bytes[4] == '9') && bytes[5] == 'a';
    }
}
