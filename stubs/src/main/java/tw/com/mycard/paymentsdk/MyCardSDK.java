/*
 * Stand-in for MyCard's payment SDK (tw.com.mycard.paymentsdk), not the real SDK. Its pay activity
 * answers NOT PAID (returnCode "1", payResult "0") unless a test called setPaid(true); then it
 * answers paid (payResult "3") for the trade the auth code was issued for. As MyCard's server
 * would, it learns which trade (the billing server's payment key) an auth code belongs to from the
 * billing server: the server stand-in calls registerTrade when it hands out an auth code.
 */
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardSDK {
    private static final Map<String, String> TRADES = new ConcurrentHashMap<>();
    private static volatile boolean paid;
    private static int tradeNo;

    private final Activity activity;

    public MyCardSDK(Activity activity) {
        this.activity = activity;
    }

    public void StartPayActivityForResult(boolean isTest, String[] authCodes) {
        activity.startActivityForResult(new Intent(activity, PayActivity.class)
                .putExtra("authCode", authCodes[0]).putExtra("isTest", isTest), 9999);
    }

    /** The billing server made authCode for the trade facTradeSeq. */
    public static void registerTrade(String authCode, String facTradeSeq) {
        TRADES.put(authCode, facTradeSeq);
    }

    /** A test's own call: payments that follow complete (paid) or not. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** MyCard's pay screen: returns the pay result of the auth code it was started with. */
    public static class PayActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String trade = TRADES.get(getIntent().getStringExtra("authCode"));
            JSONObject result = new JSONObject();
            try {
                result.put("returnCode", "1").put("facTradeSeq", trade);
                if (paid && trade != null && TRADES.remove(getIntent().getStringExtra("authCode")) != null) {
                    result.put("payResult", "3").put("returnMsg", "").put("myCardTradeNo", "MC" + (++tradeNo));
                } else {
                    result.put("payResult", "0").put("returnMsg", "payment not completed");
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            setResult(RESULT_OK, new Intent().putExtra(Config.PaySDK_Result, result.toString()));
            finish();
        }
    }
}
