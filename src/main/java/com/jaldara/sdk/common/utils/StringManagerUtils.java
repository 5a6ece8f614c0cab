/*
 * Only null and zero length count; a string of spaces returns false.
 */
package com.jaldara.sdk.common.utils;

public class StringManagerUtils {

    // 字符串为null或空
    public static boolean isNull(String str) {
        return str == null || str.length() == 0;
    }
}
