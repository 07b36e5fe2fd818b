/*
 * Decrypts the sign-in server's Base64 text with AES in ECB mode and PKCS5 padding, using the
 * ASCII bytes of a fixed key string. Every caller shares one lazily created instance.
 */
package com.MinoMex;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the sign-in server's verification code: AES/ECB/PKCS5Padding, Base64 text, the key
 * shared with the server.
 */
public class AESOperator {
    private static final String sKey = "eArCaMpLuGiN2026";
    private static AESOperator instance = null;

    private AESOperator() {
    }

    public static synchronized AESOperator getInstance() {
        if (instance == null) {
            instance = new AESOperator();
        }
        return instance;
    }

    public String decrypt(String sSrc) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Each call builds its own Cipher, so callers on different threads share no cipher state.
        // Bad Base64, a wrong key or bad padding throws to the caller.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sKey.getBytes("ASCII"), "AES"));
        byte[] original = cipher.doFinal(Base64.decode(sSrc, Base64.NO_WRAP));
        return new String(original, "UTF-8");
    }
}
