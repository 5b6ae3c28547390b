/*
 * Page for an already linked email account. It shows the address and verification state from
 * "DATA" and offers two server actions through Joyple's email management: sending the verification
 * mail and setting a new password. Both actions go through request, which shows progress and then
 * either clears the password field and shows a done message, or opens an error dialog. resultText
 * carries both local validation errors and these done messages, and it is hidden at the start of
 * each click.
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
import com.galvano.platform.account.api.ui.AsyncErrorDialog;
import com.galvano.platform.account.core.EmailOperationType;
import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.account.core.JoypleUtil;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;

import org.json.JSONObject;

/**
 * The linked email account: shows it and whether it is verified, sends the verification mail and
 * changes the password. "DATA" is "email|isEmailCert|fragment it was opened from".
 */
public class JoypleEmailSetupFragment extends BaseFragment implements View.OnClickListener {

    private TextView emailText, certText, resultText;
    private EditText passwordText;
    private RelativeLayout backBtn, certSendBtn, passwordBtn;

    public JoypleEmailSetupFragment() {
        fragmentType = FragmentType.EMAIL_SETUP_FRAGMENT;
        layoutId = JR.layout("galvano_email_setup");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        emailText = (TextView) rootView.findViewById(JR.id("email_setup_email_tv"));
        certText = (TextView) rootView.findViewById(JR.id("email_setup_cert_tv"));
        resultText = (TextView) rootView.findViewById(JR.id("email_setup_result_tv"));
        passwordText = (EditText) rootView.findViewById(JR.id("email_setup_password_et"));
        backBtn = (RelativeLayout) rootView.findViewById(JR.id("email_setup_back_btn"));
        certSendBtn = (RelativeLayout) rootView.findViewById(JR.id("email_setup_cert_send_btn"));
        passwordBtn = (RelativeLayout) rootView.findViewById(JR.id("email_setup_password_btn"));
        backBtn.setOnClickListener(this);
        certSendBtn.setOnClickListener(this);
        passwordBtn.setOnClickListener(this);

        // Only the first two fields are read, and values[1] must exist, so DATA needs at least
        // "email|flag".
        String[] values = getArguments().getString("DATA").split("[|]");
        emailText.setText(values[0]);
        // Only the exact text "true" counts as verified; anything else shows the not-verified
        // label.
        boolean isCert = "true".equals(values[1]);
        certText.setText(JR.string(isCert ? "ui_email_setup_cert_done" : "ui_email_setup_cert_not"));
        // A verified address has nothing to send, so the send row is hidden.
        certSendBtn.setVisibility(isCert ? View.GONE : View.VISIBLE);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        hideSoftKeyboard(v);
        // Hides the previous result, so each click starts with no message.
        resultText.setVisibility(View.GONE);
        if (v.getId() == backBtn.getId()) {
            back();
        } else if (v.getId() == certSendBtn.getId()) {
            // Resending the verification mail needs no password.
            request(EmailOperationType.EMAIL_CERT_SEND, null, JR.string("ui_email_setup_cert_sent"));
        } else if (v.getId() == passwordBtn.getId()) {
            String pw = passwordText.getText().toString();
            // The message tells empty and invalid apart; e.g. "" shows the empty-password text,
            // not the invalid one.
            if (TextUtils.isEmpty(pw) || !JoypleUtil.isValidatePassword(pw)) {
                resultText.setText(JR.string(TextUtils.isEmpty(pw) ? "errorui_common_emptypw_label_title" : "errorui_common_invalidpw_label_title"));
                resultText.setVisibility(View.VISIBLE);
                return;
            }
            request(EmailOperationType.EMAIL_CHANGE_PASSWORD, pw, JR.string("ui_email_setup_password_changed"));
        }
    }

    /**
     * Runs one email operation on the current account, with the email passed as null so it is not
     * tied to a typed address. doneText is a string resource id, declared final so the anonymous
     * callback can read it.
     */
    private void request(EmailOperationType type, String pw, final int doneText) {
        showProgress();
        Joyple.getInstance().managementEmailAccount(type, null, pw, new JoypleEventReceiver() {
            @Override
            public void onSuccessEvent(JoypleEvent event, JSONObject json) {
                hideProgress();
                // Cleared on every success, including after a verification send, where the field
                // was not used.
                passwordText.setText("");
                resultText.setText(doneText);
                resultText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailedEvent(JoypleEvent event, int errorCode, String errorType, int status) {
                hideProgress();
                new AsyncErrorDialog(activity).show(errorCode);
            }
        });
    }
}
