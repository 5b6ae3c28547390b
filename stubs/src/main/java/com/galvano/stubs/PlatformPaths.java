/*
 * Stand-in for the platform server's own paths (part of GalvanoServerStub, see there): the key info
 * that Galvano.requestKeyInfo asks for. Each client secret gets a random key, made on first request
 * and kept in memory; the SDK encrypts with it through CryptUtil (format described there).
 * Other stand-in paths decrypt what the SDK sent with decrypt(clientSecret, value).
 */
package com.galvano.stubs;

import com.galvano.android.utils.CryptUtil;
import com.galvano.android.utils.ObjectUtils;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformPaths {

    private static final Map<String, String> keys = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    static void register(GalvanoServerStub server) {
        server.register("/platform/key/info", call -> {
            String secret = call.param("client_secret");
            if (ObjectUtils.isEmpty(secret)) {
                return GalvanoServerStub.error(-101, "EMPTY_CLIENT_SECRET");
            }
            return GalvanoServerStub.ok().put("key", keyOf(secret)).put("encrypt_type", CryptUtil.TRANSFORMATION);
        });
    }

    /** Decrypts a value the SDK encrypted with the key handed out for this client secret. */
    public static String decrypt(String clientSecret, String value) throws Exception {
        return CryptUtil.deCrypt(value, keyOf(clientSecret));
    }

    private static String keyOf(String secret) {
        return keys.computeIfAbsent(secret, s -> {
            byte[] key = new byte[16];
            random.nextBytes(key);
            return Base64.getEncoder().encodeToString(key);
        });
    }
}
