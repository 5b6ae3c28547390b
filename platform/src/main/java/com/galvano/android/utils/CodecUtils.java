/*
 * Hashes text into a lower-case hex digest string.
 */
package com.galvano.android.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CodecUtils {

    /** SHA-256 of the UTF-8 text, as lower-case hex. */
    public static String sha256hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two digits, so a byte of value 10 becomes 0a and the
                // result is 64 characters long.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide SHA-256, so this exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
