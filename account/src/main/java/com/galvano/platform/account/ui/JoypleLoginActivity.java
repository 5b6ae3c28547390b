/*
 * Shows the account login screen and drives three login routes: email and password checked locally
 * before Joyple.authorize, Google or Facebook sign-in through AuthClient, and fragments for
 * password recovery and enrollment. Every route reports to the single authorizationCallback, whose
 * onLogin turns session states into a progress display, a success result with finish, an error
 * dialog, or hiding the quick-login view. A user cancel reaches the host's external status
 * callback either from the close button or from a back press that finishes the screen, the latter
 * reported in onPause. The email form slides in and out with two animations whose end listeners
 * keep isShowEmailArea and the two toggle icons in step.
 */
package com.galvano.platform.account.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvano.android.utils.DeviceUtilsManager;
import com.galvano.android.utils.ObjectUtils;
import com.galvano.platform.JR;
import com.galvano.platform.account.api.ui.AsyncErrorDialog;
import com.galvano.platform.account.core.AuthClient;
import com.galvano.platform.account.core.AuthType;
import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.account.core.JoypleActivityHelper;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.core.JoypleUtil;
import com.galvano.platform.account.core.LoginUIType;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.exception.type.JoypleExceptionType;
import com.galvano.platform.account.internal.Logger;
import com.galvano.platform.account.model.common.JoypleAPIError;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentAware;
import com.galvano.platform.account.ui.view.accounts.GalvanoQuickLoginView;
import com.galvano.platform.account.ui.view.accounts.JoypleAccountEnrollFragment;
import com.galvano.platform.account.ui.view.accounts.JoyplePasswordFindFragment;

import java.util.HashMap;
import java.util.Map;

public class JoypleLoginActivity extends JoypleActivity implements FragmentAware, View.OnClickListener {
    private static final String TAG = "GalvanoSimpleLoginActivity:";

    /**
     * Intent extra carrying the LoginUIType as an int; onCreate reads it and falls back to 1 when
     * the extra is absent.
     */
    private static final String LOGIN_VIEWTYPE_PARAM_KEY = "login_view_type";

    /**
     * Keys of the request map that requestGalvanoLoginAPI hands to Joyple.authorize; uid and pw
     * carry the email and password exactly as typed, without trimming.
     */
    private static final String LOGIN_TYPE_PARAM_KEY = "login_type";
    private static final String LOGIN_ID_PARAM_KEY = "uid";
    private static final String LOGIN_PW_PARAM_KEY = "pw";
    private static final String LOGIN_MCC_PARAM_KEY = "mcc";

    /**
     * True only between a back press that finishes the activity and the next onResume; onPause
     * reads it to report a user cancel.
     */
    private boolean isBackPressed = false;

    /**
     * Set once in onCreate from the intent; it chooses the title text and is passed to AuthClient
     * and to the enroll fragment.
     */
    private LoginUIType loginViewType;
    private Joyple joyple = Joyple.getInstance();

    /**
     * Starts false in every new instance, so the email form begins hidden; it changes only in the
     * two animation end listeners.
     */
    private boolean isShowEmailArea;

    private Animation showEmailAreaAni;
    private Animation hideEmailAreaAni;

    private RelativeLayout closeBtn;
    private LinearLayout loginAccountThirdpartyLayout;

    private EditText accountText;
    private EditText passwordText;
    private TextView accountErrText;
    private TextView passwordErrText;
    private TextView titleText;

    private RelativeLayout galvanoLoginConfirmBtn;
    private RelativeLayout findPasswordViewBtn;
    private RelativeLayout enrollViewBtn;

    private RelativeLayout googleLoginLayout;
    private RelativeLayout facebookLoginLayout;
    private RelativeLayout emailLoginLayout;
    private RelativeLayout emailLoginAreaLayout;

    private ImageView emailAreaHide;
    private ImageView emailAreaShow;

    /**
     * Shared sink for every login route: the email request forwards to it, and it is handed to the
     * third-party clients and to the password-find and enroll fragments, so every outcome ends in
     * onLogin. The state is logged after onLogin even when onLogin has called finish, since finish
     * does not stop this method.
     */
    private JoypleSession.JoypleStatusCallback authorizationCallback = new JoypleSession.JoypleStatusCallback() {
        @Override
        public void callback(JoypleSession session, JoypleSession.State state, JoypleException exception) {
            onLogin(state, exception);
            Logger.d("GalvanoSimpleLoginActivity:authorizationCallback, callback() , state:%s", state.name());
        }
    };

