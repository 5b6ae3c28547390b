/*
 * Stand-in for Google Play's in-app billing service (package com.android.vending), not the real
 * store. It answers UNPAID: it owns no purchases, and a purchase ends as not completed
 * (RESPONSE_CODE 6). Only a test's own call changes that: setPaid(true) lets the purchases that
 * follow complete, own(...) makes it own a purchase. Products are the ones a test registered with
 * addProduct. Purchase data is signed (SHA1withRSA) with a key pair made when the class loads;
 * publicKey() is the key a developer console would show (the server stand-in serves it as the
 * market's public key).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBillingStandInService extends Service {
    private static final Map<String, JSONObject> PRODUCTS = new LinkedHashMap<>();
    /** purchase token -> {item type, sku, purchase data} */
    private static final Map<String, String[]> OWNED = new LinkedHashMap<>();
    private static final KeyPair KEYS = newKeys();
    private static boolean paid;
    private static int orders;

    /** A test registers a product the store sells. */
    public static synchronized void addProduct(String sku, String type, String title, String price) {
        try {
            PRODUCTS.put(sku, new JSONObject().put("productId", sku).put("type", type).put("title", title)
                    .put("price", price));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A test's own call: purchases that follow complete (paid) or not. */
    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * A test's own call: the store owns a completed purchase of sku. A null payload stands for a
     * redeemed promo code, which carries neither payload nor order id.
     */
    public static synchronized void own(String sku, String payload) {
        addPurchase(sku, payload, payload == null ? "" : "GPA." + (++orders));
    }

    public static synchronized boolean isOwned(String sku) {
        for (String[] p : OWNED.values()) {
            if (p[1].equals(sku)) return true;
        }
        return false;
    }

    public static synchronized void reset() {
        PRODUCTS.clear();
        OWNED.clear();
        paid = false;
    }

    public static String publicKey() {
        return Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());
    }

    private static KeyPair newKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(KEYS.getPrivate());
            signature.update(data.getBytes("UTF-8"));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String addPurchase(String sku, String payload, String orderId) {
        JSONObject product = PRODUCTS.get(sku);
        String token = UUID.randomUUID().toString();
        try {
            String data = new JSONObject().put("orderId", orderId).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", payload == null ? "" : payload).put("purchaseToken", token).toString();
            OWNED.put(token, new String[] { product == null ? "inapp" : product.optString("type"), sku, data });
            return data;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            synchronized (InAppBillingStandInService.class) {
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    JSONObject product = PRODUCTS.get(sku);
                    if (product != null && type.equals(product.optString("type"))) details.add(product.toString());
                }
            }
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", 0);
            reply.putStringArrayList("DETAILS_LIST", details);
            return reply;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle reply = new Bundle();
            synchronized (InAppBillingStandInService.class) {
                JSONObject product = PRODUCTS.get(sku);
                if (product == null || !type.equals(product.optString("type"))) {
                    reply.putInt("RESPONSE_CODE", 4);
                } else if (isOwned(sku)) {
                    reply.putInt("RESPONSE_CODE", 7);
                } else {
                    Intent buy = new Intent(InAppBillingStandInService.this, PurchaseActivity.class)
                            .putExtra("sku", sku).putExtra("payload", payload);
                    reply.putInt("RESPONSE_CODE", 0);
                    reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingStandInService.this,
                            ++orders, buy, PendingIntent.FLAG_IMMUTABLE));
                }
            }
            return reply;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (InAppBillingStandInService.class) {
                // continuationToken is ignored and every owned item comes in one reply without
                // INAPP_CONTINUATION_TOKEN, whereas the real service pages long purchase lists.
                for (String[] p : OWNED.values()) {
                    if (!p[0].equals(type)) continue;
                    skus.add(p[1]);
                    data.add(p[2]);
                    signatures.add(sign(p[2]));
                }
            }
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", 0);
            reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return reply;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (InAppBillingStandInService.class) {
                return OWNED.remove(purchaseToken) != null ? 0 : 8;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The store's purchase screen: completes the purchase only when a test called setPaid(true). */
    public static class PurchaseActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent result = new Intent();
            synchronized (InAppBillingStandInService.class) {
                if (paid) {
                    String data = addPurchase(getIntent().getStringExtra("sku"), getIntent().getStringExtra("payload"),
                            "GPA." + (++orders));
                    result.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                            .putExtra("INAPP_DATA_SIGNATURE", sign(data));
                } else {
                    result.putExtra("RESPONSE_CODE", 6);
                }
            }
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
