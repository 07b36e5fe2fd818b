/*
 * Delegates to Httpbuild.toMd5, so both always give the same digest.
 */
package com.comm;

import com.MinoMex.Httpbuild;

public class Md5Helper {

    //32位小写MD5签名，与Httpbuild.toMd5相同
    public static String getSign(String value) {
        return Httpbuild.toMd5(value);
    }
}
