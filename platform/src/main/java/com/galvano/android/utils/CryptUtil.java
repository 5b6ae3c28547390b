package com.galvano.android.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES as the SDK and its servers exchange values (a protocol encoding). The key is the first 16 bytes
 * of SHA-256 of the key text (gKey from Galvano.requestKeyInfo, or the client secret for market info);
 * encryptType is the cipher the server names ("AES/CBC/PKCS5Padding"); an encrypted value is
 * Base64 (no wrap) of a random 16-byte IV followed by the cipher text of the UTF-8 value.
 */
public class CryptUtil {

    /**
     * The cipher deCrypt always uses, whatever encryptType the server named.
     */
    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /** Set by Galvano.requestKeyInfo. */
    public static String gKey;
    public static String encryptType;

    public static String aes_encrypt(String value, String key, String encryptType) throws GeneralSecurityException {
        // A fresh random IV for each value, so the same text encrypts differently each time. The
        // IV travels in front of the cipher text.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(encryptType);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        // Layout is the 16 IV bytes, then the cipher text. For example, "user-42" (7 bytes) pads
        // to 16, giving 32 bytes and 44 Base64 characters.
        byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String deCrypt(String value, String key) throws GeneralSecurityException {
        // Expects the aes_encrypt layout: the first 16 bytes are the IV and the rest is cipher
        // text.
        byte[] in = Base64.decode(value, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec secretKey(String key) throws GeneralSecurityException {
        // SHA-256 gives 32 bytes; only the first 16 are kept, which makes an AES-128 key.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, 0, 16, "AES");
    }
}
