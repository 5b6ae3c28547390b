/*
 * Stand-in for a game's item server, which the billing game item test calls reach (part of
 * GalvanoServerStub, see there). It is not a real game server.
 * - provide: gives the user the item of a payment whose receipt the billing stand-in saved for that
 *   user, once; a key it never issued or another user's (-418), a receipt not yet saved (-421) or an
 *   item already provided (-422) is refused.
 * - info: the items provided to the user, each with its payment key, as a JSON array.
 */
package com.galvano.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

class GameItemPaths {

    /** payment key -> user key, for the items provided */
    private static final Map<String, String> provided = new ConcurrentSkipListMap<>();

    static void register(GalvanoServerStub server) {
        server.register("/item/provide", call -> {
            String key = String.valueOf(call.param("payment_key"));
            String[] payment = BillingPaths.payments.get(key);
            if (payment == null || !payment[0].equals(call.param("userkey"))) {
                return GalvanoServerStub.error(-418, "INVALID_PAYMENT_KEY");
            }
            if (payment[2] == null) {
                return GalvanoServerStub.error(-421, "RECEIPT_NOT_SAVED");
            }
            if (provided.putIfAbsent(key, payment[0]) != null) {
                return GalvanoServerStub.error(-422, "ALREADY_PROVIDED_ITEM");
            }
            return GalvanoServerStub.ok().put("payment_key", key).put("product_id", payment[4]);
        });
        server.register("/item/info", call -> {
            JSONArray items = new JSONArray();
            for (Map.Entry<String, String> e : provided.entrySet()) {
                if (e.getValue().equals(call.param("userkey"))) {
                    items.put(new JSONObject().put("payment_key", e.getKey())
                            .put("product_id", BillingPaths.payments.get(e.getKey())[4]));
                }
            }
            return GalvanoServerStub.ok().put("items", items);
        });
    }
}
