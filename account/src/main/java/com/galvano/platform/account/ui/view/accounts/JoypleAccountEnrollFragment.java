/*
 * Runs a three-step email sign-up screen inside one fragment: a credentials panel, an optional
 * birth date and gender panel, and a completion panel. The fields isBaseInfoWrite and
 * isEnrollComplete choose which panel onCreateView shows. Later steps switch panels directly from
 * their callbacks. onClick checks the typed credentials, starts the join authorization, then posts
 * the optional profile data. The nested date picker writes the chosen date back into this
 * fragment, and the enroll button reads it from there. The game start button hands the active
 * session to the stored status callback, or reports a failure.
 */
package com.galvano.platform.account.ui.view.accounts;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galvano.android.utils.DeviceUtilsManager;
import com.galvano.platform.JR;
import com.galvano.platform.account.api.ui.AsyncErrorDialog;
import com.galvano.platform.account.core.AuthClient;
import com.galvano.platform.account.core.AuthType;
import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.core.JoypleUtil;
import com.galvano.platform.account.core.LoginUIType;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.exception.type.JoypleExceptionType;
import com.galvano.platform.account.internal.Logger;
import com.galvano.platform.account.internal.MessageUtils;
import com.galvano.platform.account.model.common.JoypleAPIError;
import com.galvano.platform.account.net.JoypleApp;
import com.galvano.platform.account.net.JoypleAppRequest;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.Response;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.common.GalvanoViewEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JoypleAccountEnrollFragment extends BaseFragment implements View.OnClickListener {
    private static final int ADD_USER_INFO_DISUSE = 0;
    /**
     * Sent as device_collect_state in every join request built by vaildAccount.
     */
    private static final int DEVICE_COLLECT_ON = 1;

    /**
     * Codes sent as the gender parameter. The value 0 means no radio was picked, and
     * callAdditionalChangeAPI then leaves the parameter out.
     */
    private static final int GENDER_MEN = 1, GENDER_WOMEN = 2;

    private RelativeLayout accountEnrollTopArae;

    private RelativeLayout closeBtn;
    private RelativeLayout nextInfoBtn;
    private RelativeLayout enrollBtn;
    private RelativeLayout gameStartBtn;

    private ScrollView enrollContentScrollView;
    private RelativeLayout enrollContentRelativeLayout;
    private ScrollView completeContentLayout;

    private TextView titleText;
    private EditText emailText;
    private EditText passwordText;
    private EditText passwordRepectText;

    private TextView emailErrText;
    private TextView passwordErrText;
    private TextView passwordRepectErrText;

    private ScrollView enrollAddContentScrollView;
    private RelativeLayout enrollAddContentRelativeLayout;

    private TextView addInfoTitleText;
    public TextView birthText;

    private TextView birthDateErrText;

    private RelativeLayout birthDatePickerBtn;
    private RelativeLayout menRadio;
    private RelativeLayout womenRadio;

    /**
     * Birth date as eight digits in year, month, day order, written by DatePickerFragment. onClick
     * compares it as a string with today's date and parses it to an int for the request.
     */
    private String callBirthValue;

    /**
     * These two flags are instance fields, so a rebuilt view on the same instance reopens the step
     * already reached. The join success sets isBaseInfoWrite. Skipping or posting the extra info
     * sets isEnrollComplete.
     */
    private boolean isEnrollComplete = false;
    private boolean isBaseInfoWrite = false;

    /**
     * isMen only means something once isCheckGender is true. With no radio tapped, gender stays 0
     * whatever isMen holds.
     */
    private boolean isMen = false;
    private boolean isCheckGender = false;

    /**
     * Blocks a second join request while one is pending. It goes back to false only on a failed
     * join.
     */
    private boolean isJoin = false;

    /**
     * Fixed to JOIN. It supplies the login_type value in the join request map.
     */
    private AuthType authType = AuthType.JOIN;
    private Joyple joyple = Joyple.getInstance();

    /**
     * Receives a failed join result, and the opened session when the game start button is tapped.
     */
    protected JoypleSession.JoypleStatusCallback authorizationCallback;

    /**
     * Read with equals when game start is tapped, so it needs a value by then. Any value other
     * than LOGIN_OLD also shows the click-wrap step.
     */
    private LoginUIType loginViewType;

    /**
     * Only sets the fragment type tag and layout resource. Every view field stays null until
     * onCreateView runs.
     */
    public JoypleAccountEnrollFragment() {
        this.fragmentType = FragmentType.JOYPLE_JOIN_FRAGMENT;
        this.layoutId = JR.layout("fragment_joyple_email_enroll");
    }

    /**
     * Defaults to LOGIN_OLD, so game start skips the click-wrap step.
     */
    public static JoypleAccountEnrollFragment newInstance(JoypleSession.JoypleStatusCallback authorizationCallback)  {
        return newInstance(authorizationCallback, LoginUIType.LOGIN_OLD);
    }

    /**
     * Sets both values before the fragment is shown, because the join call and game start read
     * them later.
     */
    public static JoypleAccountEnrollFragment newInstance(JoypleSession.JoypleStatusCallback authorizationCallback, LoginUIType newLoginViewType) {
        JoypleAccountEnrollFragment fragment = new JoypleAccountEnrollFragment();
        fragment.setStatusCallback(authorizationCallback);
        fragment.setLoginViewType(newLoginViewType);
        return fragment;
    }

    public void setStatusCallback(JoypleSession.JoypleStatusCallback callback) {
        this.authorizationCallback = callback;
    }

    public void setLoginViewType(LoginUIType newLoginViewType) {
        this.loginViewType = newLoginViewType;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);
        // Runs after onCreateView and repeats its keyboard handling for whichever panel is
        // visible. The email field gets focus and the keyboard on the first step; the keyboard is
        // hidden on the extra-info step.
        if (this.enrollContentScrollView.getVisibility() == View.VISIBLE)
        {
            this.emailText.requestFocus();
            showSoftkeyboard(this.emailText);
        }
        if (this.enrollAddContentScrollView.getVisibility() == View.VISIBLE)
        {
            hideSoftKeyboard(this.enrollAddContentScrollView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is read right after this call, so the base class must have filled it by then.
        super.onCreateView(inflater, container, savedInstanceState);

        this.accountEnrollTopArae = (RelativeLayout)  rootView.findViewById(JR.id("account_enroll_top_ly"));

        this.closeBtn = (RelativeLayout) rootView.findViewById(JR.id("account_enroll_close_btn"));
        this.titleText = (TextView) rootView.findViewById(JR.id("account_enroll_top_title_tv"));
        this.emailText = (EditText) rootView.findViewById(JR.id("account_enroll_email_et"));
        this.emailText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        this.emailText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        this.passwordText = (EditText) rootView.findViewById(JR.id("account_enroll_password_et"));
        this.passwordText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        this.passwordText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        this.passwordRepectText = (EditText) rootView.findViewById(JR.id("account_enroll_password_repeat_et"));
        this.passwordRepectText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        this.passwordRepectText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        this.emailErrText = (TextView) rootView.findViewById(JR.id("account_enroll_email_err_text"));
        this.passwordErrText = (TextView) rootView.findViewById(JR.id("account_enroll_password_err_text"));
        this.passwordRepectErrText = (TextView) rootView.findViewById(JR.id("account_enroll_password_repeat_err_text"));

        this.nextInfoBtn = (RelativeLayout) rootView.findViewById(JR.id("account_enroll_next_confirm_ly"));
        this.enrollContentScrollView = (ScrollView) rootView.findViewById(JR.id("account_enroll_content_sv"));
        this.enrollContentRelativeLayout = (RelativeLayout) rootView.findViewById(JR.id("account_enroll_input_ly"));

        // The top margin applies in every orientation. Side margins are set only for portrait or
        // landscape, so any other orientation keeps side margins of 0.
        RelativeLayout.LayoutParams enrollContentLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        enrollContentLayout.topMargin = (int) getResources().getDimension(JR.dimen("account_enroll_content_top_margin"));
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) // 세로
        {
            enrollContentLayout.rightMargin = (int) getResources().getDimension(JR.dimen("base_left_right_margin"));
            enrollContentLayout.leftMargin = (int) getResources().getDimension(JR.dimen("base_left_right_margin"));
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) // 가로
        {
            enrollContentLayout.rightMargin = (int) getResources().getDimension(JR.dimen("land_left_right_margin"));
            enrollContentLayout.leftMargin = (int) getResources().getDimension(JR.dimen("land_left_right_margin"));
        }

        this.enrollContentRelativeLayout.setLayoutParams(enrollContentLayout);

        this.closeBtn.setOnClickListener(this);
        // The scroll views also take clicks, so tapping empty space goes through onClick and hides
        // the keyboard.
        this.enrollContentScrollView.setOnClickListener(this);
        this.nextInfoBtn.setOnClickListener(this);

        this.addInfoTitleText = (TextView) rootView.findViewById(JR.id("account_enroll_add_info_title_tv"));

        String birthDate = getResources().getString(JR.string("ui_common_birth_label_title"));
        String genderStr = getResources().getString(JR.string("ui_common_gender_label_title"));
        // The section title joins the two label strings with a slash, for example birth label
        // "Birth" and gender label "Gender" give "Birth/Gender".
        String addInfoExplainStr = birthDate + "/" + genderStr;

        this.addInfoTitleText.setText(addInfoExplainStr);

        this.birthDatePickerBtn = (RelativeLayout) rootView.findViewById(JR.id("account_enroll_add_birth_ly"));
        this.birthText = (TextView) rootView.findViewById(JR.id("account_enroll_birth_value_tv"));
        this.birthDateErrText = (TextView) rootView.findViewById(JR.id("account_enroll_add_birth_err_text"));

        this.menRadio = (RelativeLayout) rootView.findViewById(JR.id("account_enroll_add_men_radio"));
        this.womenRadio = (RelativeLayout) rootView.findViewById(JR.id("account_enroll_add_women_radio"));

        this.enrollBtn = (RelativeLayout) rootView.findViewById(JR.id("account_enroll_confirm_btn"));

        this.enrollAddContentScrollView = (ScrollView) rootView.findViewById(JR.id("account_enroll_add_content_sv"));
        this.enrollAddContentRelativeLayout = (RelativeLayout) rootView.findViewById(JR.id("account_enroll_add_input_ly"));

        // Same orientation rule as the first panel, with no top margin. Content is centred
        // horizontally.
        RelativeLayout.LayoutParams enrollAddContentLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) // 세로
        {
            enrollAddContentLayout.rightMargin = (int) getResources().getDimension(JR.dimen("base_left_right_margin"));
            enrollAddContentLayout.leftMargin = (int) getResources().getDimension(JR.dimen("base_left_right_margin"));
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) // 가로
        {
            enrollAddContentLayout.rightMargin = (int) getResources().getDimension(JR.dimen("land_left_right_margin"));
            enrollAddContentLayout.leftMargin = (int) getResources().getDimension(JR.dimen("land_left_right_margin"));
        }

        this.enrollAddContentRelativeLayout.setLayoutParams(enrollAddContentLayout);
        this.enrollAddContentRelativeLayout.setGravity(RelativeLayout.CENTER_HORIZONTAL);

        this.birthDatePickerBtn.setOnClickListener(this);
        this.menRadio.setOnClickListener(this);
        this.womenRadio.setOnClickListener(this);

        this.enrollAddContentScrollView.setOnClickListener(this);
        this.enrollBtn.setOnClickListener(this);

        this.completeContentLayout = (ScrollView) rootView.findViewById(JR.id("account_enroll_complete_content_sv"));
        this.gameStartBtn = (RelativeLayout) rootView.findViewById(JR.id("account_enroll_complete_game_start_btn"));

        this.gameStartBtn.setOnClickListener(this);

        // Panel choice: with both flags false, the credentials panel shows. With only
        // isBaseInfoWrite true, the extra-info panel shows. With isEnrollComplete true, the
        // completion panel shows and the close button is hidden.
        this.enrollContentScrollView.setVisibility((isBaseInfoWrite == false && isEnrollComplete == false) ? View.VISIBLE : View.GONE);
        this.enrollAddContentScrollView.setVisibility((isBaseInfoWrite == true && isEnrollComplete == false) ? View.VISIBLE : View.GONE);
        this.completeContentLayout.setVisibility((isEnrollComplete == true) ? View.VISIBLE : View.GONE);

        this.closeBtn.setVisibility((isEnrollComplete == false) ? View.VISIBLE : View.GONE);


        // Sets the title and keyboard state to match the panel chosen above.
        if (this.enrollContentScrollView.getVisibility() == View.VISIBLE)
        {
            this.titleText.setText(JR.string("ui_login_enroll_btn_title"));
            this.emailText.requestFocus();
            showSoftkeyboard(this.emailText);
        }
        if (this.enrollAddContentScrollView.getVisibility() == View.VISIBLE)
        {
            this.titleText.setText(JR.string("ui_enroll2_addinfo_top_title"));
            hideSoftKeyboard(this.enrollAddContentScrollView);
        }
        if (this.completeContentLayout.getVisibility() == View.VISIBLE)
        {
            this.titleText.setText(JR.string("ui_login_enroll_btn_title"));
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The keyboard is hidden on every click, before the click is dispatched by view id.
        hideSoftKeyboard(v);
        if (viewId == this.closeBtn.getId())
        {
            closeEnrollFragment();
        }
        else if (viewId == this.nextInfoBtn.getId())
        {
            String userEmail = emailText.getText().toString();
            String password = passwordText.getText().toString();
            String passwordConfirm = passwordRepectText.getText().toString();
            vaildAccount(userEmail, password, passwordConfirm);
        }
        else if (viewId == this.birthDatePickerBtn.getId())
        {
            // Targeting this fragment lets onDateSet reach back through getTargetFragment and fill
            // callBirthValue and birthText.
            DialogFragment newfragment = new DatePickerFragment();
            newfragment.setTargetFragment(this, 0);
            newfragment.show(getActivity().getSupportFragmentManager(), "datePicker");
        }
        else if (viewId == this.menRadio.getId())
        {
            // The two radios are plain layouts toggled by hand: the tapped one gets the orange
            // drawable and the other gets the gray one.
            this.menRadio.setBackground(getResources().getDrawable(JR.drawable("galvano_radio_on_orange_btn")));
            this.womenRadio.setBackground(getResources().getDrawable(JR.drawable("galvano_radio_off_gray_btn")));

            this.isMen = true;
            this.isCheckGender = true;
        }
        else if (viewId == this.womenRadio.getId())
        {
            this.menRadio.setBackground(getResources().getDrawable(JR.drawable("galvano_radio_off_gray_btn")));
            this.womenRadio.setBackground(getResources().getDrawable(JR.drawable("galvano_radio_on_orange_btn")));

            this.isMen = false;
            this.isCheckGender = true;
        }
        else if (viewId == this.enrollBtn.getId())
        {
            // Clears a birth error left from an earlier tap before checking again.
            this.birthDateErrText.setVisibility(View.GONE);

            int gender = 0;
            if (isCheckGender == true)
            {
                if (isMen == true)
                {
                    gender = GENDER_MEN;
                }
                else
                {
                    gender = GENDER_WOMEN;
                }
            }

            // A non-empty birth label means the picker has run, so callBirthValue has been set
            // along with it.
            String birthValue = this.birthText.getText().toString();

            int birth = 0;
            if (birthValue.equals("") == false && birthValue != null)
            {
                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                String today = dateFormat.format(date);

                // Both strings are eight digits in year, month, day order, so string order matches
                // date order. Any day after today sorts higher, gives order > 0, shows the
                // invalid-birth error and stops. Today itself is accepted.
                int order = this.callBirthValue.compareTo(today);
                if(order > 0) {
                    this.birthDateErrText.setText(JR.string("errorui_common_invaildbirth_label_title"));
                    this.birthDateErrText.setVisibility(View.VISIBLE);
                    return;
                }
                // An eight-digit value fits in an int, so parsing keeps the whole date, and the
                // result is non-zero.
                birth = Integer.parseInt(this.callBirthValue);
            }

            // With no gender and no date, no request is sent. The completion panel shows at once,
            // just as after a successful post.
            if (gender == 0 && birth == 0) // 1-1. 바로 게임으로
            {
                this.enrollContentScrollView.setVisibility(View.GONE);
                this.enrollAddContentScrollView.setVisibility(View.GONE);
                this.closeBtn.setVisibility(View.GONE);
                this.titleText.setText(JR.string("ui_login_enroll_btn_title"));
                this.completeContentLayout.setVisibility(View.VISIBLE);
                this.isEnrollComplete = true;
            }
            else
            {
                // Both callbacks of callAdditionalChangeAPI hide this progress indicator.
                showProgress();
                callAdditionalChangeAPI(gender, birth);
            }
        }
        else if (viewId == this.gameStartBtn.getId())
        {
            JoypleSession session = JoypleSession.getActiveSession();
            // An opened session goes to this fragment's callback with OPEN. Any other session goes
            // to the external callback with ACCESS_FAILED and a SESSION_INVALID exception.
            if (session.isOpened()) {
                this.authorizationCallback.callback(session, JoypleSession.State.OPEN, null);
                // For any UI type other than LOGIN_OLD, the click-wrap is shown too. Its listener
                // sends OPEN to the external callback with the current active session for whatever
                // event it gets.
                if(!loginViewType.equals(LoginUIType.LOGIN_OLD)) {
                    Joyple.getInstance().showClickWrap(Joyple.getInstance().joypleActivity, false, new GalvanoViewEventListener() {
                        @Override
                        public void onReceiveEvent(GalvanoViewEventListener.GalvanoViewEvent event) {
                            Joyple.getInstance().getExternalStatusCallback().callback(JoypleSession.getActiveSession(), JoypleSession.State.OPEN, null);
                        }
                    });
                }
            } else {
                Joyple.getInstance().getExternalStatusCallback().callback(session, JoypleSession.State.ACCESS_FAILED, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.SESSION_INVALID));
            }
        }
    }

    private void closeEnrollFragment()
    {
        // back() runs only when the user confirms the alert; cancelling leaves the screen as it
        // is.
        MessageUtils.alertAvailableCancel(this.activity, JR.string("alert_enroll_close_label_title"), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                back();
            }
        });
    }

    /**
     * Checks run in a fixed order: each field is not empty, then email format, then password rule,
     * then the two passwords match. The first failure shows its message, focuses its field, opens
     * the keyboard and returns. Each passed check hides that field's error label.
     */
    private void vaildAccount(String email, String password, String passwordConfirm) {
        // 이메일 입력값 확인
        if(TextUtils.isEmpty(email)) {
            this.emailErrText.setText(JR.string("errorui_common_emptyemail_label_title"));
            this.emailErrText.setVisibility(View.VISIBLE);
            this.emailText.requestFocus();
            showSoftkeyboard(emailText);
            return;
        }
        this.emailErrText.setVisibility(View.GONE);

        // 패스워드 입력값 확인
        if(TextUtils.isEmpty(password)) {
            this.passwordErrText.setText(JR.string("errorui_common_emptypw_label_title"));
            this.passwordErrText.setVisibility(View.VISIBLE);
            this.passwordText.requestFocus();
            showSoftkeyboard(passwordText);
            return;
        }
        this.passwordErrText.setVisibility(View.GONE);

        // 패스워드 확인 입력값 확인
        if(TextUtils.isEmpty(passwordConfirm)) {
            this.passwordRepectErrText.setText(JR.string("errorui_common_emptypw_label_title"));
            this.passwordRepectErrText.setVisibility(View.VISIBLE);
            this.passwordRepectText.requestFocus();
            showSoftkeyboard(passwordRepectText);
            return;
        }
        this.passwordRepectErrText.setVisibility(View.GONE);


        // 이메일 유효성 확인
        boolean isVaild = JoypleUtil.isValidateEmailAddress(email);

        if(!isVaild)
        {
            this.emailErrText.setText(JR.string("errorui_common_invalidemail_label_title"));
            this.emailErrText.setVisibility(View.VISIBLE);
            this.emailText.requestFocus();
            showSoftkeyboard(emailText);
            return;
        }
        this.emailErrText.setVisibility(View.GONE);

        // 패스워드 유효성 확인
        if(!JoypleUtil.isValidatePassword(password))
        {
            // A password that fails the rule clears both password fields, so the confirmation must
            // be typed again as well.
            this.passwordText.setText("");
            this.passwordRepectText.setText("");
            this.passwordText.requestFocus();
            showSoftkeyboard(passwordText);
            this.passwordErrText.setText(JR.string("errorui_common_invalidpw_label_title"));
            this.passwordErrText.setVisibility(View.VISIBLE);
            return;
        }
        this.passwordErrText.setVisibility(View.GONE);

        // 패스워드 일치여부 확인
        if(!password.equals(passwordConfirm))
        {
            // On a mismatch only the confirmation field is cleared; the first password is kept.
            this.passwordRepectText.setText("");
            this.passwordRepectText.requestFocus();
            showSoftkeyboard(passwordRepectText);
            this.passwordRepectErrText.setText(JR.string("errorui_login_differpw_label_title"));
            this.passwordRepectErrText.setVisibility(View.VISIBLE);
            return;
        }
        this.passwordRepectErrText.setVisibility(View.GONE);

        // The join request carries the country code from the device, the join login type, the
        // email, the password and the collect flag.
        Map<String, Object> accountInfo = new HashMap<String, Object>();
        accountInfo.put("mcc", DeviceUtilsManager.getInstance().getMcc());
        accountInfo.put("login_type", authType.getLoginType());
        accountInfo.put("email", email);
        accountInfo.put("pw", password);
        accountInfo.put("device_collect_state", DEVICE_COLLECT_ON);

        callJoinAPI(accountInfo);
    }

    private void callJoinAPI(Map<String, Object> accountInfo) {
        // isJoin and the disabled next button stop a double submit. A JOIN result leaves both set
        // because the screen moves on. A failure resets both.
        if (!isJoin) {
            showProgress();
            isJoin = true;

            this.nextInfoBtn.setClickable(false);

            // Called with the join login type and UI type before authorize starts the request. Its
            // return value is not kept.
            AuthClient.getInstance(AuthType.JOIN.getLoginType(), this.loginViewType);
            joyple.authorize(this.activity, accountInfo, new JoypleSession.JoypleStatusCallback() {
                @Override
                public void callback(JoypleSession session, JoypleSession.State state, JoypleException exception) {
                    // Progress is hidden for every result. An exception-free result in any state
                    // other than JOIN changes nothing else.
                    hideProgress();
                    if (exception == null) {
                        if (state == JoypleSession.State.JOIN) {
                            isBaseInfoWrite = true;

                            enrollContentScrollView.setVisibility(View.GONE);
                            enrollAddContentScrollView.setVisibility(View.VISIBLE);
                            titleText.setText(JR.string("ui_enroll2_addinfo_top_title"));
                            hideSoftKeyboard(enrollAddContentScrollView);
                            Logger.i(TAG + "callJoinAPI() - onJoin, SESSION STATE:%s", state);

                        }
                    } else {
                        isBaseInfoWrite = false;
                        nextInfoBtn.setClickable(true);

                        JoypleAPIError responseError = exception.getAPIError();
                        // Error code -113 is treated as a duplicate email: only the email error
                        // shows, and the typed values stay. Any other error clears all three
                        // fields and shows a generic dialog.
                        if (responseError.getErrorCode() == -113) {
                            emailErrText.setText(JR.string("errorui_common_duplemail_label_title"));
                            emailErrText.setVisibility(View.VISIBLE);
                            emailText.requestFocus();
                            showSoftkeyboard(emailText);
                        } else {
                            initAccountsField();
                            AsyncErrorDialog dialog = new AsyncErrorDialog(getActivity(), JR.string("alert_enroll_unknown_label_title"));
                            dialog.show();
                        }

                        isJoin = false;
                        // Every failure is also passed on to the caller's callback with its
                        // session, state and exception.
                        authorizationCallback.callback(session, state, exception);
                        Logger.i(TAG + "callJoinAPI() - onException:%s", responseError.getErrorType());
                    }
                }
            });
        }
    }

    /**
     * Only non-zero values are added, so a request may carry just one of the two. onClick never
     * calls this with both at 0.
     */
    private void callAdditionalChangeAPI(int gender, int birthday) {
        JoypleAppRequest request = new JoypleAppRequest(JoypleApp.ADDITIONAL_INFO_CHANGE_URI);
        if (gender != 0) {
            request.addParameter("gender", gender);
        }

        if (birthday != 0) {
            request.addParameter("birthday", birthday);
        }

        request.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject json, Response response) throws JSONException {
                hideProgress();

                enrollContentScrollView.setVisibility(View.GONE);
                enrollAddContentScrollView.setVisibility(View.GONE);
                closeBtn.setVisibility(View.GONE);
                titleText.setText(JR.string("ui_login_enroll_btn_title"));
                completeContentLayout.setVisibility(View.VISIBLE);
                isEnrollComplete = true;
            }

            @Override
            public void onError(Response response) {
                hideProgress();
                AsyncErrorDialog dialog = new AsyncErrorDialog(getActivity(), JR.string("ui_main_default_error"));
                dialog.show();
                Logger.d(TAG + "callAdditionalChangeAPI onError: %s", response.toString());
            }
        });
    }

    /**
     * Clears all three credential fields and sends the user back to the email field.
     */
    private void initAccountsField() {
        emailText.setText("");
        passwordText.setText("");
        passwordRepectText.setText("");
        emailText.requestFocus();
        showSoftkeyboard(emailText);
    }

    /**
     * The date picker writes callBirthValue and the birth label of its target fragment, the
     * enroll screen that opened it. It is public and static so the fragment manager can re-create
     * it.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{
        /**
         * The dialog opens on today's date from the device calendar.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String yearStr = "" + year;

            int month = monthOfYear + 1;
            String monthStr = month < 10 ? "0" + month : "" + month;

            String dayStr = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;

            // The cast relies on the target set in onClick being the enroll fragment that opened
            // this picker.
            JoypleAccountEnrollFragment enroll = (JoypleAccountEnrollFragment) getTargetFragment();
            enroll.callBirthValue = yearStr + monthStr + dayStr;

            String birthValue = String.format("%d . %d . %d", year, monthOfYear + 1, dayOfMonth);
            Logger.d("JoypleAccountEnroll::::::callBirthValue::::" + enroll.callBirthValue);
            Logger.d("JoypleAccountEnroll::::::birth::::" + birthValue);
            enroll.birthText.setText(birthValue);
        }
    }
}
