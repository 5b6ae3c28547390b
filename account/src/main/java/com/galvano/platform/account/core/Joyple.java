/*
 * Coordinates account sign-in for the app through one lazily built instance that holds the
 * application context, the app's status callback, the last auth client and the overlay views.
 * initialize must run first: it stores the context, client secret and token listener that later
 * calls read, and it chooses between the legacy flow and the permission-gated one. Login entry
 * points then refresh stored tokens, show agreement and quick-login overlays, open a login
 * activity, or build a parameter map. authorize and auth pass that map to the per-type AuthClient
 * behind a wrapped callback. Agreement flags, tokens and the login type persist in shared
 * preferences.
 */
package com.galvano.platform.account.core;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.galvano.android.utils.ApplicationUtils;
import com.galvano.android.utils.CodecUtils;
import com.galvano.android.utils.CryptUtil;
import com.galvano.android.utils.DeviceUtilsManager;
import com.galvano.android.utils.ObjectUtils;
import com.galvano.platform.GameInfoManager;
import com.galvano.platform.JR;
import com.galvano.platform.Galvano;
import com.galvano.platform.GalvanoConfig;
import com.galvano.platform.GalvanoEvent;
import com.galvano.platform.GalvanoEventReceiver;
import com.galvano.platform.GalvanoLogger;
import com.galvano.platform.LogLevel;
import com.galvano.platform.account.GalvanoAccounts;
import com.galvano.platform.account.JoypleAPI;
import com.galvano.platform.account.api.JoypleEventReceiver;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.api.ui.Application;
import com.galvano.platform.account.api.ui.AsyncErrorDialog;
import com.galvano.platform.account.core.JoypleSession.JoypleStatusCallback;
import com.galvano.platform.account.core.JoypleSession.State;
import com.galvano.platform.account.core.TokenManager.TokenListener;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.exception.JoypleRuntimeException;
import com.galvano.platform.account.exception.type.JoypleExceptionType;
import com.galvano.platform.account.internal.JoypleLogger;
import com.galvano.platform.account.internal.JoypleSharedPreferenceManager;
import com.galvano.platform.account.internal.Logger;
import com.galvano.platform.account.model.JoypleFriends;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.account.model.JoypleUsers;
import com.galvano.platform.account.model.common.JoypleAPIError;
import com.galvano.platform.account.net.JoypleAppRequest;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.account.net.RequestAsyncTask;
import com.galvano.platform.account.net.Response;
import com.galvano.platform.account.ui.common.GalvanoViewEventListener;
import com.galvano.platform.account.ui.view.accounts.GalvanoAgreementView;
import com.galvano.platform.account.ui.view.accounts.GalvanoPrivacyAgreementView;
import com.galvano.platform.account.ui.view.accounts.GalvanoQuickLoginView;
import com.galvano.platform.permission.IPermissionCallback;
import com.galvano.platform.permission.JoyplePermissionException;
import com.galvano.platform.permission.JoyplePermissionHelper;
import com.galvano.platform.permission.PermissionStatus;
import com.galvano.platform.permission.RuntimePermissions;
import com.galvano.platform.push.GalvanoNotificationService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private and the one instance comes from JoypleHolder, so every instance field
 * below acts as state shared by all callers of getInstance(). The public static fields are shared
 * as well, and several methods here write them.
 */
public class Joyple {
    //===============================================================================================
    // Static members
    //===============================================================================================
    public static final int AUTH_LOGIN_TYPE = 1;    //GUI Login
    /**
     * Mode value that both linkServiceWithAuthType overloads hand to thirdPartyLogin; each sign-in
     * path in this class hands AUTH_LOGIN_TYPE (1) instead.
     */
    public static final int AUTH_CONNECT_TYPE = 2;    //account connect
    /**
     * Keys for the accountInfo maps built below and read by auth. Of these, auth itself requires
     * only login_type, which it parses as an int.
     */
    private static final String LOGIN_SNS_ACCESS_TOKEN = "sns_access_token";
    private static final String LOGIN_ID_PARAM_KEY = "uid";
    private static final String LOGIN_SNS_KEY = "sns_key";
    private static final String LOGIN_TYPE_PARAM_KEY = "login_type";
    private static final String LOGIN_VIEWTYPE_PARAM_KEY = "login_view_type";
    private static final String MCC_PARAM_KEY = "mcc";
    //JOIN PARAMS
    private static final String CHECK_ID_PARAM_KEY = "id";
    /**
     * CHECK_EMAIL_PARAM_KEY and JOIN_EMAIL_PARAM_KEY hold the same key text, so account-check maps
     * and sign-up maps carry the address under the same name.
     */
    private static final String CHECK_EMAIL_PARAM_KEY = "email";
    private static final String PW_PARAM_KEY = "pw";
    private static final String JOIN_EMAIL_PARAM_KEY = "email";
    /**
     * join and the JOYPLE/JOIN branch of loginWithType put the integer 1 under this key in each
     * sign-up or password-login map they build.
     */
    private static final String JOIN_DEVICE_COLLECT_STATE = "device_collect_state";
    private static final int UI_DELAYTIME = 500; //msec
    @Deprecated
    public static final String APP_MENU = "menu";
    @Deprecated
    public static final String APP_LEFT_MENU = "leftMenu";
    /**
     * Application context written once by initializeStaticContext and read by getContext and each
     * preference helper. It is volatile so a write on one thread is visible to reads on others,
     * and it is null until initialize runs.
     */
    private static volatile Context sContext;
    /**
     * Visibility flags for the quick-login, privacy-move and click-wrap overlays.
     * hideJoypleStartView removes a view only when its flag is true, so each add must set its flag
     * and each removal must clear it.
     */
    public static boolean isQuickLoginVisible = false;
    public static boolean isPrivacyMoveVisible = false;
    public static boolean isClickWrapVisible = false;
    // MERGE ACCOUNT
    public static int mergeAccountType;
    /**
     * Set by the token-taking linkServiceWithAuthType together with mergeAccountType.
     * requestVerityAccount reads it and replaces a null with an empty string before sending it.
     */
    public static String merge3rdPartyAccessToken;
    /**
     * Filled from the userkey of a successful requestVerityAccount response.
     * checkUsableRequestMergeAccount fails with -500 while it is empty, so verification must
     * finish before requestMergeAccount is called.
     */
    public static String verified_userkey;
    /**
     * Static copy of the latest quick-login view, set by both quick-login builders and returned by
     * getQuickLoginView; galvanoQuickLoginView below tracks the same view per instance.
     */
    private static GalvanoQuickLoginView mGalvanoQuickLoginView = null;
    private final String TAG = "[Joyple]";
    /**
     * Read in the success branch of isUpdatedAdvertisingId. If it is null there, no id or tracking
     * state is stored and the result event reflects the earlier update flag.
     */
    public AdvertisingIdClient.Info advertisingInfo;
    /**
     * Activity of the latest login entry. The authorize overloads without an activity parameter,
     * the permission callback, the error dialogs and account linking all use it, so a login call
     * must set it first.
     */
    public Activity joypleActivity;
    public ProgressDialog mProgressDialog;
    /**
     * Dim layer shared by the click-wrap and privacy-move overlays. Each show replaces it, and the
     * removal code detaches whichever layer it currently points at.
     */
    private RelativeLayout dimLayout;
    /**
     * AuthClient chosen by the last auth() call. logout and withdraw act on it and do nothing
     * while it is empty.
     */
    private AuthClient authClient;
    private GalvanoAgreementView galvanoAgreementView;
    private GalvanoPrivacyAgreementView galvanoPrivacyAgreementView;
    private GalvanoQuickLoginView galvanoQuickLoginView;
    /**
     * Request map of the last JOYPLE id/password loginWithType call, reused by startJoypleNoGUI
     * for JOYPLE and NEST. It stays null until such a call is made.
     */
    private Map<String, Object> loginAccount;
    /**
     * API-only mode. When it is true and no tokens are stored, login() and the legacy loginByUI()
     * show no overlay and no activity.
     */
    private boolean isNOGUI;
    private boolean isAutoLogin = false;
    /**
     * Selects the legacy flow (true) or the permission-gated flow that routes through the private
     * loginWithType. initialize reads it from a boolean resource and falls back to true when the
     * resource is missing.
     */
    private boolean isOldLogin;
    /**
     * Cleared by login(); otherwise it changes only through set3rdPartyPause.
     */
    private boolean is3rdPartyPause = false;

    /**
     * When true, requestTokenRefresh marks auto-login but sends no refresh request.
     */
    private boolean isWelcomeUI = false;


    // Oversea Preference : facebook / google+ / naver / twitter
    private boolean useFacebook = false;
    /**
     * useFacebook above and these four flags stay false until setUse3rdPartyLogin, run inside
     * initialize, reads them from boolean resources.
     */
    private boolean useGooglePlus = false;
    private boolean useNaver = false;
    private boolean useTwitter = false;
    private boolean useKakao = false;
    /**
     * The app's callback, replaced by every login entry point and by join. authorize(Activity,
     * ...) throws while it is null, and auth's wrapper forwards end states to it.
     */
    private JoypleSession.JoypleStatusCallback externalStatusCallback;

    //GOOGLE ADVERTISING ID
    private String adid;
    /**
     * Holds 1 when the ad id may be tracked and 0 when the user limited tracking. This is the form
     * stored in preferences and sent as adid_state.
     */
    private int advertisingTrackingEnabled;
    private boolean isLimitAdvertisingTrackingEnabled;
    /**
     * Kept between calls of isUpdatedAdvertisingId and turned into the YES or NO event at the end
     * of each successful lookup.
     */
    private boolean isUpdatedAdvertisingInfo = false;
    /**
     * Ciphertexts produced by collectAdvertisingId and checkUsableRequestMergeAccount. They are
     * kept as fields so the request built after encryption, or inside a key-fetch callback, can
     * read them.
     */
    private String enc_adid;
    private String enc_udid;
    private String enc_userkey;
    private String enc_selecteduserkey;
    private String enc_verifieduserkey;

    private Joyple() {
    }

    /**
     * Holder-class idiom: the JVM creates the instance on first access to JoypleHolder, and class
     * initialization makes that creation thread-safe without locking.
     */
    public static Joyple getInstance() {
        return JoypleHolder.instance;
    }


    /**
     * Returns null until initialize has stored a context; every preference-backed getter and
     * isIncludeJoyplePush depend on it.
     */
    public static Context getContext() {
        return sContext;
    }

