/*
 * Email registration form for the signed-in user. The confirm row checks the email and both
 * password fields locally, then asks Joyple to register an email account on the current user. On
 * success the profile is reloaded, and the next page depends on the birthday in "DATA": with none,
 * the add-info page opens with empty data; otherwise account management opens. A duplicate-email
 * error stays on the form, and other errors open a dialog.
 */
package com.galvano.platform.account.ui.view.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvano.platform.JR;
import com.galvano.platform.account.api.JoypleEvent;
import com.galvano.platform.account.api.JoypleEventReceiver;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.api.ui.AsyncErrorDialog;
import com.galvano.platform.account.core.EmailOperationType;
import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.account.core.JoypleUtil;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;

import org.json.JSONObject;

/**
 * Adds an email account to the user (account management's add-email row). "DATA" is the user's
 * birthday: without one, the add-info page follows the enrollment; else account management.
 */
public class JoypleEmailEnrollFragment extends BaseFragment implements View.OnClickListener {

    private EditText emailText, passwordText, passwordRepeatText;
    private TextView errText;
    private RelativeLayout backBtn, enrollBtn;

    public JoypleEmailEnrollFragment() {
        fragmentType = FragmentType.EMAIL_ENROLL_FRAGMENT;
        layoutId = JR.layout("galvano_email_enroll");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        emailText = (EditText) rootView.findViewById(JR.id("email_enroll_email_et"));
        passwordText = (EditText) rootView.findViewById(JR.id("email_enroll_password_et"));
        passwordRepeatText = (EditText) rootView.findViewById(JR.id("email_enroll_password_repeat_et"));
        errText = (TextView) rootView.findViewById(JR.id("email_enroll_err_text"));
        backBtn = (RelativeLayout) rootView.findViewById(JR.id("email_enroll_back_btn"));
        enrollBtn = (RelativeLayout) rootView.findViewById(JR.id("email_enroll_confirm_btn"));
        backBtn.setOnClickListener(this);
        enrollBtn.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for both rows.
        hideSoftKeyboard(v);
        if (v.getId() == backBtn.getId()) {
            back();
            return;
        }
        String email = emailText.getText().toString();
        String pw = passwordText.getText().toString();
        // Holds the string resource id of the first failed check; 0 stands for no error.
        int error = 0;
        // Checks run in order and stop at the first failure; e.g. a valid email with an empty
        // password reports only the empty-password message.
        if (TextUtils.isEmpty(email)) {
            error = JR.string("errorui_common_emptyemail_label_title");
        } else if (!JoypleUtil.isValidateEmailAddress(email)) {
            error = JR.string("errorui_common_invalidemail_label_title");
        } else if (TextUtils.isEmpty(pw)) {
            error = JR.string("errorui_common_emptypw_label_title");
        } else if (!JoypleUtil.isValidatePassword(pw)) {
            error = JR.string("errorui_common_invalidpw_label_title");
        } else if (!pw.equals(passwordRepeatText.getText().toString())) {
            error = JR.string("errorui_login_differpw_label_title");
        }
        if (error != 0) {
            errText.setText(error);
            errText.setVisibility(View.VISIBLE);
            return;
        }
        // Reached only when all five checks pass.
        errText.setVisibility(View.GONE);

        showProgress();
        Joyple.getInstance().managementEmailAccount(EmailOperationType.EMAIL_REGISTER, email, pw, new JoypleEventReceiver() {
            @Override
            public void onSuccessEvent(JoypleEvent event, JSONObject json) {
                // Reloads the profile after registration, before choosing the next page.
                Profile.requestProfileUserInfoServices(new JoypleEventReceiver() {
                    @Override
                    public void onSuccessEvent(JoypleEvent event, JSONObject json) {
                        hideProgress();
                        String birthday = getArguments().getString("DATA");
                        // An empty string and the text "null" both mean no birthday on record.
                        if (TextUtils.isEmpty(birthday) || "null".equals(birthday)) {
                            // Shaped like add-info's "birth|gender|..." with birth "null" and
                            // gender "0", so that page opens with nothing chosen.
                            fragmentAware.fragmentDataMove(JoypleEmailEnrollFragment.this, new GalvanoAddInfoFragment(), "null|0|null|-1|null");
                        } else {
                            fragmentAware.fragmentSwitch(JoypleEmailEnrollFragment.this, GalvanoAccountManageFragment.newInstance());
                        }
                    }

                    @Override
                    public void onFailedEvent(JoypleEvent event, int errorCode, String errorType, int status) {
                        hideProgress();
                        // A failed reload still returns to account management, even when no
                        // birthday was passed.
                        fragmentAware.fragmentSwitch(JoypleEmailEnrollFragment.this, GalvanoAccountManageFragment.newInstance());
                    }
                });
            }

            @Override
            public void onFailedEvent(JoypleEvent event, int errorCode, String errorType, int status) {
                hideProgress();
                // -113 is the code the account tests expect for a taken email. It is shown inline
                // so the user can type another address.
                if (errorCode == -113) {
                    errText.setText(JR.string("errorui_common_duplemail_label_title"));
                    errText.setVisibility(View.VISIBLE);
                } else {
                    new AsyncErrorDialog(activity).show(errorCode);
                }
            }
        });
    }
}
