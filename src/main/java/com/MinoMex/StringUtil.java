/*
 * Null-safe emptiness test: null and "" count as empty, but a string of spaces does not.
 */
package com.MinoMex;

public class StringUtil {

    // null 或 "" 都算空
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
