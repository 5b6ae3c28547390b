/*
 * Shows which sign-in services are linked to the local user and lets the user link more.
 * onCreateView binds the views, reads the cached user and service list from Profile, and
 * setAccountsInfo switches each service between its connected row and its add button. Tapping an
 * add button starts a third-party connect through AuthClient. On success the profile is fetched
 * again and the rows are redrawn. On failure an error dialog appears, or, for a duplicate Facebook
 * link, an overlay offers a lookup of the already-linked account that finishes the activity with
 * its result.
 */
package com.galvano.platform.account.ui.view.profile;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvano.platform.GameInfoManager;
import com.galvano.platform.JR;
import com.galvano.platform.Galvano;
import com.galvano.platform.account.GalvanoAccounts;
import com.galvano.platform.account.api.JoypleEvent;
import com.galvano.platform.account.api.JoypleEventReceiver;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.api.ui.AsyncErrorDialog;
import com.galvano.platform.account.core.AuthClient;
import com.galvano.platform.account.core.AuthClientFacebook;
import com.galvano.platform.account.core.AuthType;
import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.account.core.JoypleActivityHelper;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.internal.Logger;
import com.galvano.platform.account.model.JoypleService;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.account.net.JoypleAppRequest;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.Response;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.common.GalvanoViewEventListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the email row and every add button. initialLayout must run
 * before any click, onResume or setAccountsInfo call, because those methods use the view fields
 * without null checks.
 */
public class GalvanoAccountManageFragment extends BaseFragment implements View.OnClickListener {

    private static final String PRE_FRAGMENT_NAME = "GalvanoAccountManageFragment";
    /**
     * Compared with JoypleService.isConnected(). Any other value leaves both the connected row and
     * the add button as they already are.
     */
    private static final int SERVICE_ON = 1;
    private static final int SERVICE_OFF = 0;
    /**
     * Matched with equals against getServiceType() of each JoypleService in setAccountsInfo, so
     * the case must match exactly; the email row is keyed by the string "joyple".
     */
    private static final String SERVICE_TYPE_EMAIL = "joyple";
    private static final String SERVICE_TYPE_GOOGLE = "google";
    private static final String SERVICE_TYPE_FACEBOOK = "facebook";
    private static final String SERVICE_TYPE_TWITTER = "twitter";
    private static final String SERVICE_TYPE_KAKAO = "kakao";
    private static final String SERVICE_TYPE_NAVER = "naver";


    /**
     * Drawn in the same row as plain Facebook. If both types are in the list, the later entry
     * decides the row state.
     */
    private static final String SERVICE_TYPE_FACEBOOK_CANVAS = "facebook_canvas";

    /**
     * Read from Profile's local cache in onCreateView and again after each successful getProfile.
     */
    private JoypleUser user;
    private RelativeLayout topContentArea;
    private RelativeLayout addConnectArea;
    /**
     * May be null; setAccountsInfo treats null as having no service list at all, unlike an empty
     * list.
     */
    private List<JoypleService> services;

    private RelativeLayout addAccountExplainLayout;
    private LinearLayout connectedAccountLayout;
    private RelativeLayout connectedEmailLayout;
    private RelativeLayout connectedGoogleLayout;
    private RelativeLayout connectedFacebookLayout;
    private RelativeLayout connectedTwitterLayout;
    private RelativeLayout connectedKakaoLayout;
    private RelativeLayout connectedNaverLayout;
    private TextView emailAccount;
    private TextView googleAccount;
    private TextView facebookAccount;
    private TextView twitterAccount;
    private TextView kakaoAccount;
    private TextView naverAccount;
    private TextView accountAddText;
    private RelativeLayout addEmailBtn;
    private RelativeLayout addGoogleBtn;
    private RelativeLayout addFacebookBtn;
    private RelativeLayout addTwitterBtn;
    private RelativeLayout addKakaoBtn;
    private RelativeLayout addNaverBtn;

