/*
 * Stand-in for China Mobile one-key login's CryptoUtils: AES with a key made for this run
 * (there is no operator key here).
 */
package com.cmic.sso.sdk.utils;

import android.content.Context;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class CryptoUtils {
    private static CryptoUtils instance;
    private final SecretKey key;

    private CryptoUtils() throws GeneralSecurityException {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        key = generator.generateKey();
    }

    public static synchronized CryptoUtils getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new CryptoUtils();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public byte[] encryptBytes(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(String text) {
        return EncodeUtils.encode(encryptBytes(text.getBytes()));
    }
}
