/*
 * Stand-in for the billing server's paths (part of GalvanoServerStub, see there).
 * - market info: the settings of the market code, each value encrypted by CryptUtil with the client
 *   secret as key (Google: the public key of the Google Play stand-in; ONE store: an app id made
 *   from the client secret, and the API version; MyCard: factory ids made from the client secret,
 *   and a test web address on this server). Another market code gets no settings.
 * - payment token: issues a 20-character payment key to the user (MyCard: also an auth code, made
 *   known to the MyCard stand-in as MyCard's server would know it).
 * - receipt save: accepts only a payment key it issued to that user and not yet saved (-418, -419).
 * - restore: the user's issued, unsaved payment keys of that market, as a JSON array.
 * - subscription check: finds a saved subscription receipt whose token is the transaction id.
 */
package com.galvano.stubs;

import com.android.vending.billing.InAppBillingStandInService;
import com.galvano.android.utils.CryptUtil;
import com.galvano.android.utils.ObjectUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListMap;

import tw.com.mycard.paymentsdk.MyCardSDK;

class BillingPaths {
    private static final String MYCARD = "4";

    /** payment key -> {user key, market code, saved receipt token or null, "true" when a subscription, product id} */
    static final Map<String, String[]> payments = new ConcurrentSkipListMap<>();

    static void register(GalvanoServerStub server) {
        server.register("/bill/market_info.json", BillingPaths::marketInfo);
        server.register("/bill/token.json", call -> {
            if (ObjectUtils.isEmpty(call.param("userkey"))) {
                return GalvanoServerStub.error(-401, "INVALID_USERKEY");
            }
            String key = newId(20);
            payments.put(key, new String[] { call.param("userkey"), call.param("market_code"), null, null, null });
            JSONObject reply = GalvanoServerStub.ok().put("payment_key", key);
            if (MYCARD.equals(call.param("market_code"))) {
                String authCode = newId(32);
                MyCardSDK.registerTrade(authCode, key);
                reply.put("auth_code", authCode);
            }
            return reply;
        });
        server.register("/bill/receipt.json", call -> {
            String[] payment = payments.get(String.valueOf(call.param("payment_key")));
            if (payment == null || !payment[0].equals(call.param("userkey"))) {
                return GalvanoServerStub.error(-418, "INVALID_PAYMENT_KEY");
            }
            synchronized (payment) {
                if (payment[2] != null) {
                    return GalvanoServerStub.error(-419, "ALREADY_SAVED_RECEIPT");
                }
                payment[2] = String.valueOf(call.param("receipt"));
                payment[3] = call.param("is_subscription");
                payment[4] = call.param("product_id");
            }
            return GalvanoServerStub.ok();
        });
        server.register("/bill/restore.json", call -> {
            JSONArray keys = new JSONArray();
            for (Map.Entry<String, String[]> e : payments.entrySet()) {
                String[] p = e.getValue();
                if (p[0].equals(call.param("userkey")) && p[1].equals(call.param("market_code")) && p[2] == null) {
                    keys.put(e.getKey());
                }
            }
            return GalvanoServerStub.ok().put("payment_key", keys);
        });
        server.register("/bill/subscription_check.json", call -> {
            for (String[] p : payments.values()) {
                if (p[0].equals(call.param("userkey")) && "true".equals(p[3])
                        && p[2].equals(call.param("transaction_id"))) {
                    return GalvanoServerStub.ok();
                }
            }
            return GalvanoServerStub.error(-420, "SUBSCRIPTION_NOT_FOUND");
        });
    }

    private static Object marketInfo(GalvanoServerStub.Call call) throws Exception {
        String secret = call.param("client_secret");
        if (ObjectUtils.isEmpty(secret)) {
            return GalvanoServerStub.error(-101, "EMPTY_CLIENT_SECRET");
        }
        String seed = Integer.toHexString(secret.hashCode()).toUpperCase();
        JSONObject info = new JSONObject();
        switch (String.valueOf(call.param("market_code"))) {
            case "1":
            case "2":
                info.put("public_key", encrypt(InAppBillingStandInService.publicKey(), secret));
                break;
            case "3":
                info.put("appid", encrypt("OA00" + seed, secret)).put("api_version", encrypt("16", secret));
                break;
            case MYCARD:
                info.put("factoryId", encrypt("GFD" + seed, secret)).put("factoryServiceId", encrypt("GFS" + seed, secret))
                        .put("weburl", "http://" + call.headers.get("host") + "/dev-mycard/");
                break;
            default:
        }
        return GalvanoServerStub.ok().put("market_info", info);
    }

    private static String encrypt(String value, String secret) throws Exception {
        return CryptUtil.aes_encrypt(value, secret, CryptUtil.TRANSFORMATION);
    }

    private static String newId(int length) {
        return UUID.randomUUID().toString().replace("-", "").substring(0, length).toUpperCase();
    }
}