    /**
     * Set by layoutEmailAccounts: the email id when connected, an empty string when not, and still
     * null if the list holds no email entry.
     */
    private String emailValue;
    private GameInfoManager.Market market;

    private Joyple joyple;
    /**
     * Saved by callThirdPartyConnect so the failure callback knows which provider to expire and
     * whether the Facebook duplicate path applies.
     */
    private AuthType connectAuthType;
    private boolean isNaverClick = false;

    private RelativeLayout dimLayout; // 바깥영역 터치 못하도록.
    /**
     * Created only on a Facebook duplicate failure and added to the activity content above
     * dimLayout. A cancel removes both views again.
     */
    private GalvanoDuplicationAccountAlertView galvanoDuplicationAccountAlertView;

    /**
     * Fills the fragmentType, layoutId and titleRes fields inherited from BaseFragment. The layout
     * and the title are looked up by resource name through JR.
     */
    public GalvanoAccountManageFragment() {
        fragmentType = FragmentType.ACCOUNT_MANAGE_FRAGMENT;
        layoutId = JR.layout("galvano_account_manage");
        titleRes = JR.string("ui_setting_account_btn_title");
        joyple = Joyple.getInstance();
    }

    /**
     * Takes no arguments; the constructor sets all configuration.
     */
    public static GalvanoAccountManageFragment newInstance() {
        GalvanoAccountManageFragment fragment = new GalvanoAccountManageFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initialLayout binds every view field before setAccountsInfo uses them. The user and the
        // services come from Profile's local cache and are not fetched from the server here.
        super.onCreateView(inflater, container, savedInstanceState);
        initialLayout(rootView);
        hideProgress();
        user = Profile.getLocalUser();
        services = Profile.getServices();
        setAccountsInfo();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns the email, Google and Facebook add buttons back on after onClick or
        // callThirdPartyConnect turned them off, so they can be tapped again on return from
        // another screen or an external sign-in.
        addEmailBtn.setClickable(true);
        addGoogleBtn.setClickable(true);
        addFacebookBtn.setClickable(true);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        isNaverClick = false;

        if (viewId == connectedEmailLayout.getId()) {
            fragmentAware.fragmentDataMove(this, new JoypleEmailSetupFragment(), emailValue + "|" + user.isEmailCert() + "|GalvanoAccountManageFragment");

        } else if (viewId == addGoogleBtn.getId()) {
            callThirdPartyConnect(AuthType.GOOGLE);

        } else if (viewId == addFacebookBtn.getId()) {
            callThirdPartyConnect(AuthType.FACEBOOK);

        } else if (viewId == addTwitterBtn.getId()) {
            callThirdPartyConnect(AuthType.TWITTER);

        } else if (viewId == addKakaoBtn.getId()) {

        } else if (viewId == addNaverBtn.getId()) {
            isNaverClick = true;
            callThirdPartyConnect(AuthType.NAVER);

        } else if (viewId == addEmailBtn.getId()) {
            // Turned off so a second tap cannot push another enroll screen; onResume turns it on
            // again.
            addEmailBtn.setClickable(false);

            // The enroll screen gets the user's birthday as its only data.
            fragmentAware.fragmentDataMove(this, new JoypleEmailEnrollFragment(), user.getBirthday());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the result to the superclass and only logs it; no permission result changes this
        // screen.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.d(TAG + "GalvanoAccountManager onRequestPermissionResult:::");
    }

    /**
     * Only the Google and Facebook add buttons are locked, whatever the authType. Progress stays
     * visible until onConnect or thirdConnectServiceCallback hides it.
     */
    private void callThirdPartyConnect(AuthType authType) {
        addGoogleBtn.setClickable(false);
        addFacebookBtn.setClickable(false);

        this.connectAuthType = authType;

        showProgress();

        // The provider client is looked up by the numeric login type of the chosen AuthType. The
        // link-result callback is attached before the login starts.
        AuthClient serviceProvider = AuthClient.getInstance(connectAuthType.getLoginType());
        serviceProvider.setConnectServiceCallback(thirdConnectServiceCallback);
        // Every provider gets the same AUTH_CONNECT_TYPE mode. Session states arrive in
        // authorizationCallback, and the link verdict arrives in thirdConnectServiceCallback.
        serviceProvider.thirdPartyLogin(activity, Joyple.AUTH_CONNECT_TYPE, authorizationCallback);
    }

    /**
     * Maps session states to the UI. ACCESS keeps progress visible. OPEN turns the buttons on and
     * sets the activity result without finishing the activity. ACCESS_FAILED turns them on and
     * shows an error dialog. JOIN only hides progress, and any other state is only logged.
     * sessionState must not be null because equals is called on it.
     */
    private void onConnect(JoypleSession.State sessionState, JoypleException exception) {

        if (sessionState.equals(JoypleSession.State.ACCESS)) {
            showProgress();
        } else if (sessionState.equals(JoypleSession.State.OPEN)) {

            addGoogleBtn.setClickable(true);
            addFacebookBtn.setClickable(true);

            hideProgress();

            // Only the result code is recorded; the activity stays open and the fragment keeps
            // showing.
            getActivity().setResult(JoypleActivityHelper.AUTHORIZATION_SUCCESS_CODE);
        } else if (sessionState.equals(JoypleSession.State.ACCESS_FAILED)) {

            addGoogleBtn.setClickable(true);
            addFacebookBtn.setClickable(true);

            hideProgress();

            // exception must not be null in this state, because the method reads its API error
            // without a check.
            finishLoginActivityByLoginError(exception);
        } else if (sessionState.equals(JoypleSession.State.JOIN)) {
            hideProgress();
        }
        Logger.i(TAG + "onLogin STATE:%s", sessionState);
    }

    /**
     * Forwards each session state change from the provider login to onConnect, then logs the state
     * name; state must not be null.
     */
    private JoypleSession.JoypleStatusCallback authorizationCallback = new JoypleSession.JoypleStatusCallback() {

        @Override
        public void callback(JoypleSession session, JoypleSession.State state, JoypleException exception) {
            GalvanoAccountManageFragment.this.onConnect(state, exception);

            Logger.d(TAG + "authorizationCallback, callback() , state:%s", state.name());
        }
    };

    /**
     * Shows the API error code from the exception in an AsyncErrorDialog and logs the code and the
     * type. The activity is left open.
     */
    private void finishLoginActivityByLoginError(JoypleException exception) {
        int errorCode = exception.getAPIError().getErrorCode();
        String errorType = exception.getAPIError().getErrorType();

        AsyncErrorDialog dialog = new AsyncErrorDialog(getActivity());
        dialog.show(errorCode);

        Logger.e(exception, TAG + "ACCESS_FAILED: errorCode:%d, errorType:%s", errorCode, errorType);
    }

    /**
     * Receives the server's verdict on linking the new provider. success ignores the JSON and
     * calls getProfile so the rows are redrawn; progress stays visible until getProfile's receiver
     * hides it.
     */
    private final AuthClient.ThirdConnectServiceCallback thirdConnectServiceCallback = new AuthClient.ThirdConnectServiceCallback() {

        @Override
        public void success(JSONObject json) {
            addGoogleBtn.setClickable(true);
            addFacebookBtn.setClickable(true);

            getProfile();
        }

        @Override
        public void failed(int errorCode, String errorType) {
            addGoogleBtn.setClickable(true);
            addFacebookBtn.setClickable(true);

            // progress 비활성화
            hideProgress();

            // The token of the failed link is kept for the duplicate-account lookup below.
            final String failedToken = AuthClientFacebook.facebookToken;
            // Every failure expires the provider session, whatever the code, before the code is
            // checked.
            AuthClient.do3rdPartyExpires(connectAuthType.getLoginType());
            // Only codes -121 and -122 take the already-connected path; any other code shows the
            // server-status dialog. On that path the duplicate chooser needs both the
            // use_duplicate_account_change resource flag and a Facebook connect. Otherwise a plain
            // already-connected dialog appears.
            if (errorCode == -121 || errorCode == -122) {
                if (Joyple.getContext().getResources().getBoolean(JR.bool("use_duplicate_account_change"))) {
                    if (connectAuthType.equals(AuthType.FACEBOOK)) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                        // A full-screen black layer at 0.65 alpha. Its empty click listener takes
                        // all taps, so the screen below cannot be used while the chooser is open.
                        dimLayout = new RelativeLayout(getActivity());
                        dimLayout.setBackgroundResource(JR.color("Black"));
                        dimLayout.setAlpha(0.65f);
                        dimLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        // Added to the activity content before the alert view, so it lies under
                        // it. Both use MATCH_PARENT parameters.
                        getActivity().addContentView(dimLayout, params);

                        galvanoDuplicationAccountAlertView = new GalvanoDuplicationAccountAlertView(getActivity());
                        // Added last, so the alert is drawn above the dim layer.
                        getActivity().addContentView(galvanoDuplicationAccountAlertView, params);

                        galvanoDuplicationAccountAlertView.setOnGalvanoViewEvent(new GalvanoViewEventListener() {
                            @Override
                            public void onReceiveEvent(GalvanoViewEvent event) {
                                // On select the overlay stays up, because the lookup's response
                                // finishes the activity on success and on error. On cancel both
                                // views are removed through their parents and the fragment is
                                // usable again. Other events are ignored.
                                if (event.equals(GalvanoViewEvent.DUPLICATION_ACCOUNT_SELECT)) {
                                    // The token is the one of the link that just failed,
                                    // read before the expiry above cleared it. The twitter key,
                                    // uid and password are null because Facebook needs none of them.
                                    getAlreadyConnectedAccount(AuthType.FACEBOOK.getLoginType(), failedToken, null, null, null);
                                } else if (event.equals(GalvanoViewEvent.DUPLICATION_ACCOUNT_CANCEL)) {
                                    ((ViewManager) dimLayout.getParent()).removeView(dimLayout);
                                    ((ViewManager) galvanoDuplicationAccountAlertView.getParent()).removeView(galvanoDuplicationAccountAlertView);
                                }
                            }
                        });
                    } else {
                        // A Facebook duplicate with the resource flag off, or any other provider's
                        // duplicate, shows the same already-connected dialog.
                        AsyncErrorDialog dialog = new AsyncErrorDialog(getActivity(), JR.string("errorui_account_connected_label_title"));
                        dialog.show();
                    }
                } else {
                    AsyncErrorDialog dialog = new AsyncErrorDialog(getActivity(), JR.string("errorui_account_connected_label_title"));
                    dialog.show();
                }
            } else {
                // Shown for every failure code outside the two duplicate codes.
                AsyncErrorDialog dialog = new AsyncErrorDialog(getActivity(), JR.string("joyple_alert_server_status"));
                dialog.show();
            }
        }
    };