    /**
     * Push support needs both the C2DM RECEIVE permission and a non-empty sender id in the
     * manifest meta-data. When the meta-data is missing, the id stays empty and the result is
     * false.
     */
    public static boolean isIncludeJoyplePush() {
        boolean included = false;
        String gcmSenderId = "";
        try {
            // getContext() must be non-null here, so this can only run after initialize. A package
            // that cannot be found is rethrown as an unchecked exception.
            ApplicationInfo ai = getContext().getPackageManager()
                    .getApplicationInfo(getContext().getPackageName(),
                            PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                gcmSenderId = ai.metaData.getString("com.galvano.platform.push.gcm_id");
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
        if (DeviceUtilsManager.isValidPermission(getContext(),
                "com.google.android.c2dm.permission.RECEIVE") && !ObjectUtils.isEmpty(gcmSenderId)) {
            Logger.d("Joyple [logout] isIncludeJoyplePush true gcmSenderId::::::::" + gcmSenderId);
            included = true;
        } else {
            Logger.d("Joyple [logout] isIncludeJoyplePush false gcmSenderId::::::::::" + gcmSenderId);
        }
        return included;
    }

    /**
     * On the main thread the runnable runs inline before this returns. From any other thread it is
     * posted to the main looper and runs later, so callers must not assume it has already run.
     */
    private final void runOnUiThread(Runnable runnable) {
        Looper looper = Looper.getMainLooper();
        if (looper.getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            Handler handler = new Handler(looper);
            handler.post(runnable);
        }
    }

    /**
     * Unlike the overload above, this always posts, even on the main thread, and the runnable runs
     * after delayTime milliseconds.
     */
    private final void runOnUiThread(Runnable runnable, final int delayTime) {
        Looper looper = Looper.getMainLooper();
        Handler handler = new Handler(looper);
        handler.postDelayed(runnable, delayTime);

    }

    /**
     * Replaces the TokenManager listener. initialize installs one that restores the session, and
     * auth reads it back to pass to the auth client.
     */
    private final void setTokenListener(TokenListener tokenListener) {
        TokenManager.getInstance().setTokenListener(tokenListener);
    }

    /**
     * Persists the type in preferences, so getAuthType returns it across restarts.
     */
    final void setAuthType(AuthType authType) {
        JoypleSharedPreferenceManager.setLoginType(sContext, authType);
    }

    /**
     * Enum.valueOf throws IllegalArgumentException when the stored text is not an AuthType
     * constant name, and NullPointerException when it is null. The preference must therefore be
     * written before this is read.
     */
    final AuthType getAuthType() {
        String authType = JoypleSharedPreferenceManager.getLoginType(sContext);
        return AuthType.valueOf(authType);
    }

    public final void setWelcomeUIStatus(boolean useWelcomeUI) {
        isWelcomeUI = useWelcomeUI;
    }

    public final boolean isWelcomeUIStatus() {
        return isWelcomeUI;
    }

    final boolean is3rdPartyPause() {
        return is3rdPartyPause;
    }

    final void set3rdPartyPause(boolean pause) {
        is3rdPartyPause = pause;
    }

    /**
     * Resources.getBoolean throws NotFoundException for a missing resource. Unlike
     * joyple_use_old_login in initialize, none of these lookups is caught, so all five resources
     * must exist.
     */
    public void setUse3rdPartyLogin(Context context) {
        useFacebook = context.getResources().getBoolean(JR.bool("use_facebook_login"));
        useGooglePlus = context.getResources().getBoolean(JR.bool("use_google_plus_login"));
        useNaver = context.getResources().getBoolean(JR.bool("use_naver_login"));
        useTwitter = context.getResources().getBoolean(JR.bool("use_twitter_login"));
        useKakao = context.getResources().getBoolean(JR.bool("use_kakao_login"));
    }

    public final JoypleSession.JoypleStatusCallback getExternalStatusCallback() {
        return externalStatusCallback;
    }

    public boolean getUseFacebook() {
        return useFacebook;
    }

    public boolean getUseGooglePlus() {
        return useGooglePlus;
    }

    public boolean getUseNaver() {
        return useNaver;
    }

    public boolean getUseTwitter() {
        return useTwitter;
    }

    public boolean getUseKakao() {
        return useKakao;
    }

    //===============================================================================================
    // initialize
    //===============================================================================================

    /**
     * <p>
     * Joyple SDK Core Static Method<br>
     * Init Joyple Static Instance and field<br/>
     * Must Be Called At The First Time When Application Starts
     * </p>
     *
     * @param context Any Context
     */

    public void initialize(Context context) {
        // Cleared before the full initialize so that a repeated initialize(context) also leaves
        // API-only mode.
        isNOGUI = false;
        // Uses the secret held by Galvano and the SERVICE server info.
        initialize(context, Galvano.getClientSecret(), GalvanoConfig.ServerInfo.SERVICE);
        // Copied after initialization, so the log line at the end of initialize still prints the
        // level that was in force before this call.
        JoypleLogger.setLogLevel(GalvanoLogger.getLogLevel());

    }


    /**
     * <p>
     * Joyple SDK Core Static Method<br>
     * Init Joyple Static Instance and field<br/>
     * Must Be Called At The First Time When Application Starts
     * </p>
     *
     * @param context    Any Context
     * @param isOnlyAPI  no ui joyple login
     */
    public void initialize(Context context, boolean isOnlyAPI) {
        // initialize(context) resets isNOGUI to GUI mode, so the API-only flag is written after it.
        initialize(context); //호출 순서 주의 !!!

        // With true and no stored tokens, login() and the legacy loginByUI() return without any
        // UI; loginWithType is then the way to sign in.
        isNOGUI = isOnlyAPI;
    }

    /**
     * <p>
     * Joyple SDK Core Static Method<br>
     * Init Joyple Static Instance and field<br/>
     * Must Be Called At The First Time When Application Starts
     * </p>
     *
     * @param context    Any Context
     * @param clientSecret String Type
     * @param serverType GalvanoConfig.ServerInfo Type
     */
    public void initialize(Context context, String clientSecret, GalvanoConfig.ServerInfo serverType) {
        // The context comes first because the secret check, the resource reads and the push check
        // below all go through getContext().
        initializeStaticContext(context);
        // The secret is stored in TokenManager and read back, so an empty or null value throws
        // here before any listener or push setup.
        setClientSecret(clientSecret);

        if (ObjectUtils.isEmpty(getClientSecret()))
            throw new JoypleRuntimeException("Joyple clientSecret is NULL.");

        // When this listener receives a token pair, the session is restored from it. auth later
        // passes the same listener object to the auth client.
        setTokenListener(new TokenListener() {
            @Override
            public synchronized void onToken(String accessToken, String refreshToken) {
                JoypleSession.restoreSessionByTokenInfo(accessToken, refreshToken);
            }
        });
        setUse3rdPartyLogin(context);

        //약관체크
        showAgreements();

        // The push service gets the application context only when isIncludeJoyplePush finds both
        // the permission and a sender id.
        if (isIncludeJoyplePush()) {
            GalvanoNotificationService.getInstance().init(context.getApplicationContext());
        }

        try {
            // A missing joyple_use_old_login resource selects the legacy flow. The finally block
            // logs the initialized state in either case.
            isOldLogin = getContext().getResources().getBoolean(JR.bool("joyple_use_old_login"));
        } catch (Resources.NotFoundException e) {
            //해당 bool 값이 존재 하지 않을때는 old login 방식으로 연결한다.(해당 XML 이 없는 상태에서는......)
            isOldLogin = true;
        } finally {
            Logger.i("[Joyple]Joyple instance has been initialized, SERVER-INFO:%s, LogLevel:%s, hashkey:%s", GalvanoConfig.getServerInfo(), JoypleLogger.getLogLevel(), ApplicationUtils.getKeyHash(context));
        }

    }

    /**
     * Only the first non-null context is kept, and later calls with another context leave sContext
     * unchanged. When getApplicationContext returns null, the given context is stored instead.
     */
    private void initializeStaticContext(Context context) {
        if (context != null && sContext == null) {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext == null) {
                applicationContext = context;
            }
            sContext = applicationContext;
        }
    }

    /**
     * If the Facebook client already holds a session, its token goes to authorize under the stored
     * auth type with no extra callback. Otherwise the client's own sign-in starts with the app's
     * callback.
     */
    private void doFacebookLogin(Activity activity) {

        AuthClient authClientFacebook = AuthClient.getInstance(AuthType.FACEBOOK.getLoginType());
        if (authClientFacebook.isLogin()) {
            String accessToken = authClientFacebook.getToken();
            authorize(getAuthType(), accessToken, null, null);
            Logger.i("[Joyple]Authorization by facebook accessToken");
        } else {
            authClientFacebook.thirdPartyLogin(activity, AUTH_LOGIN_TYPE, externalStatusCallback);
            Logger.i("[Joyple]Facebook session has been expires. Call AuthClientFacebook.getInstance().facebookLogin()");
        }
    }

    private void doGoogleLogin(Activity activity) {

        // The Google client is looked up by its login type; without a session, its sign-in starts
        // with the app's callback.
        AuthClient authClientGoogle = AuthClient.getInstance(AuthType.GOOGLE.getLoginType());
        if (authClientGoogle.isLogin()) {
            String accessToken = authClientGoogle.getToken();
            Logger.i("[Joyple]Authorization by google accessToken");
        } else {
            authClientGoogle.thirdPartyLogin(activity, AUTH_LOGIN_TYPE, externalStatusCallback);
            Logger.i("[Joyple]google session has been expires. Call AuthClientGoogle.getInstance().googleLogin()");
        }
    }

    private void doNaverLogin(Activity activity) {

        // Same pattern as doFacebookLogin: an existing Naver session is sent to authorize, and
        // otherwise the Naver sign-in starts.
        AuthClient authClientNaver = AuthClient.getInstance(AuthType.NAVER.getLoginType());
        if (authClientNaver.isLogin()) {
            String accessToken = authClientNaver.getToken();
            authorize(getAuthType(), accessToken, null, null);
            Logger.i("[Joyple]Authorization by naver accessToken");
        } else {
            authClientNaver.thirdPartyLogin(activity, AUTH_LOGIN_TYPE, externalStatusCallback);
            Logger.i("[Joyple]naver session has been expires. Call AuthClientNaver.getInstance().naverLogin()");
        }
    }

    private void doTwitterLogin(Activity activity) {

        // The Twitter client is looked up by its login type; without a session, its sign-in starts
        // with the app's callback.
        AuthClient authClientTwitter = AuthClient.getInstance(AuthType.TWITTER.getLoginType());
        if (authClientTwitter.isLogin()) {
            String accessToken = authClientTwitter.getToken();
            Logger.i("[Joyple]Authorization by twitter accessToken");
        } else {
            authClientTwitter.thirdPartyLogin(activity, AUTH_LOGIN_TYPE, externalStatusCallback);
            Logger.i("[Joyple]twitter session has been expires. Call AuthClientTwitter.getInstance().twitterLogin()");
        }
    }

    /**
     * Sets isAutoLogin to mark the flow as automatic. Unless the welcome UI is on, it then renews
     * the session from the stored tokens.
     */
    private void requestTokenRefresh(Activity activity) {
        Logger.d("[Joyple]requestTokenRefresh:%s", getAuthType());
        joypleActivity = activity;
        isAutoLogin = true;

        if (!isWelcomeUIStatus()) {
            String accessToken = JoypleSharedPreferenceManager.getAccessToken(sContext);
            String refreshToken = JoypleSharedPreferenceManager.getRefreshToken(sContext);
            // The stored pair is put into the session before the REFRESH_TOKEN request is built;
            // the request map itself carries only login_type and mcc.
            JoypleSession.restoreSessionByTokenInfo(accessToken, refreshToken);

            // authorize(AuthType, callback) uses joypleActivity, which is set above. This callback
            // acts only on TOKEN_REISSUED, by broadcasting SESSION_REISSUED_ACTION; every other
            // state reaches the app only through auth's wrapper.
            authorize(AuthType.REFRESH_TOKEN, new JoypleStatusCallback() {
                @Override
                public void callback(JoypleSession session, JoypleSession.State status,
                                     JoypleException exception) {
                    if (status == State.TOKEN_REISSUED) {
                        JoypleSession.notifySessionChanged(JoypleSession.SESSION_REISSUED_ACTION);
                        Logger.d("[Joyple]Tokens has been updated by refreshToken:%s", status);
                        Logger.d("[Joyple]accessToken:%s", getAccessToken());
                        Logger.d("[Joyple]refreshToken:%s", getRefreshToken());
                    }
                }
            });
        }
    }

    /**
     * The activity class is loaded by name and started for UI_LOGIN_REQUEST_CODE, with the view
     * type's int under login_view_type. If the class is absent, the exception is printed and no
     * callback fires.
     */
    private void startJoypleSimpleLoginActivity(final Activity activity, final LoginUIType loginviewType) {
        joypleActivity = activity;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Class<?> cls =
                            Class.forName("com.galvano.platform.account.ui.JoypleLoginActivity");
                    Intent intent = new Intent(activity, cls);
                    intent.putExtra(LOGIN_VIEWTYPE_PARAM_KEY, loginviewType.getLoginUIType());
                    activity.startActivityForResult(intent, JoypleActivityHelper.UI_LOGIN_REQUEST_CODE);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts a login with no login UI for one AuthType. loginViewType goes only to the third-party
     * clients: LOGIN_OLD in the legacy flow and NONE otherwise.
     */
    private void startJoypleNoGUI(final Activity activity, final AuthType authType) { //loginWithType
        joypleActivity = activity;

        LoginUIType loginViewType = LoginUIType.LOGIN_OLD;
        if (!isOldLogin) {
            loginViewType = LoginUIType.NONE;
        }

        // Guest: only a failure is relayed here, as ACCESS_FAILED; a success reaches the app
        // through auth's wrapper.
        if (authType.equals(AuthType.GUEST)) {
            authorize(authType, new JoypleStatusCallback() {
                @Override
                public void callback(JoypleSession session, State status, JoypleException exception) {
                    if (exception != null) {
                        externalStatusCallback.callback(session, State.ACCESS_FAILED, exception);
                    }

                }
            });
        } else if (authType.equals(AuthType.JOYPLE) || authType.equals(AuthType.NEST)) {
            // Uses the loginAccount field as the request parameters: the account of the last
            // loginWithType with a JOYPLE id and password.
            authorize(activity, loginAccount, new JoypleStatusCallback() {
                @Override
                public void callback(JoypleSession session, State status, JoypleException exception) {
                    if (exception != null) { //Session error 와 Exception error 분리(필요시??)
                        externalStatusCallback.callback(session, State.ACCESS_FAILED, exception);
                    }

                    externalStatusCallback.callback(session, status, exception);
                }
            });
        } else if (authType.equals(AuthType.FACEBOOK)) {
            // Each third-party branch takes the client for its type with the chosen view type and
            // starts that client's sign-in with AUTH_LOGIN_TYPE. A type matched by no branch, such
            // as JOIN, starts nothing.
            AuthClient authClientFacebook =
                    AuthClient.getInstance(AuthType.FACEBOOK.getLoginType(), loginViewType);
            authClientFacebook.thirdPartyLogin(activity, AUTH_LOGIN_TYPE, externalStatusCallback);
        } else if (authType.equals(AuthType.GOOGLE)) {
            AuthClient authClientGoogle =
                    AuthClient.getInstance(AuthType.GOOGLE.getLoginType(), loginViewType);
            authClientGoogle.thirdPartyLogin(activity, AUTH_LOGIN_TYPE, externalStatusCallback);
        } else if (authType.equals(AuthType.NAVER)) {
            AuthClient authClientNaver =
                    AuthClient.getInstance(AuthType.NAVER.getLoginType(), loginViewType);
            authClientNaver.thirdPartyLogin(activity, AUTH_LOGIN_TYPE, externalStatusCallback);
        } else if (authType.equals(AuthType.TWITTER)) {
            AuthClient authClientTwitter =
                    AuthClient.getInstance(AuthType.TWITTER.getLoginType(), loginViewType);
            authClientTwitter.thirdPartyLogin(activity, AUTH_LOGIN_TYPE, externalStatusCallback);
        } else if (authType.equals(AuthType.GOOGLE_PLAY)) {
            AuthClient authClientGPlayGuest =
                    AuthClient.getInstance(AuthType.GOOGLE_PLAY.getLoginType(), loginViewType);
            authClientGPlayGuest.thirdPartyLogin(activity, AUTH_LOGIN_TYPE, externalStatusCallback);
        }

    }

    /**
     * Same dispatch as the overload above, except that third-party clients are fetched without a
     * view type and accessToken is used only by the Facebook branch.
     */
    private void startJoypleNoGUI(final Activity activity, final AuthType authType,
                                  String accessToken) {
        joypleActivity = activity;

        if (authType.equals(AuthType.GUEST)) {
            authorize(authType, new JoypleStatusCallback() {
                @Override
                public void callback(JoypleSession session, State status, JoypleException exception) {
                    if (exception != null) {
                        externalStatusCallback.callback(session, State.ACCESS_FAILED, exception);
                    }
                }
            });
        } else if (authType.equals(AuthType.JOYPLE) || authType.equals(AuthType.NEST)) {
            authorize(activity, loginAccount, new JoypleStatusCallback() {
                @Override
                public void callback(JoypleSession session, State status, JoypleException exception) {
                    if (exception != null) {
                        externalStatusCallback.callback(session, State.ACCESS_FAILED, exception);
                    }
                    externalStatusCallback.callback(session, status, exception);
                }
            });
        } else if (authType.equals(AuthType.FACEBOOK)) {
            // The Facebook client is preset with the caller's token before its sign-in starts.
            AuthClientFacebook authClientFacebook = AuthClientFacebook.getInstance();
            authClientFacebook.SetFacebookTotken(accessToken);
            authClientFacebook.thirdPartyLogin(activity, AUTH_LOGIN_TYPE, externalStatusCallback);
        } else if (authType.equals(AuthType.GOOGLE)) {
            AuthClient authClientGoogle = AuthClient.getInstance(AuthType.GOOGLE.getLoginType());
            authClientGoogle.thirdPartyLogin(activity, AUTH_LOGIN_TYPE, externalStatusCallback);
        } else if (authType.equals(AuthType.NAVER)) {
            AuthClient authClientNaver = AuthClient.getInstance(AuthType.NAVER.getLoginType());
            authClientNaver.thirdPartyLogin(activity, AUTH_LOGIN_TYPE, externalStatusCallback);
        } else if (authType.equals(AuthType.TWITTER)) {
            AuthClient authClientTwitter = AuthClient.getInstance(AuthType.TWITTER.getLoginType());
            authClientTwitter.thirdPartyLogin(activity, AUTH_LOGIN_TYPE, externalStatusCallback);
        } else if (authType.equals(AuthType.GOOGLE_PLAY)) {
            AuthClient authClientGPlayGuest =
                    AuthClient.getInstance(AuthType.GOOGLE_PLAY.getLoginType());
            authClientGPlayGuest.thirdPartyLogin(activity, AUTH_LOGIN_TYPE, externalStatusCallback);
        }
    }

    /**
     * <p>
     * 3rdParty Token 을 서버로 전송해서 Account Server 내에 세션을 획득한다.<br/>
     * 1. 외부 연동이 되어있다면 Token 은 재발행한다.<br/>
     * 2. 최초 토큰 요청시에는 Account_ID 와 3rdParty OpenID 가 연결됨<br/><br/>
     *
     * @param authType             3rdParty AuthType
     * @param accessToken          3rdParty accessToken
     * @param tokenSecret          only using twitter
     * @param authorizationCallback Result Callback
     */
    void authorize(AuthType authType, String accessToken, String tokenSecret,
                   JoypleStatusCallback authorizationCallback) {
        // A null token is rejected only for FACEBOOK, GOOGLE, NAVER and TWITTER. Any other type
        // continues but gets no login_type below, so auth later throws "login_type parameter is
        // NULL."; GUEST passed to this overload ends that way.
        if (accessToken == null) {
            if (authType.equals(AuthType.FACEBOOK)) {
                throw new JoypleRuntimeException("Facebook accessToken is NULL.");
            } else if (authType.equals(AuthType.GOOGLE)) {
                throw new JoypleRuntimeException("Google accessToken is NULL.");
            } else if (authType.equals(AuthType.NAVER)) {
                throw new JoypleRuntimeException("Naver accessToken is NULL.");
            } else if (authType.equals(AuthType.TWITTER)) {
                throw new JoypleRuntimeException("Twitter accessToken is NULL.");
            }
        }

        // Token 파라미터 생성
        Map<String, Object> accountInfo = new HashMap<String, Object>();

        if (authType.equals(AuthType.FACEBOOK)) {
            accountInfo.put(LOGIN_TYPE_PARAM_KEY, AuthType.FACEBOOK.getLoginType());
        } else if (authType.equals(AuthType.GOOGLE)) {
            accountInfo.put(LOGIN_TYPE_PARAM_KEY, AuthType.GOOGLE.getLoginType());
        } else if (authType.equals(AuthType.NAVER)) {
            accountInfo.put(LOGIN_TYPE_PARAM_KEY, AuthType.NAVER.getLoginType());
        } else if (authType.equals(AuthType.TWITTER)) {
            accountInfo.put(LOGIN_TYPE_PARAM_KEY, AuthType.TWITTER.getLoginType());
            // Twitter alone also sends the token secret, under sns_key; for the other types
            // tokenSecret is ignored.
            accountInfo.put(LOGIN_SNS_KEY, tokenSecret);
        }
        // The token and the mobile country code are added for every type. The request then goes to
        // authorize with joypleActivity, so an earlier entry point must have set that field.
        accountInfo.put(LOGIN_SNS_ACCESS_TOKEN, accessToken);
        accountInfo.put(MCC_PARAM_KEY, DeviceUtilsManager.getInstance().getMcc());

        /*
         * 서버 토큰 요청 및 JoypleSession 관리
         *  SNS Access Token Only
         */
        authorize(joypleActivity, accountInfo, authorizationCallback);
    }

    /**
     * <p>
     * Guest 와 RefreshToken, APIRetry 를 수행한다.<br/>
     * AuthType 에 따라 동작이 달라진다.<br/><br/>
     *
     * @param authType
     * @param authorizationCallback the filed to get Token callback result object
     */
    public void authorize(AuthType authType, JoypleStatusCallback authorizationCallback) {
        // Accepts only the three types that need no credentials in the map, so login_type and mcc
        // make up the whole request. Any other type throws before anything is sent.
        if ((authType == AuthType.GUEST) || (authType == AuthType.REFRESH_TOKEN)
                || (authType == AuthType.RETRY_API)) {
            // Authorization 과정 시작.
            Map<String, Object> accountInfo = new HashMap<String, Object>();
            accountInfo.put(LOGIN_TYPE_PARAM_KEY, authType.getLoginType());
            accountInfo.put(MCC_PARAM_KEY, DeviceUtilsManager.getInstance().getMcc());

            authorize(joypleActivity, accountInfo, authorizationCallback);
        } else {
            throw new JoypleRuntimeException(
                    "authorize with AuthType must be status type: GUEST/REFRESH_TOKEN/RETRY_API");
        }
    }

    /**
     * <p>
     * Google play game 과 GUI 로그인 연동
     * </p>
     *
     * @param authType              Log-in Type
     * @param connectAccount        GPGS ID
     * @param authorizationCallback the filed to get token callback result object
     */
    public void authorize(AuthType authType, String connectAccount,
                          JoypleStatusCallback authorizationCallback) {
        // GOOGLE_PLAY only: the connect account goes under uid, next to login_type and mcc. Any
        // other type throws.
        if (authType == AuthType.GOOGLE_PLAY) {
            // Authorization 과정 시작.
            Map<String, Object> accountInfo = new HashMap<String, Object>();
            accountInfo.put(LOGIN_ID_PARAM_KEY, connectAccount);
            accountInfo.put(LOGIN_TYPE_PARAM_KEY, authType.getLoginType());
            accountInfo.put(MCC_PARAM_KEY, DeviceUtilsManager.getInstance().getMcc());

            authorize(joypleActivity, accountInfo, authorizationCallback);
        } else {
            throw new JoypleRuntimeException(
                    "authorize with AuthType must be status type: GOOGLE_PLAY");
        }
    }


    /**
     * <p>
     * 외부로 연결하기 위한 메인 AAA 의 엔트리
     * get token.
     * </p>
     *
     * @param activity              activity
     * @param accountInfo           the Map to get account info parameters
     * @param authorizationCallback the filed to get token callback result object
     */
    public void authorize(Activity activity, Map<String, Object> accountInfo,
                          JoypleStatusCallback authorizationCallback) {
        // Precondition on every path: externalStatusCallback must be set, even when a different
        // authorizationCallback is passed, because auth's wrapper reports end states to it.
        Logger.d("Autho Authorization!!!");
        if (externalStatusCallback == null) {
            throw new JoypleRuntimeException("Joyple externalStatusCallback is NULL.");
        }

        // Legacy flow: device utilities are initialized with the given activity and the request
        // starts at once.
        if (isOldLogin) {
            DeviceUtilsManager.getInstance().initialize(activity);
            auth(accountInfo, authorizationCallback);
        } else {
            // Other flow: READ_PHONE_STATE must be granted first, and auth runs only from the
            // permission callback, possibly after a system dialog.
            JoyplePermissionHelper.RequestPermission(activity,
                                                     Manifest.permission.READ_PHONE_STATE, new IPermissionCallback() {
                        @Override
                        public void callback(PermissionStatus result, RuntimePermissions[] permissions,
                                             JoyplePermissionException exception) {
                            if (result == PermissionStatus.USER_ALLOWED) {
                                // Initialized with joypleActivity rather than the activity
                                // parameter; the two are the same when an entry point set the
                                // field before calling.
                                DeviceUtilsManager.getInstance().initialize(joypleActivity);
                                Joyple.this.auth(accountInfo, authorizationCallback);
                            } else {
                                // On refusal no request is sent. The progress dialog is closed,
                                // and the outcome reaches only authorizationCallback, as
                                // ACCESS_FAILED, not the app's callback.
                                Joyple.getInstance().hideProgress();

                                JoypleException joypleException;
                                // USER_DENIED and PERMISSION_VIEW_CLOSE map to their own exception
                                // types; any other status that is not USER_ALLOWED is reported as
                                // PERMISSION_NOT_EXIST.
                                if (result == PermissionStatus.USER_DENIED) {
                                    joypleException = JoypleException
                                            .getJoypleExceptionTemplate(JoypleExceptionType.PERMISSION_USER_DENIED);
                                } else if (result == PermissionStatus.PERMISSION_VIEW_CLOSE) {
                                    joypleException = JoypleException
                                            .getJoypleExceptionTemplate(JoypleExceptionType.PERMISSION_VIEW_CLOSE);
                                } else {
                                    joypleException = JoypleException
                                            .getJoypleExceptionTemplate(JoypleExceptionType.PERMISSION_NOT_EXIST);
                                }

                                authorizationCallback.callback(JoypleSession.getActiveSession(),
                                                               State.ACCESS_FAILED, joypleException);
                            }

                            // The helper's shared permission callback, when set, receives every
                            // result, allowed or not, after the handling above.
                            if (JoyplePermissionHelper.mPermissionCallback != null) {
                                JoyplePermissionHelper.mPermissionCallback
                                        .callback(result, permissions, exception);
                            }
                        }
                    });
        }
    }


    /**
     * Final step of each authorize path: it parses login_type, wraps the callback and hands the
     * map to the AuthClient for that type.
     */
    private void auth(Map<String, Object> accountInfo,
                      JoypleStatusCallback authorizationCallback) {
        // The listener installed by initialize; it is passed to the client so that new tokens
        // restore the session.
        final TokenListener tokenListener = TokenManager.getInstance().getTokenListener();
        int parsedLoginType;
        try {
            // Accepts any value whose toString parses as an int, so Integer 3 and the text "3"
            // both work. A missing key (NullPointerException) or non-numeric text becomes a
            // JoypleRuntimeException.
            parsedLoginType = Integer.parseInt(accountInfo.get(LOGIN_TYPE_PARAM_KEY).toString());
        } catch (Exception e) {
            throw new JoypleRuntimeException("login_type parameter is NULL.");
        }
        final int loginType = parsedLoginType;

        JoypleStatusCallback wrappedCallback = new JoypleStatusCallback() {
            @Override
            public void callback(JoypleSession session, State status, JoypleException exception) {
                // The progress dialog is closed on these four end states; any other state leaves
                // it up.
                if (status.equals(State.OPEN) || status.equals(State.CLOSED)
                        || status.equals(State.ACCESS_FAILED)
                        || status.equals(State.TOKEN_REISSUED)) {
                    hideProgress();
                }
                // A session reaching OPEN records the already-logged-in flag in preferences.
                if (status.equals(State.OPEN)) {
                    setAlreadyLogin(true);
                }

                AuthType authType = AuthType.valueOf(loginType);
                // Calls the per-request callback unless it is null or is the app's callback
                // itself, which is notified further down. This keeps the app from getting the same
                // state twice.
                if ((authorizationCallback != null)
                        && authorizationCallback != externalStatusCallback) {
                    authorizationCallback.callback(session, status, exception);
                }

                // Errors for any type except JOYPLE and GUEST show a dialog on joypleActivity,
                // keyed by the API error code.
                if (exception != null && !authType.equals(AuthType.JOYPLE)
                        && !authType.equals(AuthType.GUEST)) {
                    JoypleAPIError responseError = exception.getAPIError();
                    AsyncErrorDialog asyncErrorLoginFailedDialog =
                            new AsyncErrorDialog(joypleActivity);
                    asyncErrorLoginFailedDialog.show(responseError.getErrorCode());
                }

                // An error is passed on to the app only when the type's isNotifyExternal() is true
                // or the type is FACEBOOK; otherwise it is only logged. A state without an
                // exception always takes the else branch.
                if ((exception != null)
                        && !(authType.isNotifyExternal() || authType.equals(AuthType.FACEBOOK))) {
                    Logger.d(
                            "[Joyple]%s type is couldn't not notify to external statusCallback in error state.",
                            authType.name());

                    Logger.d("[Joyple]exception::::: %s %s",
                             "" + exception.getAPIError().getErrorCode(),
                             exception.getAPIError().getErrorType());

                } else {
                    // GPGS 인증 성공시 CALLBACK
                    if (status.equals(State.OPEN) && JoypleGPGHelper.getInstance().hasGamesScope()
                            && !authType.equals(AuthType.GOOGLE)) {
                        // After an OPEN session for a type other than GOOGLE, a JoypleGPGHelper
                        // sign-in runs when the games scope is present. Its listener only logs, so
                        // its outcome changes nothing here.
                        JoypleGPGHelper.getInstance().signIn(joypleActivity,
                                                             new JoypleGPGHelper.JoypleGPGSignListener() {
                                                                 @Override
                                                                 public void onSignInResult(boolean isSuccess,
                                                                                            JoypleException exception) {
                                                                     if (isSuccess) {
                                                                         Logger.d("[Joyple]PGS SignIn - true!!!");
                                                                     } else {
                                                                         Logger.d("[Joyple]PGS SignIn - false!!!");
                                                                     }
                                                                 }

                                                                 @Override
                                                                 public void onSignOutResult(boolean isSuccess,
                                                                                             JoypleException exception) {
                                                                     // nothing
                                                                 }
                                                             });
                    }

                    // 회원가입 UIType = LOGIN_UI 일때 externalStatusCallback 호출하지 않고
                    if (AuthClient.getInstance(loginType).getLoginViewType()
                            .equals(LoginUIType.LOGIN_OLD) || !authType.equals(AuthType.JOIN)) {
                        // The app's callback is skipped in one case only: a JOIN request whose
                        // JOIN client view type is not LOGIN_OLD. For example, JOIN with LOGIN_UI
                        // skips it, while JOIN with LOGIN_OLD, or GUEST with any view type, calls
                        // it.
                        externalStatusCallback.callback(session, status, exception);
                    }
                }
            }
        };

        // The wrapper is set on the client before authorize, so no result can arrive unwrapped.
        // The client is also kept in authClient for logout and withdraw.
        authClient = AuthClient.getInstance(loginType);
        authClient.setStatusCallback(wrappedCallback);
        authClient.authorize(sContext, accountInfo, tokenListener);
        Logger.i("[Joyple]authorize() = %s", AuthType.valueOf(loginType));
    }

    /**
     * <p>
     * 회원가입
     * get token
     * </p>
     *
     * @param activity
     * @param statusCallback the filed to get token callback result object
     * @param email          the join e-mail
     * @param pw             the join pw
     */
    public void join(Activity activity, JoypleStatusCallback statusCallback, String email,
                     String pw) {

        // Sign-up replaces the app's callback, so later states of any flow go to statusCallback.
        joypleActivity = activity;
        externalStatusCallback = statusCallback;

        // 회원가입 파라미터 생성
        Map<String, Object> accountInfo = new HashMap<String, Object>();
        accountInfo.put(LOGIN_TYPE_PARAM_KEY, AuthType.JOIN.getLoginType());
        accountInfo.put(MCC_PARAM_KEY, DeviceUtilsManager.getInstance().getMcc());
        accountInfo.put(JOIN_EMAIL_PARAM_KEY, email);
        accountInfo.put(PW_PARAM_KEY, pw);
        // The sign-up map holds the JOIN type, mcc, email, password and device collect state 1.
        accountInfo.put(JOIN_DEVICE_COLLECT_STATE, 1);

        // Marks the general agreement as accepted before the request by writing the preference
        // directly. The privacy-move flag is left as it was, unlike with setAllowedEULA.
        JoypleSharedPreferenceManager.setAgreementStatus(getContext(), true);
        /*
         * 신규 계정 생성 및 JoypleSession 관리
         */
        authorize(activity, accountInfo, new JoypleStatusCallback() {
            // Only failures are relayed here, as ACCESS_FAILED. Success goes through auth's
            // wrapper, subject to its JOIN view-type rule.
            @Override
            public void callback(JoypleSession session, State status, JoypleException exception) {
                if (exception != null) { //Session error 와 Exception error 분리(필요시??)
                    externalStatusCallback.callback(session, State.ACCESS_FAILED, exception);
                }
            }
        });

    }

    /**
     * <p>
     * Joyple Profile Activity Open
     * </p>
     *
     * @param activity           the Activity
     * @param joypleProfileViewType the view type
     */
    public void showProfile(Activity activity, JoypleProfileViewType joypleProfileViewType) {
        // The bundle carries the view type's name under VIEW_TYPE. A null or unlisted type leaves
        // the bundle empty, so Application.main gets no view type.
        final String VIEW_TYPE_KEY = "VIEW_TYPE";

        Bundle bundle = new Bundle();
        if (JoypleProfileViewType.JoypleProfileEULA.equals(joypleProfileViewType)) {
            bundle.putString(VIEW_TYPE_KEY, JoypleProfileViewType.JoypleProfileEULA.name());
        } else if (JoypleProfileViewType.JoypleProfileManageAccount.equals(joypleProfileViewType)) {
            bundle.putString(VIEW_TYPE_KEY, JoypleProfileViewType.JoypleProfileManageAccount.name());
        } else if (JoypleProfileViewType.JoypleProfileSettings.equals(joypleProfileViewType)) {
            bundle.putString(VIEW_TYPE_KEY, JoypleProfileViewType.JoypleProfileSettings.name());
        } else if (JoypleProfileViewType.JoypleProfileSupportCenter.equals(joypleProfileViewType)) {
            bundle.putString(VIEW_TYPE_KEY, JoypleProfileViewType.JoypleProfileSupportCenter.name());
        } else if (JoypleProfileViewType.JoypleProfileAdGames.equals(joypleProfileViewType)) {
            bundle.putString(VIEW_TYPE_KEY, JoypleProfileViewType.JoypleProfileAdGames.name());
        } else if (JoypleProfileViewType.JoypleProfileUserInfo.equals(joypleProfileViewType)) {
            bundle.putString(VIEW_TYPE_KEY, JoypleProfileViewType.JoypleProfileUserInfo.name());
        }

        Application.main(activity, bundle);
    }

    /**
     * <p>
     * Joyple EULA Activity Open
     * </p>
     *
     * @param activity the Activity
     */
    public void showEULA(Activity activity) {
        // Same as showProfile with the EULA view type.
        final String VIEW_TYPE_KEY = "VIEW_TYPE";

        Bundle bundle = new Bundle();
        bundle.putString(VIEW_TYPE_KEY, JoypleProfileViewType.JoypleProfileEULA.name());

        Application.main(activity, bundle);
    }

    /**
     * <p>
     * Joyple EULA Except KOREAN
     * </p>
     */
    public void showAgreements() {
        // Outside the Korean service locale, both agreement flags are stored as accepted; in Korea
        // the stored values stay as they are.
        if (!DeviceUtilsManager.getInstance().isServiceLocaleKorea()) {
            setAllowedEULA(true);
        }
    }

    /**
     * <p>
     * 조이플 동의화면 view
     * </p>
     *
     * @param activity      the Activity
     * @param viewEventListener {@link GalvanoViewEventListener}
     */
    public void showClickWrap(Activity activity, GalvanoViewEventListener viewEventListener) {
        // Shorthand that always passes isExecuteActivity = true and drops the result.
        showClickWrap(activity, true, viewEventListener);
    }

    /**
     * Returns true only when the agreement overlay was added. Outside Korea both flags become
     * true: with isExecuteActivity true the listener gets SUCCESS_AGREEMENT at once and false is
     * returned, and with false the overlay is shown anyway. A null activity returns false without
     * calling the listener.
     */
    public boolean showClickWrap(Activity activity, boolean isExecuteActivity,
                                 GalvanoViewEventListener viewEventListener) {
        boolean result = false;
        if (activity != null) {
            if (!DeviceUtilsManager.getInstance().isServiceLocaleKorea()) {//한국어 아닌 기종
                setAllowedEULA(true);
            }

            if (isAllowedEULA() && isExecuteActivity) {
                if (isAllowedPrivacyMove()) {
                    viewEventListener.onReceiveEvent(GalvanoViewEventListener.GalvanoViewEvent.SUCCESS_AGREEMENT);
                } else {
                    showClickWrapView(activity, viewEventListener);
                    result = true;
                }

            } else {
                showClickWrapView(activity, viewEventListener);
                result = true;
            }
        }

        return result;
    }

    /**
     * <p>
     * 조이플 동의화면 view 닫기
     * </p>
     */
    public void hideJoypleStart() {
        // Removes whichever agreement and quick-login overlays are flagged visible.
        hideJoypleStartView();
    }

    /**
     * Looks up the ad id in the background and reports whether the stored hash or tracking state
     * changed. A first hash or a new hash stores both values and gives YES; an unchanged hash
     * compares the 0/1 state with the stored one and gives YES only on a change. Example: same
     * hash, stored state 1, now limited (0), gives YES and stores 0.
     */
    public void isUpdatedAdvertisingId(final GalvanoAsyncResultListener resultListener) {
        Log.d(TAG, "isUpdatedAdvertisingId start");
        GoogleAdvertisingInfoAsyncTask googleAdvertisingInfoAsyncTask =
                new GoogleAdvertisingInfoAsyncTask(getContext());
        googleAdvertisingInfoAsyncTask.setGalvanoAsyncResultListener(new GalvanoAsyncResultListener() {
            @Override
            public void onReceiveEvent(GalvanoAsyncResultEvent event) {
                // 결과처리
                if (event.equals(GalvanoAsyncResultEvent.RESULT_SUCCEEE)) {
                    if (advertisingInfo != null) {
                        adid = advertisingInfo.getId();
                        isLimitAdvertisingTrackingEnabled = advertisingInfo.isLimitAdTrackingEnabled();
                        // Inverted from the limit flag: limited tracking gives 0 and allowed
                        // tracking gives 1.
                        advertisingTrackingEnabled = isLimitAdvertisingTrackingEnabled ? 0 : 1;
                        Log.d(TAG, "isUpdatedAdvertisingId adid:::" + adid);
                        Log.d(TAG, "isUpdatedAdvertisingId  isLimitAdTrackingEnabled:::"
                                + isLimitAdvertisingTrackingEnabled);
                        final String preference_adid =
                                JoypleSharedPreferenceManager.getHashAdvertisingId(getContext());
                        Log.d(TAG, "isUpdatedAdvertisingId  preference_adid:::" + preference_adid);
                        if (!ObjectUtils.isEmpty(adid)) {
                            // Preferences hold only the SHA-256 hash of the id, and comparisons
                            // are made on the hash.
                            String hashAdid = CodecUtils.sha256hash(adid);
                            Log.d(TAG, "isUpdatedAdvertisingId  hashAdid:::" + hashAdid);
                            if (!ObjectUtils.isEmpty(hashAdid)) {
                                if (ObjectUtils.isEmpty(preference_adid)) {
                                    JoypleSharedPreferenceManager
                                            .setHashAdvertisingId(getContext(), hashAdid);
                                    JoypleSharedPreferenceManager
                                            .setCollectAdvertisingIdState(getContext(),
                                                                          advertisingTrackingEnabled);
                                    isUpdatedAdvertisingInfo = true;
                                } else {
                                    if (!preference_adid.equals(hashAdid)) {
                                        JoypleSharedPreferenceManager
                                                .setHashAdvertisingId(getContext(), hashAdid);
                                        JoypleSharedPreferenceManager
                                                .setCollectAdvertisingIdState(getContext(),
                                                                              advertisingTrackingEnabled);
                                        isUpdatedAdvertisingInfo = true;
                                    } else {
                                        final int preferenceAdvertisingTrackingEnabled =
                                                JoypleSharedPreferenceManager
                                                        .getCollectAdvertisingIdState(getContext());
                                        Log.d(TAG,
                                              "isUpdatedAdvertisingId  advertisingTrackingEnabled:::"
                                                      + advertisingTrackingEnabled);
                                        Log.d(TAG,
                                              "isUpdatedAdvertisingId  preferenceAdvertisingTrackingEnabled:::"
                                                      + preferenceAdvertisingTrackingEnabled);
                                        if (advertisingTrackingEnabled
                                                != preferenceAdvertisingTrackingEnabled) {
                                            JoypleSharedPreferenceManager
                                                    .setCollectAdvertisingIdState(getContext(),
                                                                                  advertisingTrackingEnabled);
                                            isUpdatedAdvertisingInfo = true;
                                        } else {
                                            isUpdatedAdvertisingInfo = false;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // If the id is empty, isUpdatedAdvertisingInfo keeps the value from the
                    // previous call.
                    if (isUpdatedAdvertisingInfo == true) {
                        resultListener.onReceiveEvent(
                                GalvanoAsyncResultEvent.UPDATED_ADVERTISING_INFO_YES);
                    } else {
                        resultListener.onReceiveEvent(
                                GalvanoAsyncResultEvent.UPDATED_ADVERTISING_INFO_NO);
                    }
                } else {
                    // A failed lookup is handed on as RESULT_FAIL.
                    resultListener.onReceiveEvent(event);
                }
            }
        });
        // execute() starts the task; the listener above runs when the task reports back.
        googleAdvertisingInfoAsyncTask.execute();
    }

    /**
     * Sends the encrypted user key, device id and ad id together with the tracking state. Nothing
     * happens without a local user, or when the user key, client secret or device id is empty.
     */
    public void collectAdvertisingId() {
        JoypleUser localUser = Profile.getLocalUser();
        if (localUser != null) {
            final String userkey = localUser.getUserKey();
            final String udid = DeviceUtilsManager.getInstance().getDeviceId();
            final String clientSecKey = Galvano.getClientSecret();
            if (!ObjectUtils.isEmpty(userkey) && !ObjectUtils.isEmpty(clientSecKey)
                    && !ObjectUtils.isEmpty(udid)) {
                // When the key or the cipher type is missing, the key is fetched first and the
                // collection runs again from that callback.
                if (ObjectUtils.isEmpty(CryptUtil.encryptType)
                        || ObjectUtils.isEmpty(CryptUtil.gKey)) {
                    Galvano.requestKeyInfo(Galvano.getClientSecret(), new GalvanoEventReceiver() {
                        @Override
                        public void onSuccessEvent(GalvanoEvent event, JSONObject data) {
                            if (!ObjectUtils.isEmpty(CryptUtil.encryptType) && !ObjectUtils.isEmpty(CryptUtil.gKey)) {
                                collectAdvertisingId();
                            }
                        }

                        @Override
                        public void onFailedEvent(GalvanoEvent event, int code, String message) {
                        }
                    });
                    // Returns now; the retry in the callback above repeats every check and the
                    // post.
                    return;
                } else {
                    try {
                        // All three values use the same key and cipher type from CryptUtil. A
                        // failure is printed, and the post below still requires all three
                        // ciphertext fields to be non-empty.
                        enc_userkey = CryptUtil.aes_encrypt(userkey, CryptUtil.gKey, CryptUtil.encryptType);
                        enc_udid = CryptUtil.aes_encrypt(udid, CryptUtil.gKey, CryptUtil.encryptType);
                        if (!ObjectUtils.isEmpty(adid)) {
                            enc_adid = CryptUtil.aes_encrypt(adid, CryptUtil.gKey, CryptUtil.encryptType);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The ad id exists only after isUpdatedAdvertisingId has stored one, so that
                // lookup must have succeeded before anything is posted.
                if (!ObjectUtils.isEmpty(enc_userkey) && !ObjectUtils.isEmpty(enc_udid)
                        && !ObjectUtils.isEmpty(enc_adid)) {
                    JoypleAppRequest appRequest = new JoypleAppRequest(GalvanoAccounts.ADVERTISINGID_COLLECT_URI);
                    appRequest.addParameter("c", clientSecKey);
                    appRequest.addParameter("userkey", enc_userkey);
                    appRequest.addParameter("udid", enc_udid);
                    appRequest.addParameter("adid", enc_adid);
                    // adid_state is the 0/1 value from isUpdatedAdvertisingId; the int field holds
                    // 0 until that runs.
                    appRequest.addParameter("adid_state", advertisingTrackingEnabled);
                    // The outcome is only logged; callers get no result.
                    appRequest.post(new JoypleAppResponse() {
                        @Override
                        public void onComplete(JSONObject result, Response response) throws JSONException {
                            Logger.i("[Joyple], collectAdvertisingId onComplete called");
                        }

                        @Override
                        public void onError(Response response) {
                            int errorCode = response.getAPIError().getErrorCode();
                            String errorType = response.getAPIError().getErrorType();
                            Logger.i("[Joyple], collectAdvertisingId, errorCode:%d, errorMessage:%s",
                                     errorCode, errorType);
                        }
                    });
                }
            }
        }
    }

    /**
     * Encrypts the selected and verified user keys into the enc_ fields and reports
     * KEY_INFO_SUCCESS. An empty key, a failed key fetch or an encryption error reports
     * KEY_INFO_FAILED with code -500.
     */
    private void checkUsableRequestMergeAccount(final String selected_userkey,
            final GalvanoEventReceiver eventReceiver) {
        if (ObjectUtils.isEmpty(selected_userkey) || ObjectUtils.isEmpty(verified_userkey)) {
            eventReceiver.onFailedEvent(GalvanoEvent.KEY_INFO_FAILED, -500, null);
            return;
        }

        if (ObjectUtils.isEmpty(CryptUtil.encryptType) || ObjectUtils.isEmpty(CryptUtil.gKey)) {
            // Without key material, the key info is fetched first and encryption runs in its
            // success callback.
            Galvano.requestKeyInfo(Galvano.getClientSecret(), new GalvanoEventReceiver() {
                @Override
                public void onSuccessEvent(GalvanoEvent event, JSONObject data) {
                    try {
                        enc_selecteduserkey = CryptUtil.aes_encrypt(selected_userkey, CryptUtil.gKey,
                                                                    CryptUtil.encryptType);
                        enc_verifieduserkey = CryptUtil.aes_encrypt(verified_userkey, CryptUtil.gKey,
                                                                    CryptUtil.encryptType);
                        eventReceiver.onSuccessEvent(GalvanoEvent.KEY_INFO_SUCCESS, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        eventReceiver.onFailedEvent(GalvanoEvent.KEY_INFO_FAILED, -500, null);
                    }
                }

                @Override
                public void onFailedEvent(GalvanoEvent event, int code, String message) {
                    eventReceiver.onFailedEvent(GalvanoEvent.KEY_INFO_FAILED, -500, null);
                }
            });
        } else {
            try {
                enc_selecteduserkey =
                        CryptUtil.aes_encrypt(selected_userkey, CryptUtil.gKey, CryptUtil.encryptType);
                enc_verifieduserkey =
                        CryptUtil.aes_encrypt(verified_userkey, CryptUtil.gKey, CryptUtil.encryptType);
                eventReceiver.onSuccessEvent(GalvanoEvent.KEY_INFO_SUCCESS, null);
            } catch (Exception e) {
                e.printStackTrace();
                eventReceiver.onFailedEvent(GalvanoEvent.KEY_INFO_FAILED, -500, null);
            }
        }
    }

    /**
     * A merge needs, in order: a token-taking linkServiceWithAuthType call (which sets
     * mergeAccountType), a successful requestVerityAccount (which sets verified_userkey), and then
     * this call with the chosen key.
     */
    public void requestMergeAccount(final String selected_userkey,
                                    final GalvanoEventReceiver eventReceiver) {
        checkUsableRequestMergeAccount(selected_userkey, new GalvanoEventReceiver() {
            @Override
            public void onSuccessEvent(GalvanoEvent event, JSONObject data) {
                // Only KEY_INFO_SUCCESS is sent by the check above. The server JSON is handed on
                // as MERGE_ACCOUNT_SUCCESS.
                if (event.equals(GalvanoEvent.KEY_INFO_SUCCESS)) {
                    JoypleAppRequest appRequest = new JoypleAppRequest(GalvanoAccounts.MERGE_ACCOUNT_URI);
                    // login_type here is mergeAccountType from the last token-taking link call,
                    // not a parameter of this method.
                    appRequest.addParameter("login_type", mergeAccountType);
                    appRequest.addParameter("selected_userkey", enc_selecteduserkey);
                    appRequest.addParameter("verified_userkey", enc_verifieduserkey);

                    appRequest.post(new JoypleAppResponse() {
                        @Override
                        public void onComplete(JSONObject result, Response response) throws JSONException {
                            Logger.i("[Joyple], requestMergeAccount onComplete called");
                            eventReceiver.onSuccessEvent(GalvanoEvent.MERGE_ACCOUNT_SUCCESS, result);
                        }

                        @Override
                        public void onError(Response response) {
                            int errorCode = response.getAPIError().getErrorCode();
                            String errorType = response.getAPIError().getErrorType();
                            Logger.i("[Joyple], requestMergeAccount, errorCode:%d, errorMessage:%s",
                                     errorCode, errorType);
                            eventReceiver.onFailedEvent(GalvanoEvent.MERGE_ACCOUNT_FAILED, errorCode,
                                                        errorType);
                        }
                    });
                }
            }

            @Override
            public void onFailedEvent(GalvanoEvent event, int code, String message) {
                // Key-step failures arrive with code -500 and a null message and are passed on as
                // MERGE_ACCOUNT_FAILED.
                eventReceiver.onFailedEvent(GalvanoEvent.MERGE_ACCOUNT_FAILED, code, message);
            }
        });
    }

    /**
     * Asks the server which account the given credentials belong to. uid and pw are sent only for
     * the JOYPLE login type.
     */
    public void requestVerityAccount(final AuthType authType, final String joyple_userId,
                                     String joyple_pw, final GalvanoEventReceiver eventReceiver) {
        JoypleAppRequest appRequest = new JoypleAppRequest(GalvanoAccounts.VERIFY_ACCOUNT_SEARCH_URI);
        int loginType = authType.getLoginType();
        appRequest.addParameter("login_type", loginType);

        if (loginType == AuthType.JOYPLE.getLoginType()) {
            appRequest.addParameter("uid", joyple_userId);
            appRequest.addParameter("pw", joyple_pw);
        }

        if (loginType == AuthType.TWITTER.getLoginType()) {
            appRequest.addParameter("sns_key", "");
        }

        // sns_access_token is added when the login type is TWITTER, or when mergeAccountType is
        // FACEBOOK or GOOGLE. A null token is replaced with an empty string, and the static field
        // keeps that replacement.
        if (loginType == AuthType.TWITTER.getLoginType()
                || mergeAccountType == AuthType.FACEBOOK.getLoginType()
                || mergeAccountType == AuthType.GOOGLE.getLoginType()) {
            if (merge3rdPartyAccessToken == null) {
                merge3rdPartyAccessToken = "";
            }
            appRequest.addParameter("sns_access_token", merge3rdPartyAccessToken);
        }

        appRequest.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject result, Response response) throws JSONException {
                Logger.i("[Joyple], requestVerityAccount onComplete called");
                // optString gives an empty string when userkey is absent, and that empty value
                // then makes checkUsableRequestMergeAccount fail with -500.
                String userkey = result.optString("userkey");
                String accountId = result.optString("account_id");
                Logger.d("[Joyple] requestVerityAccount userkey, accountId == " + userkey + "::::" + accountId);
                verified_userkey = userkey;
                eventReceiver.onSuccessEvent(GalvanoEvent.VERIFY_SEARCH_ACCOUNT_SUCCESS, result);
            }

            @Override
            public void onError(Response response) {
                int errorCode = response.getAPIError().getErrorCode();
                String errorType = response.getAPIError().getErrorType();
                Logger.i("[Joyple], requestVerityAccount onError, errorCode:%d, errorType:%s",
                         errorCode, errorType);
                eventReceiver.onFailedEvent(GalvanoEvent.VERIFY_SEARCH_ACCOUNT_FAILED, errorCode,
                                            errorType);
            }
        });

    }

    /**
     * Does nothing for a null activity.
     */
    private void showQuickLogin(Activity activity, GalvanoViewEventListener viewEventListener) {
        if (activity != null) {
            showQuickLoginView(activity, viewEventListener);
        }
    }

    /**
     * Adds a full-screen quick-login view on top of the activity's content and records it in both
     * view references.
     */
    private void showQuickLogin(final Activity activity, final JoypleStatusCallback externalStatusCallback) {
        if (activity != null) {
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
            galvanoQuickLoginView = new GalvanoQuickLoginView(activity);
            activity.addContentView(galvanoQuickLoginView, layoutParams);
            setQuickLoginView(galvanoQuickLoginView);
            isQuickLoginVisible = true;

            galvanoQuickLoginView.setOnGalvanoViewEvent(new GalvanoViewEventListener() {
                @Override
                public void onReceiveEvent(GalvanoViewEventListener.GalvanoViewEvent event) {
                    if (event.equals(GalvanoViewEventListener.GalvanoViewEvent.QUICK_LOGIN)) {
                        // QUICK_LOGIN needs a non-null callback; this is the parameter that
                        // shadows the field of the same name. When the market is GOOGLE_BETA it
                        // signs in with GOOGLE, otherwise as GUEST. ACCOUNT_LOGIN opens the legacy
                        // login activity.
                        if (externalStatusCallback != null) {
                            showProgress(activity);
                            if (Galvano.getMarket() == GameInfoManager.Market.GOOGLE_BETA) {
                                //베타 버전일때는 GOOGLE 로그인으로
                                loginWithType(activity, AuthType.GOOGLE, externalStatusCallback);
                            } else {
                                loginWithType(activity, AuthType.GUEST, externalStatusCallback);
                            }
                        }
                    } else if (event.equals(GalvanoViewEventListener.GalvanoViewEvent.ACCOUNT_LOGIN)) {
                        startJoypleSimpleLoginActivity(activity, LoginUIType.LOGIN_OLD);
                    }
                }
            });
        }
    }

    private void setQuickLoginView(GalvanoQuickLoginView quickLoginView) {
        mGalvanoQuickLoginView = quickLoginView;
    }

    public GalvanoQuickLoginView getQuickLoginView() {
        return mGalvanoQuickLoginView;
    }

    /**
     * Only hides the view: it stays attached and isQuickLoginVisible is unchanged, so
     * hideJoypleStartView can still detach it later.
     */
    public void setHideQuickLoginView(GalvanoQuickLoginView quickLoginView) {
        quickLoginView.setVisibility(View.GONE);
    }

    /**
     * A null context is ignored, and a new dialog is built only when none is showing, so repeated
     * calls do not stack dialogs. setCancelable(false) keeps the back key from closing it.
     */
    public void showProgress(Context context) {
        if (context == null) {
            return;
        }
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setCancelable(false);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mProgressDialog.show();
            // Set after show(), because ProgressDialog builds its default layout in onCreate
            // during the first show, which would replace a layout set earlier.
            mProgressDialog.setContentView(JR.layout("custom_progress"));

        }
    }

    /**
     * Exceptions from isShowing or dismiss are caught and dropped, so a call made after the
     * dialog's window is gone does not throw. The reference is kept.
     */
    public void hideProgress() {
        if (mProgressDialog != null) {
            try {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
    }

    //===============================================================================================
    // login operate with no parameter
    //===============================================================================================

    /**
     * <p>
     * 툭정한 login type없이 login activity 에서 로그인 시작.<br/>
     * 최종 token 을 획득할 수 있음 {@link TokenListener} {@link Joyple#setTokenListener(TokenListener)}.<br/><br/>
     *
     * @param activity   the device Activity
     * @param externalStatusCallback the session external status activity
     */
    public void login(final Activity activity, JoypleStatusCallback externalStatusCallback) {
        // Records the callback and activity and clears the third-party pause flag before choosing
        // a path.
        this.externalStatusCallback = externalStatusCallback;
        joypleActivity = activity;
        set3rdPartyPause(false);

        if (!isOldLogin) {
            // Other flow: handled by the private loginWithType with GOOGLE, view type NONE and no
            // token.
            loginWithType(activity, AuthType.GOOGLE, LoginUIType.NONE, "", externalStatusCallback);
        } else if (hasPreferencesToken()) {
            // With stored tokens, a refresh runs directly only when both the push-marketing and
            // privacy-move agreements are stored.
            if (JoypleSharedPreferenceManager.getAgreementPushMarketing(getContext())
                    && JoypleSharedPreferenceManager.getAgreementPrivacyMove(getContext())) {
                requestTokenRefresh(activity);
            } else if (!JoypleSharedPreferenceManager.getAgreementPushMarketing(getContext())
                    || !JoypleSharedPreferenceManager
                    .getAgreementPrivacyMove(getContext())) { //두개의 값 중에서 하나만 있는 경우는 clickwrap 을 보여주어야 한다.
                // The else-if test is the negation of the one above, so every other stored-token
                // case lands here. Clearing both flags makes showClickWrap show the overlay.
                // Outside Korea, showClickWrap sets the flags back and reports SUCCESS_AGREEMENT
                // at once, so the refresh starts with no UI.
                setAllowedEULA(false);

                showClickWrap(activity, new GalvanoViewEventListener() {
                    @Override
                    public void onReceiveEvent(GalvanoViewEvent event) {
                        if (event.equals(GalvanoViewEvent.SUCCESS_AGREEMENT)) {
                            requestTokenRefresh(activity);
                        }
                    }
                });
            }
        } else {
            // No stored tokens: in GUI mode, the agreement overlay comes first unless both flags
            // are set, and the quick-login overlay follows.
            isAutoLogin = false;
            if (!isNOGUI) {
                if (isAllowedEULA()) {
                    if (isAllowedPrivacyMove()) {
                        showQuickLogin(activity, new GalvanoViewEventListener() {
                            @Override
                            public void onReceiveEvent(GalvanoViewEvent event) {
                                if (event.equals(GalvanoViewEvent.QUICK_LOGIN)) {
                                    showProgress(activity);
                                    if (Galvano.getMarket() == GameInfoManager.Market.GOOGLE_BETA) {
                                        //베타 버전일때는 GOOGLE 로그인으로
                                        loginWithType(activity, AuthType.GOOGLE, externalStatusCallback);
                                    } else {
                                        loginWithType(activity, AuthType.GUEST, externalStatusCallback);
                                    }
                                } else if (event.equals(GalvanoViewEvent.ACCOUNT_LOGIN)) {
                                    startJoypleSimpleLoginActivity(activity, LoginUIType.LOGIN_OLD);
                                }
                            }
                        });
                    } else {
                        showClickWrap(activity, new GalvanoViewEventListener() {
                            @Override
                            public void onReceiveEvent(GalvanoViewEvent event) {
                                if (event.equals(GalvanoViewEvent.SUCCESS_AGREEMENT)) {
                                    showQuickLogin(activity, new GalvanoViewEventListener() {
                                        @Override
                                        public void onReceiveEvent(GalvanoViewEvent event) {
                                            if (event.equals(GalvanoViewEvent.QUICK_LOGIN)) {
                                                showProgress(activity);
                                                if (Galvano.getMarket() == GameInfoManager.Market.GOOGLE_BETA) {
                                                    //베타 버전일때는 GOOGLE 로그인으로
                                                    loginWithType(activity, AuthType.GOOGLE,
                                                                  externalStatusCallback);
                                                } else {
                                                    loginWithType(activity, AuthType.GUEST,
                                                                  externalStatusCallback);
                                                }
                                            } else if (event.equals(GalvanoViewEvent.ACCOUNT_LOGIN)) {
                                                startJoypleSimpleLoginActivity(activity,
                                                                               LoginUIType.LOGIN_OLD);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                } else {
                    showClickWrap(activity, new GalvanoViewEventListener() {
                        @Override
                        public void onReceiveEvent(GalvanoViewEvent event) {
                            if (event.equals(GalvanoViewEvent.SUCCESS_AGREEMENT)) {
                                showQuickLogin(activity, new GalvanoViewEventListener() {
                                    @Override
                                    public void onReceiveEvent(GalvanoViewEvent event) {
                                        if (event.equals(GalvanoViewEvent.QUICK_LOGIN)) {
                                            showProgress(activity);
                                            if (Galvano.getMarket() == GameInfoManager.Market.GOOGLE_BETA) {
                                                //베타 버전일때는 GOOGLE 로그인으로
                                                loginWithType(activity, AuthType.GOOGLE,
                                                              externalStatusCallback);
                                            } else {
                                                loginWithType(activity, AuthType.GUEST,
                                                              externalStatusCallback);
                                            }
                                        } else if (event.equals(GalvanoViewEvent.ACCOUNT_LOGIN)) {
                                            startJoypleSimpleLoginActivity(activity,
                                                                           LoginUIType.LOGIN_OLD);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * <p>
     * 툭정한 login type 으로 로그인 시작.<br/><br/>
     *
     * @param activity   the device activity
     * @param authType               the AuthType In Enum Constants
     * @param externalStatusCallback the session External Status activity
     */
    public void loginWithType(Activity activity, AuthType authType,
                              JoypleStatusCallback externalStatusCallback) {

        // Same stored-token and agreement checks as login(). Without tokens in the legacy flow,
        // the login starts with no UI for authType. joypleActivity is set by whichever path is
        // taken, not here.
        this.externalStatusCallback = externalStatusCallback;

        if (!isOldLogin) {
            loginWithType(activity, authType, LoginUIType.NONE, "", externalStatusCallback);
        } else if (hasPreferencesToken()) {
            if (JoypleSharedPreferenceManager.getAgreementPushMarketing(getContext())
                    && JoypleSharedPreferenceManager.getAgreementPrivacyMove(getContext())) {
                requestTokenRefresh(activity);
            } else if (!JoypleSharedPreferenceManager.getAgreementPushMarketing(getContext())
                    || !JoypleSharedPreferenceManager
                    .getAgreementPrivacyMove(getContext())) { //두개의 값 중에서 하나만 있는 경우는 clickwrap 을 보여주어야 한다.
                setAllowedEULA(false);

                showClickWrap(activity, new GalvanoViewEventListener() {
                    @Override
                    public void onReceiveEvent(GalvanoViewEvent event) {
                        if (event.equals(GalvanoViewEvent.SUCCESS_AGREEMENT)) {
                            requestTokenRefresh(activity);
                        }
                    }
                });
            }
        } else {
            // 로그인 UI 없이 token 요청, 주의 : LOGIN_UI... 만 사용한다.
            startJoypleNoGUI(activity, authType);
        }
    }

    /**
     * <p>
     * 툭정한 login type 으로 로그인 시작.<br/><br/>
     *
     * @param activity   the device activity
     * @param authType               the AuthType In Enum Constants
     * @param joyple_id              the JOYPLE ID
     * @param joyple_pw              the JOYPLE PW
     * @param externalStatusCallback the session External Status activity
     */
    public void loginWithType(Activity activity, final AuthType authType, String joyple_id,
                              String joyple_pw, final JoypleStatusCallback externalStatusCallback) {

        // Only JOYPLE and JOIN do anything beyond storing the activity and callback.
        joypleActivity = activity;
        this.externalStatusCallback = externalStatusCallback;

        if ((authType == AuthType.JOYPLE) || (authType == AuthType.JOIN)) {
            //조이플 로그인
            Map<String, Object> accountInfo = new HashMap<String, Object>();
            accountInfo.put(LOGIN_TYPE_PARAM_KEY, authType.getLoginType());
            accountInfo.put(PW_PARAM_KEY, joyple_pw);
            accountInfo.put(MCC_PARAM_KEY, DeviceUtilsManager.getInstance().getMcc());
            // JOYPLE puts joyple_id under uid and JOIN puts it under email; both send the
            // password, mcc and collect state 1.
            accountInfo.put(JOIN_DEVICE_COLLECT_STATE, 1);

            if (authType == AuthType.JOYPLE) {
                accountInfo.put(LOGIN_ID_PARAM_KEY, joyple_id);
                // Kept for loginWithType(activity, JOYPLE, callback) without stored tokens.
                loginAccount = accountInfo;
            } else {
                accountInfo.put(JOIN_EMAIL_PARAM_KEY, joyple_id);
            }

            // The dialog opened here is closed in the callback below and also by auth's wrapper on
            // end states.
            showProgress(activity);
            authorize(activity, accountInfo, new JoypleStatusCallback() {
                @Override
                public void callback(JoypleSession session, State status, JoypleException exception) {
                    hideProgress();
                    if (exception != null) {
                        externalStatusCallback.callback(session, State.ACCESS_FAILED, exception);
                    } else {
                        // A successful login is not reported here. It arrives through the
                        // external callback from the auth() wrapper, which leaves a sign-up out
                        // only when the JOIN client's view type is not LOGIN_OLD.
                        if (authType == AuthType.JOIN && !AuthClient.getInstance(AuthType.JOIN.getLoginType())
                                .getLoginViewType().equals(LoginUIType.LOGIN_OLD)) { //회원가입
                            externalStatusCallback.callback(session, status, exception);
                        }
                    }
                }
            });
        }
    }

    /**
     * <p>
     * 툭정한 login_type & accessToken 으로 로그인 시작.<br/><br/>
     *
     * @param activity    the device activity
     * @param authType    the AuthType In Enum Constants
     * @param accessToken the 3rdParty Access Token
     */
    public void loginWithType(Activity activity, final AuthType authType, String accessToken,
                              final JoypleStatusCallback externalStatusCallback) {
        // With stored tokens in the legacy flow this refreshes at once, without the agreement
        // checks the other entry points make.
        this.joypleActivity = activity;
        this.externalStatusCallback = externalStatusCallback;

        if (!isOldLogin) {
            loginWithType(activity, authType, LoginUIType.NONE, accessToken, externalStatusCallback);
        } else if (hasPreferencesToken()) {
            requestTokenRefresh(activity);
        } else {
            isAutoLogin = false;
            // Otherwise the login starts with no UI, and accessToken is passed on for the Facebook
            // client.
            startJoypleNoGUI(activity, authType, accessToken);
        }
    }

    /**
     * Used by the other flow. NONE shows progress, then either refreshes stored tokens or starts
     * the no-UI login with accessToken. Any other view type opens the login activity with that
     * type.
     */
    private void loginWithType(final Activity activity, final AuthType authType,
                               LoginUIType loginViewType, String accessToken, final JoypleStatusCallback externalStatusCallback) {
        joypleActivity = activity;
        this.externalStatusCallback = externalStatusCallback;

        if (loginViewType.equals(LoginUIType.NONE)) {
            showProgress(activity);
            if (hasPreferencesToken()) {
                requestTokenRefresh(activity);
            } else {
                startJoypleNoGUI(activity, authType, accessToken);
            }
        } else {
            startJoypleSimpleLoginActivity(activity, loginViewType);
        }
    }

    /**
     * <p>
     * Login UIActivity 호출.<br/><br/>
     *
     * @param activity               the Activity
     * @param externalStatusCallback the session status Callback
     */
    public void loginByUI(Activity activity, JoypleStatusCallback externalStatusCallback) {

        // Legacy flow: the same stored-token and agreement checks as login(). Without tokens, the
        // legacy login activity opens unless API-only mode is on.
        this.externalStatusCallback = externalStatusCallback;

        if (!isOldLogin) {
            loginByUI(activity, LoginUIType.LOGIN_UI, externalStatusCallback);
        } else if (hasPreferencesToken()) {
            if (JoypleSharedPreferenceManager.getAgreementPushMarketing(getContext())
                    && JoypleSharedPreferenceManager.getAgreementPrivacyMove(getContext())) {
                requestTokenRefresh(activity);
            } else if (!JoypleSharedPreferenceManager.getAgreementPushMarketing(getContext())
                    || !JoypleSharedPreferenceManager
                    .getAgreementPrivacyMove(getContext())) { //두개의 값 중에서 하나만 있는 경우는 clickwrap 을 보여주어야 한다.
                setAllowedEULA(false);
                
                showClickWrap(activity, new GalvanoViewEventListener() {
                    @Override
                    public void onReceiveEvent(GalvanoViewEvent event) {
                        if (event.equals(GalvanoViewEvent.SUCCESS_AGREEMENT)) {
                            requestTokenRefresh(activity);
                        }
                    }
                });
            }
        } else {
            if (!isNOGUI) {
                isAutoLogin = false;
                startJoypleSimpleLoginActivity(activity, LoginUIType.LOGIN_OLD);
            }
        }
    }

    /**
     * <p>
     * Login UIActivity 호출.<br/><br/>
     *
     * @param activity               the Activity
     * @param loginViewType          the Login Activity Type
     * @param externalStatusCallback the session status Callback
     */
    public void loginByUI(Activity activity, LoginUIType loginViewType,
                          JoypleStatusCallback externalStatusCallback) {
        // The other flow accepts only LOGIN_UI and OTHER_LOGIN_UI and throws
        // IllegalArgumentException for any other view type.
        this.joypleActivity = activity;
        this.externalStatusCallback = externalStatusCallback;

        // Calls the two-argument overload only when isOldLogin is true, and that overload calls
        // back here only when it is false, so the pair never recurses.
        if (isOldLogin) {
            loginByUI(activity, externalStatusCallback);
        } else {
            if (loginViewType.equals(LoginUIType.LOGIN_UI) || loginViewType
                    .equals(LoginUIType.OTHER_LOGIN_UI)) {
                startJoypleSimpleLoginActivity(activity, loginViewType);
            } else {
                throw new IllegalArgumentException(
                        "loginByUI with LoginViewType must be type: LOGIN/LOGIN_DIFF");
            }
        }
    }


    //===============================================================================================
    // account operate
    //===============================================================================================

    /**
     * <p>
     * JOYPLE-ID 가 등록되은 계정인지를 확인한다.<br/>
     * AuthType 이 F, G, T 일때는 GAMEUser.id 의 Exist 정보를 요청한다.<br/><br/>
     *
     * @param authType           for JoypleSession Request Type
     * @param joyple_email       for Email Type
     * @param joyple_id          for joypleUser.id
     * @param checkedCallback the field to get the registerInfo & result
     */
    public void checkExistAccount(AuthType authType, String joyple_email, String joyple_id,
                                  final JoypleCheckedCallback checkedCallback) {
        // Progress is shown only if an earlier call set joypleActivity.
        if (joypleActivity != null) {
            showProgress(joypleActivity);
        }

        Map<String, Object> parameters = new HashMap<>();
        parameters.put(LOGIN_TYPE_PARAM_KEY, authType.getLoginType());

        // Email is sent for JOYPLE, NAVER and FACEBOOK, and the id for GOOGLE, TWITTER and
        // FACEBOOK. FACEBOOK is the only type that sends both, and other types send login_type
        // alone.
        if (authType.equals(AuthType.JOYPLE) || authType.equals(AuthType.NAVER)
                || authType.equals(AuthType.FACEBOOK)) {
            parameters.put(CHECK_EMAIL_PARAM_KEY, joyple_email);
        }
        if (authType.equals(AuthType.GOOGLE) || authType.equals(AuthType.TWITTER)
                || authType.equals(AuthType.FACEBOOK)) {
            parameters.put(CHECK_ID_PARAM_KEY, joyple_id);
        }

        // Request JoypleAccount ExistJoyple
        JoypleAppRequest appRequest = new JoypleAppRequest(GalvanoAccounts.ACCOUNT_CHECK_URI);
        appRequest.setParameter(parameters);
        appRequest.setRequestType(Request.RequestType.COMMON);
        appRequest.get(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject result, Response response) throws JSONException {
                Joyple.getInstance().hideProgress();

                // exists equal to 1 means registered, and any other integer gives false. getInt
                // throws JSONException when the field is missing.
                int accountExist = result.getInt("exists");
                if (accountExist == 1) {
                    checkedCallback.callback(true, null);
                } else {
                    checkedCallback.callback(false, null);
                }

            }

            @Override
            public void onError(Response response) {
                Joyple.getInstance().hideProgress();
                JoypleAPIError apiError = response.getAPIError();
                JoypleException exception =
                        response.getException();

                // A response without an API error gets the BAD_REQUEST template, so in both
                // branches the exception handed to the callback carries an API error.
                if (apiError == null) {
                    apiError = JoypleException
                            .getApiErrorTemplateJoypleObject(JoypleExceptionType.BAD_REQUEST);
                    exception.setAPIError(apiError);
                } else {
                    exception.setAPIError(apiError);
                }

                checkedCallback.callback(false, exception);
            }
        });
    }

    /**
     * <p>
     * 계정 연동을 위해 3rdParty 로그인을 호출한다.<br/><br/>
     *
     * @param authType                  the AuthType
     * @param ServiceProviderCallback the ServiceProviderCallback result & register Info
     */
    public void linkServiceWithAuthType(final AuthType authType,
                                        final AuthClient.ThirdConnectServiceCallback ServiceProviderCallback) {

        // Starts a third-party login in link mode on joypleActivity. Results come back through the
        // connect callback, which is set first; the app's callback is also passed to the client.
        AuthClient serviceProvider = AuthClient.getInstance(authType.getLoginType());
        serviceProvider.setConnectServiceCallback(new AuthClient.ThirdConnectServiceCallback() {
            @Override
            public void success(JSONObject result) {
                ServiceProviderCallback.success(result);
            }

            @Override
            public void failed(int errorCode, String errorType) {
                // 해제 실패된 계정 access token 삭제
                AuthClient.do3rdPartyExpires(authType.getLoginType());

                //-121(ERROR_LOGIN_WITH_FACEBOOK_ERROR), -122(ERROR_THIRDPARTY_ACCESS_TOKEN_DUP)
                if (errorCode == -121 || errorCode == -122) {
                    // -121 and -122 show the connected-account title, and any other code shows the
                    // server-status text. The caller's failed runs after the dialog is shown.
                    AsyncErrorDialog asyncErrorDialog =
                            new AsyncErrorDialog(joypleActivity, JR.string("errorui_account_connected_label_title"));
                    asyncErrorDialog.show();
                } else {
                    AsyncErrorDialog asyncErrorDialog =
                            new AsyncErrorDialog(joypleActivity, JR.string("joyple_alert_server_status"));
                    asyncErrorDialog.show();
                }

                ServiceProviderCallback.failed(errorCode, errorType);
            }
        });

        serviceProvider.thirdPartyLogin(joypleActivity, AUTH_CONNECT_TYPE, externalStatusCallback);
    }

    /**
     * <p>
     * 외부 accessToken을 이용하여 서비스 연동을 한다.<br/>
     * AuthType<br/><br/>
     *
     * @param authType                  the AuthType
     * @param snsAccessToken            the SNS AccessToken
     * @param ServiceProviderCallback the ServiceProviderCallback
     */
    public void linkServiceWithAuthType(final AuthType authType, String snsAccessToken,
                                        final AuthClient.ThirdConnectServiceCallback ServiceProviderCallback) {
        // Records the type and token in the static merge fields for a later requestVerityAccount
        // and requestMergeAccount.
        mergeAccountType = authType.getLoginType();
        merge3rdPartyAccessToken = snsAccessToken;
        AuthClient serviceProvider = AuthClient.getInstance(authType.getLoginType());
        serviceProvider.setConnectServiceCallback(new AuthClient.ThirdConnectServiceCallback() {
            @Override
            public void success(JSONObject result) {
                ServiceProviderCallback.success(result);
            }

            @Override
            public void failed(int errorCode, String errorType) {
                // For -121 and -122, the dialog depends on the use_duplicate_account_change
                // resource: when true, FACEBOOK shows none and other types show the connected
                // title; when false, every type shows it. Other codes show the server-status text.
                // The third-party token is not expired in this overload.
                if (errorCode == -121 || errorCode == -122) {
                    if (Joyple.getContext().getResources().getBoolean(JR.bool("use_duplicate_account_change"))) {
                        if (!authType.equals(AuthType.FACEBOOK)) {
                            AsyncErrorDialog asyncErrorDialog =
                                    new AsyncErrorDialog(joypleActivity, JR.string("errorui_account_connected_label_title"));
                            asyncErrorDialog.show();
                        }
                    } else {
                        AsyncErrorDialog asyncErrorDialog =
                                new AsyncErrorDialog(joypleActivity, JR.string("errorui_account_connected_label_title"));
                        asyncErrorDialog.show();
                    }
                } else {
                    AsyncErrorDialog asyncErrorDialog =
                            new AsyncErrorDialog(joypleActivity, JR.string("joyple_alert_server_status"));
                    asyncErrorDialog.show();
                }

                ServiceProviderCallback.failed(errorCode, errorType);
            }
        });

        // getInstance for FACEBOOK must return an AuthClientFacebook, or this cast throws
        // ClassCastException. The token is preset before the link starts.
        if (authType.equals(AuthType.FACEBOOK)) {
            AuthClientFacebook oAuthConnect = (AuthClientFacebook) serviceProvider;
            oAuthConnect.SetFacebookTotken(snsAccessToken);
        }

        serviceProvider.thirdPartyLogin(joypleActivity, AUTH_CONNECT_TYPE, externalStatusCallback);
    }

    /**
     * <p>
     * 이메일 회원가입, 이메일 변경, 가입된 이메일 확인, 이메일 비밀번호 변경 요청<br/>
     * 이메일 인증 메일 재발송 요청<br/><br/>
     *
     * @param operationType     the email Operation Type
     * @param email             the email address
     * @param pw                the password
     * @param joypleEventReceiver the field to get callback result {@link JoypleEventReceiver}
     */
    public void managementEmailAccount(EmailOperationType operationType, String email, String pw,
                                       JoypleEventReceiver joypleEventReceiver) {
        // Each operation type maps to one Profile request and uses only the arguments that request
        // takes; EMAIL_CERT_SEND ignores both email and pw. The default branch calls nothing, so
        // the receiver is never notified, and a null operationType makes the switch throw
        // NullPointerException.
        switch (operationType) {
            case EMAIL_REGISTER:
                Profile.requestEnrollAccount(email, pw, joypleEventReceiver);
                break;
            case EMAIL_CERT_SEND:
                Profile.requestSendAuthEmail(joypleEventReceiver);
                break;
            case EMAIL_CHANGE:
                Profile.requestEditAccount(email, joypleEventReceiver);
                break;
            case EMAIL_CHANGE_PASSWORD:
                Profile.requestEditPassword(pw, joypleEventReceiver);
                break;
            case EMAIL_DUPLICATE:
                Profile.requestDuplCheckAccount(email, joypleEventReceiver);
                break;
            case EMAIL_FIND_PASSWD:
                Profile.requestFindPassword(email, joypleEventReceiver);
                break;
            case EMAIL_CHECK_PASSWORD:
                Profile.requestCheckPassword(pw, joypleEventReceiver);
                break;
            default:
                break;
        }
    }

    /**
     * <p>
     * 3rdParty SDK 의 ActivityResult 호출 시 결과값을 등록한다.<br/>
     * AuthType 구분을 위해 사용한다.<br/><br/>
     *
     * @param activity    the Activity
     * @param authType    the AuthType
     * @param requestCode System's request code that invoked this method.
     * @param resultCode  System's result code that invoked this method.
     * @param data        Data that for method.
     */
    public void onActivityResult(Activity activity, AuthType authType, int requestCode,
                                 int resultCode, Intent data) {
        // Routes the result to the client for authType, so the caller must pass the type of the
        // flow that started the activity.
        AuthClient.getInstance(authType.getLoginType())
                .onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * <p>
     * 조이플에 하나의 세션을 종료된다.<br/><br/>
     */

    //Joyplelogout -> JoypleSessoin account destroy ->close
    public void logout() {
        // Does nothing without the app's callback, without an auth client, or when the session is
        // already CLOSED.
        if (externalStatusCallback != null) {
            Logger.d("[Joyple]%s ::::::logout", JoypleSession.getState());
            if (!ObjectUtils.isEmpty(authClient) && !JoypleSession.getState().equals(State.CLOSED)) {
                if (isIncludeJoyplePush() && !ObjectUtils.isEmpty(Profile.getLocalUser())) {
                    // The push token is unregistered for the local user before the disconnect. The
                    // result is only logged, and the disconnect does not wait for it.
                    GalvanoNotificationService.getInstance().requestUnregisterPushToken(Profile.getLocalUser().getUserKey(), new GalvanoEventReceiver() {
                        @Override
                        public void onSuccessEvent(GalvanoEvent event, JSONObject data) {
                            Logger.d("Joyple [logout] requestUnregisterPushToken onSuccessEvent event = " + event.name());
                        }

                        @Override
                        public void onFailedEvent(GalvanoEvent event, int code, String message) {
                            Logger.d("Joyple [logout] requestUnregisterPushToken onFailedEvent event = " + event.name());
                        }
                    });
                }

                showProgress(joypleActivity);
                authClient.disconnect(externalStatusCallback);
            }
        }

    }

    /**
     * Throws when no app callback is registered. Each state goes first to statusCallback and then
     * to the app's callback. This variant runs no push unregister and no session-state check.
     */
    public void logout(final JoypleStatusCallback statusCallback) {
        if (externalStatusCallback == null) {
            throw new JoypleRuntimeException("Session statusCallback is NULL.");
        }

        JoypleStatusCallback wrappedCallback = new JoypleStatusCallback() {
            @Override
            public void callback(JoypleSession session, State status, JoypleException exception) {
                statusCallback.callback(session, status, exception);
                externalStatusCallback.callback(session, status, exception);
            }
        };

        // authClient is set only by auth(). Before any login there is nothing to disconnect.
        if (!ObjectUtils.isEmpty(authClient)) {
            authClient.disconnect(wrappedCallback);
        }
    }

    /**
     * <p>
     * 회원 탈퇴를 요청한다.<br/><br/>
     */
    public void withdraw() {
        // Throws without an app callback, and does nothing before a login has set authClient.
        if (externalStatusCallback == null) {
            throw new JoypleRuntimeException("Session statusCallback is NULL.");
        }
        if (!ObjectUtils.isEmpty(authClient)) {
            authClient.withdraw(externalStatusCallback);
        }
    }

    /**
     * Same fan-out as logout(statusCallback): the caller's callback first, then the app's.
     */
    public void withdraw(final JoypleStatusCallback statusCallback) {
        if (externalStatusCallback == null) {
            throw new JoypleRuntimeException("Session statusCallback is NULL.");
        }

        JoypleStatusCallback wrappedCallback = new JoypleStatusCallback() {
            @Override
            public void callback(JoypleSession session, State status, JoypleException exception) {
                statusCallback.callback(session, status, exception);
                externalStatusCallback.callback(session, status, exception);
            }
        };

        if (!ObjectUtils.isEmpty(authClient)) {
            authClient.withdraw(wrappedCallback);
        }
    }

    /**========================================================*/
    // Data Operation
    /**========================================================*/

    /**
     * <p>
     * LifeCycle 에서 들어오는 토큰 정보의 저장을 담당.<br/>
     * Callback 을 전달 받는다.<br/>
     * 1. TokenListener : 갱신된 토큰을 가져온다.<br/>
     * 2. Session : Session Authorization 에 사용할 Access Token<br/><br/>
     */

    public String getAccessToken() {
        // These token getters read TokenManager, while hasPreferencesToken reads the tokens stored
        // in shared preferences.
        return TokenManager.getInstance().getAccessToken();
    }

    public String getRefreshToken() {
        return TokenManager.getInstance().getRefreshToken();
    }

    public boolean hasToken() {
        return TokenManager.getInstance().hasToken();
    }

    /**
     * True only when both stored tokens are non-empty. The login entry points use this to choose a
     * refresh over a new login.
     */
    public boolean hasPreferencesToken() {
        String sharePreference_accessToken = JoypleSharedPreferenceManager.getAccessToken(sContext);
        String sharePreference_refreshToken = JoypleSharedPreferenceManager.getRefreshToken(sContext);

        return !ObjectUtils.isEmpty(sharePreference_accessToken) && !ObjectUtils.isEmpty(sharePreference_refreshToken);
    }

    /**
     * <p>
     * joyple_push_token 을 리턴
     * </p>
     */
    public String getPushToken() {
        return TokenManager.getInstance().getPushToken();
    }

    /**
     * <p>
     * joyple_push_token 을 저장함
     * </p>
     */
    public void setPushToken(String pushToken) {
        TokenManager.getInstance().setPushToken(pushToken);
    }

    /**
     * <p>
     * JOYPLE Client Secret 을 반환한다.
     * </p>
     *
     */
    public String getClientSecret() {
        return TokenManager.getInstance().getClientSecret();
    }

    public void setClientSecret(String secret) {
        TokenManager.getInstance().setClientSecret(secret);
    }

    public void setLogLevel(LogLevel level) {
        JoypleLogger.setLogLevel(level);
    }

    public boolean isAllowedEULA() {
        Log.d("[Joyple]", "Joyple  isAllowedEULA:::::" + JoypleSharedPreferenceManager.getAgreementStatus(getContext()));
        return JoypleSharedPreferenceManager.getAgreementStatus(getContext());
    }

    /**
     * Writes the agreement flag and the privacy-move flag together with the same value; join
     * writes only the first.
     */
    public void setAllowedEULA(boolean allowedEULA) {
        JoypleSharedPreferenceManager.setAgreementStatus(getContext(), allowedEULA);
        setAllowedPrivacyMove(allowedEULA);
    }

    public boolean isAllowedPrivacyMove() {
        Log.d("[Joyple]", "Joyple  isAllowedPrivacyMove:::::" + JoypleSharedPreferenceManager.getAgreementPrivacyMove(getContext()));
        return JoypleSharedPreferenceManager.getAgreementPrivacyMove(getContext());
    }

    public void setAllowedPrivacyMove(boolean allowedPrivacyMove) {
        JoypleSharedPreferenceManager.setAgreementPrivacyMove(getContext(), allowedPrivacyMove);
    }

    /**
     * auth's wrapper sets this to true whenever a session reaches OPEN.
     */
    public boolean isAlreadyLogin() {
        return JoypleSharedPreferenceManager.getAlreadyLoginStatus(getContext());
    }

    public void setAlreadyLogin(boolean isAlreadyLogIn) {
        JoypleSharedPreferenceManager.setAlreadyLoginStatus(getContext(), isAlreadyLogIn);
    }

    public void setGameLanguage(GameLanguageType gameLanguageType) {
        JoypleSharedPreferenceManager.setGameLanguageStatus(getContext(), GameLanguageType.valueOf(gameLanguageType));
    }

    public String getGameLanguage() {
        return JoypleSharedPreferenceManager.getGameLanguageStatus(getContext());
    }

    @Override
    public String toString() {
        // Renders as {accessToken:<token>}; with no token it reads {accessToken:null}.
        final String accessTokenFlag = "accessToken:";
        final String accessToken = TokenManager.getInstance().getAccessToken();

        // Token Information
        final String tokenInfo = accessTokenFlag + accessToken;

        // Token
        return "{" + tokenInfo + "}";
    }

    /**
     * Adds a touch-blocking dim layer and the agreement view over the activity's content. The
     * listener learns of acceptance, and the details button swaps to the privacy-move view.
     */
    private void showClickWrapView(Activity activity, final GalvanoViewEventListener viewEventListener) {
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);

        dimLayout = new RelativeLayout(activity);
        dimLayout.setBackgroundResource(JR.color("Black"));
        // Black at 65% opacity. The touch listener returns true, so taps do not reach the views
        // underneath.
        dimLayout.setAlpha(0.65f);
        dimLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Added before the agreement view so the agreement view is drawn above it.
        activity.addContentView(dimLayout, layoutParams);

        galvanoAgreementView = new GalvanoAgreementView(activity);
        activity.addContentView(galvanoAgreementView, layoutParams);
        isClickWrapVisible = true;

        galvanoAgreementView.setOnGalvanoViewEvent(new GalvanoViewEventListener() {
            @Override
            public void onReceiveEvent(GalvanoViewEvent event) {
                Log.d("showClickWrapView", "wrapview");
                if (event.equals(GalvanoViewEvent.SUCCESS_AGREEMENT)) {
                    // The caller is notified before the overlay is removed.
                    viewEventListener.onReceiveEvent(GalvanoViewEvent.SUCCESS_AGREEMENT);

                    ((ViewManager) dimLayout.getParent()).removeView(dimLayout);
                    ((ViewManager) galvanoAgreementView.getParent()).removeView(galvanoAgreementView);

                    isClickWrapVisible = false;
                } else if (event.equals(GalvanoViewEvent.DETAIL_PRIVACY_MOVE_AGREEMENT)) {
                    ((ViewManager) dimLayout.getParent()).removeView(dimLayout);
                    ((ViewManager) galvanoAgreementView.getParent()).removeView(galvanoAgreementView);

                    isClickWrapVisible = false;
                    // The same listener moves on to the privacy-move view, so acceptance can still
                    // be reported after the details view closes.
                    showPrivacyMoveAgreementView(activity, viewEventListener);
                }
            }
        });
    }

    /**
     * Shows the privacy-move details over a dim layer. Closing it reports CLOSE_VIEW and then
     * reopens the agreement overlay, so the user returns there until agreeing.
     */
    private void showPrivacyMoveAgreementView(final Activity activity,
                                              final GalvanoViewEventListener viewEventListener) {
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);

        dimLayout = new RelativeLayout(activity);
        dimLayout.setBackgroundResource(JR.color("Black"));
        dimLayout.setAlpha(0.65f);
        // This dim layer has no touch listener, unlike the one in showClickWrapView.
        activity.addContentView(dimLayout, layoutParams);

        galvanoPrivacyAgreementView = new GalvanoPrivacyAgreementView(activity, activity);
        activity.addContentView(galvanoPrivacyAgreementView, layoutParams);
        isPrivacyMoveVisible = true;

        galvanoPrivacyAgreementView.setOnGalvanoViewEvent(new GalvanoViewEventListener() {
            @Override
            public void onReceiveEvent(GalvanoViewEvent event) {
                Logger.d("[Joyple]showPrivacyMoveAgreementView wrapview");
                if (event.equals(GalvanoViewEvent.CLOSE_VIEW)) {
                    viewEventListener.onReceiveEvent(GalvanoViewEvent.CLOSE_VIEW);

                    ((ViewManager) dimLayout.getParent()).removeView(dimLayout);
                    ((ViewManager) galvanoPrivacyAgreementView.getParent())
                            .removeView(galvanoPrivacyAgreementView);
                    isPrivacyMoveVisible = false;

                    showClickWrapView(activity, viewEventListener);
                }
            }
        });
    }

    /**
     * Removes each flagged overlay and clears its flag. The flags keep getParent() from being
     * called on a view that is already detached.
     */
    private void hideJoypleStartView() {
        if (isClickWrapVisible) {
            ((ViewManager) dimLayout.getParent()).removeView(dimLayout);
            ((ViewManager) galvanoAgreementView.getParent()).removeView(galvanoAgreementView);
            isClickWrapVisible = false;
        }

        if (isPrivacyMoveVisible) {
            ((ViewManager) dimLayout.getParent()).removeView(dimLayout);
            ((ViewManager) galvanoPrivacyAgreementView.getParent())
                    .removeView(galvanoPrivacyAgreementView);
            isPrivacyMoveVisible = false;
        }
        // The quick-login view needs both a non-null reference and its flag, because the reference
        // outlives the removal.
        if (galvanoQuickLoginView != null) {
            if (isQuickLoginVisible) {
                ((ViewManager) galvanoQuickLoginView.getParent())
                        .removeView(galvanoQuickLoginView);
                isQuickLoginVisible = false;
            }
        }
    }

    /**
     * Adds a new quick-login view on each call and records it in both references. QUICK_LOGIN
     * shows progress and signs in with GOOGLE on the GOOGLE_BETA market or as GUEST otherwise,
     * using the current app callback. ACCOUNT_LOGIN opens the legacy login activity; other events
     * are ignored.
     */
    private void showQuickLoginView(final Activity activity,
                                    final GalvanoViewEventListener viewEventListener) {
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        galvanoQuickLoginView = new GalvanoQuickLoginView(activity);
        activity.addContentView(galvanoQuickLoginView, layoutParams);
        setQuickLoginView(galvanoQuickLoginView);
        isQuickLoginVisible = true;

        galvanoQuickLoginView.setOnGalvanoViewEvent(new GalvanoViewEventListener() {
            @Override
            public void onReceiveEvent(GalvanoViewEvent event) {
                if (event.equals(GalvanoViewEvent.QUICK_LOGIN)) {
                    showProgress(activity);
                    if (Galvano.getMarket() == GameInfoManager.Market.GOOGLE_BETA) {
                        //베타 버전일때는 GOOGLE 로그인으로
                        loginWithType(activity, AuthType.GOOGLE, externalStatusCallback);
                    } else {
                        loginWithType(activity, AuthType.GUEST, externalStatusCallback);
                    }
                } else if (event.equals(GalvanoViewEvent.ACCOUNT_LOGIN)) {
                    startJoypleSimpleLoginActivity(activity, LoginUIType.LOGIN_OLD);
                }
            }
        });
    }

    /**
     * <p>
     * Joyple Main Activity 를 연다.<br/>
     *
     * @param activity     the Activity
     * @param extrasScopes 첫번째 Bundle 이 Intent extras 로 전달됨
     */
    @Deprecated
    public void main(final Activity activity, final Bundle... extrasScopes) {

        // Requires an open active session and throws before any UI otherwise. Only the first
        // bundle is copied into the intent extras.
        JoypleSession session = JoypleSession.getActiveSession();
        if (!session.isOpened()) {
            throw new JoypleRuntimeException("Couldn't move to joyple main, session has been closed.");
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Class<?> cls =
                            Class.forName("com.galvano.platform.account.ui.GalvanoMainNoFriendsActivity");
                    Intent intent = new Intent(activity, cls);
                    if (extrasScopes != null && extrasScopes.length != 0) {
                        intent.putExtras(extrasScopes[0]);
                    }
                    // Started for UI_MAIN_REQUEST_CODE, so its result can be told apart from login
                    // results.
                    activity.startActivityForResult(intent, JoypleActivityHelper.UI_MAIN_REQUEST_CODE);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Deprecated
    public void getProfile(JoypleSession joypleSession,
                           ObjectCallback<JoypleProfile> joypleProfileCallback) {
        // Profile request that asks for four scopes and sends the device id. The callback receives
        // the parsed JoypleProfile from the background task.
        Request request = JoypleAPI.getAbstractRequest(Request.Method.GET, joypleSession, JoypleAPI.PROFILE_URI,
                                                       joypleProfileCallback, JoypleProfile.class);
        request.appendParam("scope", "user_info,services,devices,games");
        request.appendParam("udid", DeviceUtilsManager.getInstance().getDeviceId());
        RequestAsyncTask async = new RequestAsyncTask(request);
        async.execute();
    }

    @Deprecated
    public JoypleProfile getProfileSync() throws JoypleException, IOException {

        // Uses the active session rather than a parameter, and returns the response object cast to
        // JoypleProfile.
        JoypleSession joypleSession = JoypleSession.getActiveSession();

        Request request =
                JoypleAPI.getAbstractRequest(Request.Method.GET, joypleSession, JoypleAPI.PROFILE_URI, null,
                                             JoypleProfile.class);

        Response response = request.getResponse();
        return response.getJoypleObject().cast(JoypleProfile.class);
    }

    @Deprecated
    public void getFriends(JoypleSession joypleSession,
                           ObjectCallback<JoypleFriends> joypleFriendsCallback) {

        // Friends list fetched in the background and parsed as JoypleFriends for the callback.
        RequestAsyncTask async = new RequestAsyncTask(
                JoypleAPI.getAbstractRequest(Request.Method.GET, joypleSession, JoypleAPI.FRIENDS_URI,
                                             joypleFriendsCallback, JoypleFriends.class));
        async.execute();
    }

    @Deprecated
    public JoypleFriends getFriendsSync() throws JoypleException, IOException {
        // Like getProfileSync, but for the friends list.
        JoypleSession joypleSession = JoypleSession.getActiveSession();

        Request request =
                JoypleAPI.getAbstractRequest(Request.Method.GET, joypleSession, JoypleAPI.FRIENDS_URI, null,
                                             JoypleFriends.class);

        Response response = request.getResponse();
        return response.getJoypleObject().cast(JoypleFriends.class);
    }

    @Deprecated
    public void addFriends(JoypleSession joypleSession, int f_userkey,
                           JoypleAppResponse appResponse) {
        // Posts the friend's user key; the caller's response handler gets the result.
        JoypleAppRequest appRequest = new JoypleAppRequest(JoypleAPI.ADD_FRIENDS_URI);
        appRequest.addParameter("f_userkey", f_userkey);
        appRequest.post(appResponse);
    }

    @Deprecated
    public void updateFriendsStatus(JoypleSession joypleSession, int f_userkey, int f_status,
                                    JoypleAppResponse appResponse) {
        // Posts the friend's user key and the new status value.
        JoypleAppRequest appRequest = new JoypleAppRequest(JoypleAPI.UPDATE_FRIENDS_STATUS_URI);
        appRequest.addParameter("f_userkey", f_userkey);
        appRequest.addParameter("f_status", f_status);
        appRequest.post(appResponse);
    }

    @Deprecated
    /**
     * <p>
     * nickname 으로 사용자 검색을 수행함.<br/><br/>
     *
     * @param joypleSession  the Session
     * @param nickname the nickname
     * @param callback the SearchUsersCallback
     */
    public void getSearchedUsers(JoypleSession joypleSession, String nickname, ObjectCallback<JoypleUsers> callback) {

        // Searches by nickname in the background; results arrive as JoypleUsers.
        Request request =
                JoypleAPI.getAbstractRequest(Request.Method.GET, joypleSession, JoypleAPI.SEARCH_FRIENDS_URI,
                                             callback, JoypleUsers.class);
        request.appendParam("nickname", nickname);

        RequestAsyncTask asyncTask = new RequestAsyncTask(request);
        asyncTask.execute();

    }

    @Deprecated
    public void withdraw(final JoypleAppResponse joypleAppResponse) {

        // On success, the app's callback gets WITHDRAW while the session is still active, then
        // CLOSED after the session expires, and only then the caller's onComplete runs. Errors
        // reach only the caller. externalStatusCallback must be set before this is called.
        JoypleAppResponse wrappedCallback = new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject result, Response response) throws JSONException {
                externalStatusCallback.callback(JoypleSession.getActiveSession(), State.WITHDRAW,
                                                null);

                JoypleSession.expires();
                externalStatusCallback.callback(JoypleSession.getActiveSession(), State.CLOSED,
                                                null);
                joypleAppResponse.onComplete(result, response);
            }

            @Override
            public void onError(Response response) {
                joypleAppResponse.onError(response);
            }
        };

        JoypleAppRequest appRequest = new JoypleAppRequest(GalvanoAccounts.WITHDRAW_URI);
        appRequest.post(wrappedCallback);
    }

    /**
     * Loaded on the first getInstance() call, which creates the single instance.
     */
    private static final class JoypleHolder {
        public static final Joyple instance = new Joyple();
    }
}
