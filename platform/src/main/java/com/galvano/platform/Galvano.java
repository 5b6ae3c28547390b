/*
 * Keeps the platform's process-wide state in static fields: the application context and the game
 * settings read once from manifest meta-data. The server addresses go into GalvanoConfig. Until
 * initialize has run, the state getters return null or zero and the market getters throw, so
 * initialize must come first. requestKeyInfo depends on the server address that initialize stores.
 * Its reply passes through GalvanoResponseHandler to an inner receiver, which stores the key in
 * CryptUtil and then forwards the event to the caller's receiver.
 */
package com.galvano.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.galvano.android.http.AbstractRequest;
import com.galvano.android.http.JSONRequestRunner;
import com.galvano.android.utils.CryptUtil;

import org.json.JSONObject;

/**
 * The platform's start: a game calls initialize(Context) first. It keeps the application context and
 * reads the settings from the manifest meta-data (game code, client secret, market, server address and
 * the game item test server's address).
 */
public class Galvano {

    /**
     * Prefix of every meta-data key; for example, SETTING + "market" gives
     * com.galvano.platform.market.
     */
    private static final String SETTING = "com.galvano.platform.";
    static final String KEY_INFO_PATH = "/platform/key/info";

    private static Context staticContext;
    private static int gameCode;
    private static String clientSecret;
    private static GameInfoManager.Market market;

    public static void initialize(Context context) {
        // The application context is kept instead of the one passed in, so holding it statically
        // does not keep an Activity alive.
        staticContext = context.getApplicationContext();
        try {
            ApplicationInfo ai = staticContext.getPackageManager()
                    .getApplicationInfo(staticContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            // the game code is given as a string resource holding a number
            gameCode = Integer.parseInt(String.valueOf(metaData.get(SETTING + "game_code")));
            clientSecret = metaData.getString(SETTING + "client_secret");
            // valueOf needs the exact constant name, such as GOOGLE; any other value throws, and
            // so does a missing one.
            market = GameInfoManager.Market.valueOf(metaData.getString(SETTING + "market"));
            GalvanoConfig.server = metaData.getString(SETTING + "server");
            GalvanoConfig.billingTestServer = metaData.getString(SETTING + "billing_test_server");
            // Release mode follows the debuggable flag, and GalvanoLogger reads it to choose the
            // log level.
            GalvanoConfig.isReleaseMode = (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
        } catch (PackageManager.NameNotFoundException e) {
            // Only a missing package is caught; the parse and valueOf failures above propagate
            // unchanged.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static Context getStaticContext() {
        return staticContext;
    }

    public static int getGameCode() {
        return gameCode;
    }

    public static String getClientSecret() {
        return clientSecret;
    }

    public static GameInfoManager.Market getMarket() {
        return market;
    }

    /**
     * Throws NullPointerException before initialize, while market is still null.
     */
    public static int getMarketCode() {
        return market.code;
    }

    public static boolean getMarketConsumable() {
        return market.consumable;
    }

    public static SharedPreferences getCommonPreferences(Context context) {
        // One shared file name, so every caller reads and writes the same preferences, the stored
        // device_id among them.
        return context.getSharedPreferences("galvano_common", Context.MODE_PRIVATE);
    }

    /**
     * Asks the platform server for the AES key of this client secret and keeps it in CryptUtil
     * (gKey, encryptType); reports KEY_INFO_SUCCESS or KEY_INFO_FAILED.
     */
    public static void requestKeyInfo(String secret, final GalvanoEventReceiver receiver) {
        // The URL is built from the server address set by initialize, so this has to run after it;
        // the secret is sent as a form field.
        AbstractRequest.Builder builder = new AbstractRequest.Builder(GalvanoConfig.getContentsServer() + KEY_INFO_PATH)
                .addParameters("client_secret", secret);
        // Index 0 of the pair is reported on success and index 1 on failure.
        new JSONRequestRunner(builder).call(new GalvanoResponseHandler(new GalvanoEvent[] {
                GalvanoEvent.KEY_INFO_SUCCESS, GalvanoEvent.KEY_INFO_FAILED }, new GalvanoEventReceiver() {
            @Override
            public void onSuccessEvent(GalvanoEvent event, JSONObject response) {
                // The key is stored before the caller hears of success, so that receiver can use
                // CryptUtil right away.
                CryptUtil.gKey = response.optString("key");
                CryptUtil.encryptType = response.optString("encrypt_type");
                receiver.onSuccessEvent(event, response);
            }

            @Override
            public void onFailedEvent(GalvanoEvent event, int errorCode, String errorType) {
                receiver.onFailedEvent(event, errorCode, errorType);
            }
        }));
    }
}