    /**
     * Posts a verify-account search and passes its outcome to the calling activity. The parameters
     * depend on loginType: JOYPLE adds uid and pw, TWITTER adds sns_key, and TWITTER, FACEBOOK and
     * GOOGLE add sns_access_token. For the Facebook call made here, the request therefore carries
     * only login_type and sns_access_token.
     */
    private void getAlreadyConnectedAccount(int loginType, String sns_access_token, String twitter_sns_key, String joyple_userId, String joyple_pw) {
        // Stored in a static field before the request is sent, so it is set even when the lookup
        // fails.
        Joyple.mergeAccountType = loginType;

        JoypleAppRequest request = new JoypleAppRequest(GalvanoAccounts.VERIFY_ACCOUNT_SEARCH_URI);
        request.addParameter("login_type", loginType);

        if (loginType == AuthType.JOYPLE.getLoginType()) {
            request.addParameter("uid", joyple_userId);
            request.addParameter("pw", joyple_pw);
        }

        if (loginType == AuthType.TWITTER.getLoginType()) {
            request.addParameter("sns_key", twitter_sns_key);
        }
        if (loginType == AuthType.TWITTER.getLoginType() || loginType == AuthType.FACEBOOK.getLoginType() || loginType == AuthType.GOOGLE.getLoginType()) {
            // A null token is sent as an empty string, so the parameter is always present for
            // these three types.
            request.addParameter("sns_access_token", sns_access_token == null ? "":sns_access_token);
        }
        // Both outcomes set JOYPLE_DUPLICATION_ACCOUNT and finish the activity. The extra "status"
        // tells them apart: 1 with userkey and account_id, 0 with errorCode and errorType.
        request.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject json, Response response) throws JSONException {
                Logger.i(TAG + ", facebook verifyAccountSearch onComplete called");
                // optString yields an empty string for a missing key, so the intent extras are
                // never null.
                String userkey = json.optString("userkey");
                // The user key is also kept in the static Joyple.verified_userkey, apart from the
                // result intent.
                Joyple.verified_userkey = userkey;

                String account_id = json.optString("account_id");

                Intent data = new Intent();
                data.putExtra("status", 1);
                data.putExtra("userkey", userkey);
                data.putExtra("account_id", account_id);
                getActivity().setResult(JoypleActivityHelper.JOYPLE_DUPLICATION_ACCOUNT, data);
                getActivity().finish();
            }