    /**
     * Returns the view type read in onCreate; it is null before onCreate has run.
     */
    public LoginUIType getLoginUIType() {
        return loginViewType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(JR.layout("galvano_login_account"));
        setStatuCallback(authorizationCallback);

        // The int-to-LoginUIType mapping is left to LoginUIType.valueOf; this must run before
        // initializeLayout, which picks the title from it.
        loginViewType = LoginUIType.valueOf(getIntent().getIntExtra(LOGIN_VIEWTYPE_PARAM_KEY, 1));

        initializeLayout();
        setImmersiveMode();
    }

    /**
     * Looks up every view, sets this activity as click listener on the seven clickable views,
     * hides provider rows that Joyple has turned off, and builds both email-area animations.
     */
    private void initializeLayout() {
        closeBtn = (RelativeLayout) findViewById(JR.id("login_account_close_btn"));
        loginAccountThirdpartyLayout = (LinearLayout) findViewById(JR.id("login_account_third_party_ly"));
        accountText = (EditText) findViewById(JR.id("login_account_galvano_email_et"));
        passwordText = (EditText) findViewById(JR.id("login_account_galvano_password_et"));
        accountErrText = (TextView) findViewById(JR.id("login_account_galvano_email_err_text"));
        passwordErrText = (TextView) findViewById(JR.id("login_account_galvano_password_err_text"));

        galvanoLoginConfirmBtn = (RelativeLayout) findViewById(JR.id("login_account_galvano_login_btn"));
        findPasswordViewBtn = (RelativeLayout) findViewById(JR.id("login_account_find_password_btn"));
        enrollViewBtn = (RelativeLayout) findViewById(JR.id("login_account_enroll_btn"));

        titleText = (TextView) findViewById(JR.id("login_account_top_title_tv"));

        closeBtn.setOnClickListener(this);
        galvanoLoginConfirmBtn.setOnClickListener(this);
        findPasswordViewBtn.setOnClickListener(this);
        enrollViewBtn.setOnClickListener(this);

        googleLoginLayout = (RelativeLayout) findViewById(JR.id("login_google_ly"));
        facebookLoginLayout = (RelativeLayout) findViewById(JR.id("login_facebook_ly"));
        emailLoginLayout = (RelativeLayout) findViewById(JR.id("login_email_ly"));
        emailLoginAreaLayout = (RelativeLayout) findViewById(JR.id("login_account_galvano_email_area_ly"));

        emailAreaHide = (ImageView) findViewById(JR.id("login_email_area_hide_ib"));
        emailAreaShow = (ImageView) findViewById(JR.id("login_email_area_visible_ib"));

        if(loginViewType == LoginUIType.OTHER_LOGIN_UI) {
            titleText.setText(JR.string("ui_start_other_btn_title"));
        } else {
            titleText.setText(JR.string("ui_login_login_top_title"));
        }

        // A hidden provider row still gets a listener below, but a GONE view receives no taps, so
        // its onClick branch is not reached.
        if(!joyple.getUseFacebook()) {
            facebookLoginLayout.setVisibility(View.GONE);
        }

        if(!joyple.getUseGooglePlus()) {
            googleLoginLayout.setVisibility(View.GONE);
        }

        googleLoginLayout.setOnClickListener(this);
        facebookLoginLayout.setOnClickListener(this);
        emailLoginLayout.setOnClickListener(this);

        // With the field's initial false this takes the else branch: form GONE, emailAreaHide
        // visible, emailAreaShow GONE, the same icon state the hide animation leaves behind.
        if(isShowEmailArea) {
            emailLoginAreaLayout.setVisibility(View.VISIBLE);
            emailAreaHide.setVisibility(View.GONE);
            emailAreaShow.setVisibility(View.VISIBLE);
        } else {
            emailLoginAreaLayout.setVisibility(View.GONE);
            emailAreaHide.setVisibility(View.VISIBLE);
            emailAreaShow.setVisibility(View.GONE);
        }

        // The form becomes visible when the slide-in starts so it is drawn while moving; the flag
        // and icons change only at the end, so a tap during the animation still sees the old flag
        // and restarts the same animation.
        showEmailAreaAni = AnimationUtils.loadAnimation(this, JR.anim("email_login_area_show"));
        showEmailAreaAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                emailLoginAreaLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                emailAreaHide.setVisibility(View.GONE);
                emailAreaShow.setVisibility(View.VISIBLE);
                isShowEmailArea = true;
            }
        });

        // The form stays visible while it slides out and becomes GONE only when the animation
        // ends, when the layout stops reserving its space.
        hideEmailAreaAni = AnimationUtils.loadAnimation(this, JR.anim("email_login_area_hide"));
        hideEmailAreaAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                emailLoginAreaLayout.setVisibility(View.GONE);
                emailAreaHide.setVisibility(View.VISIBLE);
                emailAreaShow.setVisibility(View.GONE);
                isShowEmailArea = false;
            }
        });

        // Raises the third-party row to the top of its parent's z-order so it is drawn and touched
        // above any overlapping sibling.
        loginAccountThirdpartyLayout.bringToFront();
    }

    /**
     * Runs on both gaining and losing focus; re-applying the flags each time brings back hidden
     * system bars after the system has shown them again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        setImmersiveMode();
    }

    /**
     * Matches the clicked view's id through an if-else chain; a view matching none of the seven
     * ids does nothing.
     */
    @Override
    public void onClick(View v) {
        int resId = v.getId();

        if(resId == galvanoLoginConfirmBtn.getId()) {
            // Raw field text goes to validation, so an email with a trailing space is judged by
            // JoypleUtil exactly as typed.
            String account = accountText.getText().toString();
            String password = passwordText.getText().toString();
            attempGalvanoLogin(account, password);
        } else if(resId == closeBtn.getId()) {
            // This path never sets isBackPressed, so onPause does not report a second cancel for
            // this finish.
            hideSoftKeyboard(v);
            JoypleSession.JoypleStatusCallback joypleExternalStatusCallback = Joyple.getInstance().getExternalStatusCallback();
            joypleExternalStatusCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.ACCESS_FAILED, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.USER_LOGIN_CANCELED));
            this.finish();
        } else if(resId == findPasswordViewBtn.getId()) {
            // Both fragments receive authorizationCallback, so a login completed inside them goes
            // through onLogin like the other routes.
            BaseFragment passwordFindFragment =  JoyplePasswordFindFragment.newInstance(authorizationCallback);
            showFragment(passwordFindFragment, true, false);
        } else if(resId == enrollViewBtn.getId()) {
            BaseFragment accountEnrollFragment = JoypleAccountEnrollFragment.newInstance(authorizationCallback, loginViewType);
            showFragment(accountEnrollFragment, true, false);
        } else if(resId == googleLoginLayout.getId()) {
            // Both provider rows are disabled before the request so a second tap cannot start
            // another sign-in; onLogin's ACCESS_FAILED branch and onResume make them tappable
            // again.
            googleLoginLayout.setClickable(false);
            facebookLoginLayout.setClickable(false);
            AuthClient authClientGoogle = AuthClient.getInstance(AuthType.GOOGLE.getLoginType(), loginViewType);
            authClientGoogle.thirdPartyLogin(this, Joyple.AUTH_LOGIN_TYPE, authorizationCallback);
        } else if(resId == facebookLoginLayout.getId()) {
            // Same guard as the Google branch; AuthClient.getInstance picks the client from the
            // login type and also receives the view type.
            googleLoginLayout.setClickable(false);
            facebookLoginLayout.setClickable(false);
            AuthClient authClientFacebook = AuthClient.getInstance(AuthType.FACEBOOK.getLoginType(), loginViewType);
            authClientFacebook.thirdPartyLogin(this, Joyple.AUTH_LOGIN_TYPE, authorizationCallback);
        } else if(resId == emailLoginLayout.getId()) {
            // The direction follows the flag, which changes only when an animation ends.
            if(isShowEmailArea) {
                emailLoginAreaLayout.startAnimation(hideEmailAreaAni);
            } else {
                emailLoginAreaLayout.startAnimation(showEmailAreaAni);
            }
        }
    }

    /**
     * ORs the flags onto the current visibility so bits set elsewhere survive, and gates each flag
     * on the API level that introduced it. Example: on API 17 HIDE_NAVIGATION (14) and FULLSCREEN
     * (16) are added, but IMMERSIVE_STICKY is skipped because it needs 19.
     */
    private void setImmersiveMode() {
        View decorView = getWindow().getDecorView();

        int uiOption = decorView.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decorView.setSystemUiVisibility(uiOption);
    }

    /**
     * Builds the request from five entries and calls authorize; the anonymous callback handles an
     * error locally first, then forwards every state to authorizationCallback.
     */
    private void requestGalvanoLoginAPI(String account, String password) {
        Map<String, Object> accountInfo = new HashMap<String, Object>();

        accountInfo.put(LOGIN_TYPE_PARAM_KEY, AuthType.JOYPLE.getLoginType());
        accountInfo.put(LOGIN_ID_PARAM_KEY, account);
        accountInfo.put(LOGIN_PW_PARAM_KEY, password);
        accountInfo.put(LOGIN_MCC_PARAM_KEY, DeviceUtilsManager.getInstance().getMcc());

        // Always 1 on this path; it is sent as the device_collect_state entry.
        int deviceCollectState = 1;
        accountInfo.put("device_collect_state", deviceCollectState);

        // joyple.joypleActivity is passed rather than this, so the authorize call runs against
        // whatever activity Joyple currently holds.
        joyple.authorize(joyple.joypleActivity, accountInfo,
            new JoypleSession.JoypleStatusCallback() {

                @Override
                public void callback(JoypleSession session, JoypleSession.State state, JoypleException exception) {
                    // Only the exception decides success or failure; on OPEN onLogin sets the
                    // result and finishes.
                    if(exception != null) {
                        // Both inputs are cleared on any server error before the dialog appears,
                        // so the user must type both again.
                        initAccountField();

                        JoypleAPIError responseError = exception.getAPIError();
                        AsyncErrorDialog dialog = new AsyncErrorDialog(JoypleLoginActivity.this);
                        // The dialog receives only the numeric code; the error type is not used on
                        // this path.
                        dialog.show(responseError.getErrorCode());
                    }

                    // The shared callback runs after the local handling. On failure the error
                    // dialog is shown here, and onLogin may show a second dialog for the same code.
                    authorizationCallback.callback(session, state, exception);
                }
            }
        );
    }

    /**
     * Validates in a fixed order and stops at the first failure: empty email, empty password,
     * email format, password format. Example: email 'a@b' with an empty password shows only the
     * empty-password message, because both emptiness checks run before either format check; only
     * when all four pass is requestGalvanoLoginAPI called.
     */
    private void attempGalvanoLogin(String account, String password) {

        if (TextUtils.isEmpty(account)) {
            accountErrText.setText(JR.string("errorui_common_emptyemail_label_title"));
            accountErrText.setVisibility(View.VISIBLE);
            accountText.requestFocus();
            return;
        } else {
            // Each passed check hides its earlier message, so an old error does not stay on screen
            // after the field is corrected.
            accountErrText.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(password)) {
            passwordErrText.setText(JR.string("errorui_common_emptypw_label_title"));
            passwordErrText.setVisibility(View.VISIBLE);
            passwordText.requestFocus();
            return;
        } else {
            passwordErrText.setVisibility(View.GONE);
        }

        boolean isVaild = JoypleUtil.isValidateEmailAddress(account);
        if (!isVaild) {
            // A malformed email is wiped and refocused while the password is kept; a malformed
            // password, checked later, wipes only the password field.
            accountText.setText("");
            accountText.requestFocus();
            accountErrText.setText(JR.string("errorui_common_invalidemail_label_title"));
            accountErrText.setVisibility(View.VISIBLE);
            return;
        } else {
            accountErrText.setVisibility(View.GONE);
        }

        isVaild = JoypleUtil.isValidatePassword(password);
        if (!isVaild) {
            passwordText.setText("");
            passwordText.requestFocus();
            passwordErrText.setText(JR.string("errorui_common_invalidpw_label_title"));
            passwordErrText.setVisibility(View.VISIBLE);
            return;
        } else {
            passwordErrText.setVisibility(View.GONE);
        }

        requestGalvanoLoginAPI(account, password);
    }

    /**
     * Clears both inputs after a failed server login; the error labels are left as they were.
     */
    private void initAccountField() {
        accountText.setText("");
        passwordText.setText("");
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Maps the session state to the UI: ACCESS shows progress, OPEN hides it and finishes with a
     * success result, ACCESS_FAILED re-enables the provider rows and may show a dialog, JOIN hides
     * progress and the quick-login view if there is one; any other state is only logged.
     * sessionState must be non-null because equals is called on it.
     */
    private void onLogin(JoypleSession.State sessionState, JoypleException exception) {
        if (sessionState.equals(JoypleSession.State.ACCESS)) {
            joyple.showProgress(this);

        } else if (sessionState.equals(JoypleSession.State.OPEN)) {
            joyple.hideProgress();
            // The result code is set before finish so the caller receives the success code in its
            // onActivityResult.
            setResult(JoypleActivityHelper.AUTHORIZATION_SUCCESS_CODE);
            finish();

        } else if (sessionState.equals(JoypleSession.State.ACCESS_FAILED)) {
            // A failed attempt leaves the screen open, so the rows disabled in onClick are turned
            // back on for another try.
            googleLoginLayout.setClickable(true);
            facebookLoginLayout.setClickable(true);
            joyple.hideProgress();
            finishLoginActivityByLoginError(exception);

        } else if (sessionState.equals(JoypleSession.State.JOIN)) {
            joyple.hideProgress();

            // ObjectUtils.isEmpty covers the case where Joyple holds no quick-login view, and then
            // nothing is hidden.
            GalvanoQuickLoginView galvanoQuickLoginView = joyple.getQuickLoginView();
            if( !ObjectUtils.isEmpty(galvanoQuickLoginView) ) {
                joyple.setHideQuickLoginView(galvanoQuickLoginView);
            }
        }
        Logger.i("GalvanoSimpleLoginActivity:onLogin STATE:%s",sessionState);
    }

    /**
     * Does not finish the activity; it shows a dialog and logs only for codes outside the two
     * silent ranges.
     */
    private void finishLoginActivityByLoginError(JoypleException exception) {
        int errorCode = exception.getAPIError().getErrorCode();
        String errorType = exception.getAPIError().getErrorType();

        // No dialog for error codes -112..-101 and -134..-129
        if( !(-101 >= errorCode && errorCode >= -112) && !(-129 >= errorCode && errorCode >= -134) ) {
            // Example: -105 lies in -112..-101, so the first negated test is false and nothing is
            // shown or logged; -100 and -113 fall outside both ranges and get a dialog and an
            // error log.
            AsyncErrorDialog dialog = new AsyncErrorDialog(this);
            dialog.show(errorCode);
            Logger.e(exception, "GalvanoSimpleLoginActivity: finishLoginActivityByLoginError ACCESS_FAILED: errorCode:%d, errorType:%s", errorCode, errorType);
        }
    }

    @Override
    public void fragmentOnStart(BaseFragment fragment) {
    }

    @Override
    public void fragmentSwitch(BaseFragment currentFragment, BaseFragment newFragment) {
        // Delegates to the base activity's switchFragments with the fragments unchanged.
        switchFragments(currentFragment, newFragment);
    }

    @Override
    public void fragmentSwitch(BaseFragment currentFragment, BaseFragment newFragment, boolean backStep) {

    }

    @Override
    public void fragmentDataMove(BaseFragment currentFragment, BaseFragment newFragment, String data) {
        // The string travels under the key DATA; setArguments replaces any arguments the new
        // fragment already had, so the receiving fragment must read that key.
        Bundle arguments = new Bundle();
        arguments.putString("DATA", data);

        newFragment.setArguments(arguments);

        switchFragments(currentFragment, newFragment);
    }

    @Override
    public void fragmentDataMove(BaseFragment currentFragment, BaseFragment newFragment, String data, boolean backStep) {

    }

    @Override
    public void fragmentPushBack() {
        // Lets a fragment step back by popping through the base activity instead of simulating a
        // back press, so isBackPressed stays untouched.
        popFragment();
    }

    @Override
    public void fragmentFinish(BaseFragment fragment) {
        // Removal goes through the base activity; the activity itself stays open.
        removeFragment(fragment);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to each enabled provider, Facebook first and then Google, with
        // the same codes; neither call is told which provider started the flow.
        super.onActivityResult(requestCode, resultCode, data);

        if(joyple.getUseFacebook()) {
            joyple.onActivityResult(this, AuthType.FACEBOOK, requestCode, resultCode, data);
        }

        if(joyple.getUseGooglePlus()) {
            joyple.onActivityResult(this, AuthType.GOOGLE, requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the foreground clears the cancel flag, and rows disabled before a
        // provider sign-in that paused this screen become tappable again.
        isBackPressed = false;
        googleLoginLayout.setClickable(true);
        facebookLoginLayout.setClickable(true);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // fragmentManager comes from the base activity; the back-stack depth is logged each time
        // the fragments resume.
        Logger.d("GalvanoSimpleLoginActivity:current back-stack entry count: %d", fragmentManager.getBackStackEntryCount());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The flag is set only by a back press that finishes the screen, and the activity pauses
        // afterwards, so the host's external callback is told USER_LOGIN_CANCELED once per back
        // press that closes the screen. onResume clears the flag so that later
        // pauses do not report a cancel.
        if(isBackPressed) {
            Logger.d("GalvanoSimpleLoginActivity:onPause() isBackPressed true");
            JoypleSession.JoypleStatusCallback joypleExternalStatusCallback = Joyple.getInstance().getExternalStatusCallback();
            // Same cancel report as the close button, sent with the currently active session.
            joypleExternalStatusCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.ACCESS_FAILED, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.USER_LOGIN_CANCELED));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super pops a back-stack fragment when one exists and otherwise finishes the activity;
        // isFinishing, read next, tells which of the two happened.
        super.onBackPressed();
        // A back press that only pops a fragment leaves the screen open, and a later pause for
        // another reason is no cancel.
        isBackPressed = isFinishing();
    }
}
