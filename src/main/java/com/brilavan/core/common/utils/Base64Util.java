/*
 * Turns a string into Base64 of its UTF-8 bytes on one line; NO_WRAP adds no line breaks.
 */
package com.brilavan.core.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Util {
    public static String encode(String str) {
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