            @Override
            public void onError(Response response) {
                int errorCode = response.getAPIError().getErrorCode();
                String errorType = response.getAPIError().getErrorType();
                Logger.i(TAG + ", getAlreadyConnectedAccount onError, errorCode:%d, errorType:%s", errorCode, errorType);

                Intent data = new Intent();

                data.putExtra("status", 0);
                data.putExtra("errorCode", errorCode);
                data.putExtra("errorType", errorType);

                getActivity().setResult(JoypleActivityHelper.JOYPLE_DUPLICATION_ACCOUNT, data);
                getActivity().finish();

            }
        });
    }

    /**
     * Binds every view field, places the connect area below the top area and hides the add buttons
     * of providers turned off in the Joyple configuration.
     */
    private void initialLayout(View view) {
        topContentArea = (RelativeLayout) view.findViewById(JR.id("account_manage_top_ly"));
        addConnectArea = (RelativeLayout) view.findViewById(JR.id("account_manage_connect_ly"));

        RelativeLayout.LayoutParams addContentAreaLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // getDimension returns pixels as a float; the int cast drops the fraction.
        addContentAreaLayout.topMargin = (int) getResources().getDimension(JR.dimen("base_top_bottom_margin"));
        addContentAreaLayout.addRule(RelativeLayout.BELOW, topContentArea.getId());

        // Portrait and landscape differ only in the horizontal padding and margins, which use the
        // base and land dimensions. Vertical values are the same. An undefined orientation keeps
        // the layout file's padding and no side margins, with only the top margin and the BELOW
        // rule.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            topContentArea.setPadding(
                    (int) getResources().getDimension(JR.dimen("base_left_right_margin")),
                    (int) getResources().getDimension(JR.dimen("base_top_bottom_margin")),
                    (int) getResources().getDimension(JR.dimen("base_left_right_margin")),
                    (int) getResources().getDimension(JR.dimen("base_top_bottom_margin")));

            addContentAreaLayout.rightMargin = (int) getResources().getDimension(JR.dimen("base_left_right_margin"));
            addContentAreaLayout.leftMargin = (int) getResources().getDimension(JR.dimen("base_left_right_margin"));
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topContentArea.setPadding(
                    (int) getResources().getDimension(JR.dimen("land_left_right_margin")),
                    (int) getResources().getDimension(JR.dimen("base_top_bottom_margin")),
                    (int) getResources().getDimension(JR.dimen("land_left_right_margin")),
                    (int) getResources().getDimension(JR.dimen("base_top_bottom_margin")));

            addContentAreaLayout.rightMargin = (int) getResources().getDimension(JR.dimen("land_left_right_margin"));
            addContentAreaLayout.leftMargin = (int) getResources().getDimension(JR.dimen("land_left_right_margin"));
        }

        // These parameters replace those from the layout file for the connect area, including its
        // position rule.
        addConnectArea.setLayoutParams(addContentAreaLayout);

        addAccountExplainLayout = (RelativeLayout) view.findViewById(JR.id("account_manage_addexplain_ly"));

        connectedAccountLayout = (LinearLayout) view.findViewById(JR.id("account_manage_connected_ly"));
        connectedEmailLayout = (RelativeLayout) view.findViewById(JR.id("account_manage_connected_email_btn"));
        connectedGoogleLayout = (RelativeLayout) view.findViewById(JR.id("account_manage_connected_google_btn"));
        connectedFacebookLayout = (RelativeLayout) view.findViewById(JR.id("account_manage_connected_facebook_btn"));
        connectedTwitterLayout = (RelativeLayout) view.findViewById(JR.id("account_manage_connected_twitter_btn"));
        connectedKakaoLayout = (RelativeLayout) view.findViewById(JR.id("account_manage_connected_kakao_btn"));
        connectedNaverLayout = (RelativeLayout) view.findViewById(JR.id("account_manage_connected_naver_btn"));

        emailAccount= (TextView) view.findViewById(JR.id("account_manage_connected_email_value_tv"));
        googleAccount= (TextView) view.findViewById(JR.id("account_manage_connected_google_value_tv"));
        facebookAccount= (TextView) view.findViewById(JR.id("account_manage_connected_facebook_value_tv"));
        twitterAccount= (TextView) view.findViewById(JR.id("account_manage_connected_twitter_value_tv"));
        kakaoAccount= (TextView) view.findViewById(JR.id("account_manage_connected_kakao_value_tv"));
        naverAccount= (TextView) view.findViewById(JR.id("account_manage_connected_naver_value_tv"));

        accountAddText = (TextView) view.findViewById(JR.id("account_manage_connect_title_tv"));

        addGoogleBtn = (RelativeLayout) view.findViewById(JR.id("account_manage_connect_google_ly"));
        addFacebookBtn = (RelativeLayout) view.findViewById(JR.id("account_manage_connect_facebook_ly"));
        addTwitterBtn = (RelativeLayout) view.findViewById(JR.id("account_manage_connect_twitter_ly"));
        addKakaoBtn = (RelativeLayout) view.findViewById(JR.id("account_manage_connect_kakao_ly"));
        addNaverBtn = (RelativeLayout) view.findViewById(JR.id("account_manage_connect_naver_ly"));
        addEmailBtn = (RelativeLayout) view.findViewById(JR.id("account_manage_connect_email_ly"));

        // These hidden states are set before setAccountsInfo runs, and setAccountsInfo makes an
        // add button VISIBLE for each service reported as not connected.
        if (!joyple.getUseFacebook()) {
            addFacebookBtn.setVisibility(View.GONE);
        }
        if (!joyple.getUseGooglePlus()) {
            addGoogleBtn.setVisibility(View.GONE);
        }
        if (!joyple.getUseNaver()) {
            addNaverBtn.setVisibility(View.GONE);
        }
        if (!joyple.getUseTwitter()) {
            addTwitterBtn.setVisibility(View.GONE);
        }
        if (!joyple.getUseKakao()){
            addKakaoBtn.setVisibility(View.GONE);
        }

        // Among the connected rows only the email row gets a listener; the other connected rows
        // are not tappable.
        connectedEmailLayout.setOnClickListener(this);
        addGoogleBtn.setOnClickListener(this);
        addFacebookBtn.setOnClickListener(this);
        addTwitterBtn.setOnClickListener(this);
        addKakaoBtn.setOnClickListener(this);
        addNaverBtn.setOnClickListener(this);
        addEmailBtn.setOnClickListener(this);

    }

    /**
     * Asks Profile to fetch the user and the services from the server, then reads both back from
     * Profile's local cache and redraws the rows. Both outcomes hide the progress started in
     * callThirdPartyConnect. A failure shows the error code and keeps the old rows.
     */
    private void getProfile() {
        Profile.requestProfileUserInfoServices(new JoypleEventReceiver() {
            @Override
            public void onSuccessEvent(JoypleEvent event, JSONObject json) {
                hideProgress();
                user = Profile.getLocalUser();
                services = Profile.getServices();
                setAccountsInfo();
            }

            @Override
            public void onFailedEvent(JoypleEvent event, int errorCode, String errorType, int responseCode) {
                hideProgress();
                Logger.d(TAG + "%s %d %s", event.name(), errorCode, responseCode);
                AsyncErrorDialog dialog = new AsyncErrorDialog(getActivity());
                dialog.show(errorCode);
            }
        });
    }

    /**
     * With a null list, shows the explanation and hides the connected list; on the GOOGLE market
     * it also hides the top area and shows the add title. Otherwise each entry updates its row.
     * Example: email connected and google not shows the email id and the Google add button;
     * isConnectedExist is then true.
     */
    private void setAccountsInfo() {
        // Read on every call; it must not be null, because equals is called on it.
        market = Galvano.getMarket();
        if(services == null){
            addAccountExplainLayout.setVisibility(View.VISIBLE);
            connectedAccountLayout.setVisibility(View.GONE);
            if(market.equals(GameInfoManager.Market.GOOGLE)){
                topContentArea.setVisibility(View.GONE);
                accountAddText.setVisibility(View.VISIBLE);
            }
        }else{
            addAccountExplainLayout.setVisibility(View.GONE);
            connectedAccountLayout.setVisibility(View.VISIBLE);
            boolean isConnectedExist = false;
            for (int i=0; i<services.size(); i++) {
                String serviceType = services.get(i).getServiceType();
                int isConnected = services.get(i).isConnected();
                if(isConnected == SERVICE_ON){
                    isConnectedExist = true;
                }

                // Entries that are not connected pass an empty id, so a row's text is set only
                // from a connected entry.
                String serviceId = "";
                if(isConnected == SERVICE_ON){
                    serviceId = services.get(i).getServiceId();
                }
                // Types outside this chain are skipped. A type that appears twice is drawn twice,
                // and the later entry wins.
                if (SERVICE_TYPE_EMAIL.equals(serviceType)) {
                    layoutEmailAccounts(isConnected, serviceId);
                } else if (SERVICE_TYPE_GOOGLE.equals(serviceType)) {
                    layoutGoogleAccounts(isConnected, serviceId);
                } else if (SERVICE_TYPE_FACEBOOK.equals(serviceType)) {
                    layoutFacebookAccounts(isConnected, serviceId);
                } else if (SERVICE_TYPE_FACEBOOK_CANVAS.equals(serviceType)) {
                    layoutFacebookAccounts(isConnected, serviceId);
                } else if (SERVICE_TYPE_TWITTER.equals(serviceType)) {
                    layoutTwitterAccounts(isConnected, serviceId);
                } else if (SERVICE_TYPE_KAKAO.equals(serviceType)) {
                    layoutKakaoAccounts(isConnected, serviceId);
                } else if (SERVICE_TYPE_NAVER.equals(serviceType)) {
                    layoutNaverAccounts(isConnected, serviceId);
                }
            }
            // On the GOOGLE market the top area shows only when at least one service is connected;
            // the add title always shows.
            if(market.equals(GameInfoManager.Market.GOOGLE)){
                if(!isConnectedExist){
                    topContentArea.setVisibility(View.GONE);
                }else{
                    topContentArea.setVisibility(View.VISIBLE);
                }
                accountAddText.setVisibility(View.VISIBLE);
            }else{

                // On other markets a list with no connected service falls back to the explanation
                // state of a null list. The top area and the add title keep their previous
                // visibility.
                if(!isConnectedExist){
                    addAccountExplainLayout.setVisibility(View.VISIBLE);
                    connectedAccountLayout.setVisibility(View.GONE);
                }else{
                    accountAddText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * emailValue is updated before the branch, so it follows the latest email entry even when
     * isConnected is neither 0 nor 1.
     */
    private void layoutEmailAccounts(int isConnected, String serviceId) {
        emailValue = serviceId;

        // The connected row and the add button are kept mutually exclusive. An isConnected value
        // other than 0 or 1 changes neither view.
        if (isConnected == SERVICE_OFF) {
            connectedEmailLayout.setVisibility(View.GONE);
            addEmailBtn.setVisibility(View.VISIBLE);
        } else if (isConnected == SERVICE_ON) {
            connectedEmailLayout.setVisibility(View.VISIBLE);
            emailAccount.setText(serviceId);
            addEmailBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Same toggle for Google. The text is set only when connected, so a hidden row keeps any old
     * text.
     */
    private void layoutGoogleAccounts(int isConnected, String serviceId) {
        if (isConnected == SERVICE_OFF) {
            connectedGoogleLayout.setVisibility(View.GONE);
            addGoogleBtn.setVisibility(View.VISIBLE);

        } else if (isConnected == SERVICE_ON) {
            connectedGoogleLayout.setVisibility(View.VISIBLE);
            googleAccount.setText(serviceId);

            addGoogleBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Used for both facebook and facebook_canvas entries; the later call decides the visible state
     * and the shown id.
     */
    private void layoutFacebookAccounts(int isConnected, String serviceId) {
        if (isConnected == SERVICE_OFF) {
            connectedFacebookLayout.setVisibility(View.GONE);
            addFacebookBtn.setVisibility(View.VISIBLE);

        } else if (isConnected == SERVICE_ON) {
            connectedFacebookLayout.setVisibility(View.VISIBLE);
            facebookAccount.setText(serviceId);

            addFacebookBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Same toggle for Twitter.
     */
    private void layoutTwitterAccounts(int isConnected, String serviceId) {
        if (isConnected == SERVICE_OFF) {
            connectedTwitterLayout.setVisibility(View.GONE);
            addTwitterBtn.setVisibility(View.VISIBLE);

        } else if (isConnected == SERVICE_ON) {
            connectedTwitterLayout.setVisibility(View.VISIBLE);
            twitterAccount.setText(serviceId);

            addTwitterBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Same toggle for Kakao.
     */
    private void layoutKakaoAccounts(int isConnected, String serviceId) {
        if (isConnected == SERVICE_OFF) {
            connectedKakaoLayout.setVisibility(View.GONE);
            addKakaoBtn.setVisibility(View.VISIBLE);

        } else if (isConnected == SERVICE_ON) {
            connectedKakaoLayout.setVisibility(View.VISIBLE);
            kakaoAccount.setText(serviceId);

            addKakaoBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Same toggle for Naver.
     */
    private void layoutNaverAccounts(int isConnected, String serviceId) {
        if (isConnected == SERVICE_OFF) {
            connectedNaverLayout.setVisibility(View.GONE);
            addNaverBtn.setVisibility(View.VISIBLE);

        } else if (isConnected == SERVICE_ON) {
            connectedNaverLayout.setVisibility(View.VISIBLE);
            naverAccount.setText(serviceId);

            addNaverBtn.setVisibility(View.GONE);
        }
    }

}
