/*
 * Stand-in for ONE store's in-app payment plugin (com.skplanet.dodo), not the real store. It
 * answers UNPAID: a payment ends as not completed (result code 9100) unless a test called
 * setPaid(true). Product info comes from the products a test registered with registerProduct (a
 * payment for any other product ends in a plugin error); a
 * paid product stays owned until a "change_product_properties" / "subtract_points" command
 * consumes it. Replies arrive later on the main thread, as the plugin's do.
 */
package com.skplanet.dodo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.skplanet.dodo.helper.PaymentParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class IapPlugin {
    public interface RequestCallback {
        void onResponse(IapResponse data);

        void onError(String reqid, String errcode, String errmsg);
    }

    private static final Map<String, JSONObject> PRODUCTS = new LinkedHashMap<>();
    private static final Set<String> OWNED = new HashSet<>();
    private static boolean paid;
    private static int requests;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static IapPlugin getPlugin(Activity activity, String mode) {
        return new IapPlugin();
    }

    public void exit() {
    }

    /** A test registers a product of its app in the store. */
    public static synchronized void registerProduct(String id, String name, String kind, int price) {
        try {
            PRODUCTS.put(id, new JSONObject().put("id", id).put("name", name).put("kind", kind)
                    .put("type", "IAP").put("price", price).put("validity", 0));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A test's own call: payments that follow complete (paid) or not. */
    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static synchronized boolean isOwned(String id) {
        return OWNED.contains(id);
    }

    public static synchronized void reset() {
        PRODUCTS.clear();
        OWNED.clear();
        paid = false;
    }

    public String sendPaymentRequest(RequestCallback callback, PaymentParams params) {
        synchronized (IapPlugin.class) {
            String id = "PAY" + (++requests);
            JSONObject product = PRODUCTS.get(params.productId);
            if (product == null) {
                error(callback, id, "-2", "product " + params.productId + " is not registered");
                return id;
            }
            JSONArray products = new JSONArray();
            JSONObject result;
            if (paid) {
                OWNED.add(params.productId);
                products.put(product);
                result = result("0000", "", products, id, "TX" + id, UUID.randomUUID().toString());
            } else {
                result = result("9100", "payment not completed", products, id, null, null);
            }
            reply(callback, result);
            return id;
        }
    }

    public Bundle sendCommandRequest(String json, RequestCallback callback) {
        synchronized (IapPlugin.class) {
            String id = "CMD" + (++requests);
            JSONArray products = new JSONArray();
            String code = "0000";
            try {
                JSONObject command = new JSONObject(json);
                JSONObject param = command.getJSONObject("param");
                String method = command.getString("method");
                if ("request_product_info".equals(method)) {
                    for (JSONObject product : PRODUCTS.values()) products.put(product);
                } else if ("change_product_properties".equals(method)
                        && "subtract_points".equals(param.optString("action"))) {
                    JSONArray ids = param.getJSONArray("product_id");
                    for (int i = 0; i < ids.length(); i++) {
                        if (OWNED.remove(ids.getString(i))) products.put(PRODUCTS.get(ids.getString(i)));
                    }
                } else {
                    code = "9999";
                }
            } catch (JSONException e) {
                return null;
            }
            reply(callback, result(code, "", products, id, null, null));
            Bundle req = new Bundle();
            req.putString("req.id", id);
            req.putString("req.rescode", "0");
            req.putString("req.resmsg", "");
            return req;
        }
    }

    private static JSONObject result(String code, String message, JSONArray products, String id, String txid,
            String receipt) {
        try {
            return new JSONObject().put("identifier", id).put("result", new JSONObject().put("code", code)
                    .put("message", message).put("txid", txid).put("receipt", receipt)
                    .put("count", products.length()).put("product", products));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void error(final RequestCallback callback, final String id, final String code, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(id, code, message);
            }
        });
    }

    private void reply(final RequestCallback callback, final JSONObject reply) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(new IapResponse(reply.toString()));
            }
        });
    }
}
