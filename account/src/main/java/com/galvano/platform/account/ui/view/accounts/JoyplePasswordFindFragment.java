/*
 * Password-reset screen: the close row returns to the previous page, and the send row checks the
 * typed email locally before asking the account server, through Profile.requestFindPassword, to
 * mail a reset link. The local checks and the server call share two status texts. The error text
 * explains why input was refused, and the sent text confirms the mail went out. A progress
 * indicator covers the server round trip and is hidden on either outcome.
 */
package com.galvano.platform.account.ui.view.accounts;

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
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.core.JoypleUtil;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;

import org.json.JSONObject;

/**
 * Find password: sends the entered email to the account server, which mails a reset link, and
 * shows that it was sent.
 */
public class JoyplePasswordFindFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout closeBtn;
    private RelativeLayout sendBtn;
    private EditText emailText;
    private TextView emailErrText;
    private TextView sentText;

    /**
     * Fills the inherited fragmentType and layoutId fields; no field of this class is set here.
     */
    public JoyplePasswordFindFragment() {
        this.fragmentType = FragmentType.PASSWORD_FIND_FRAGMENT;
        this.layoutId = JR.layout("fragment_joyple_password_find");
    }

    public static JoyplePasswordFindFragment newInstance(JoypleSession.JoypleStatusCallback authorizationCallback) {
        return new JoyplePasswordFindFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first, because rootView, which every findViewById below reads, is only used
        // after this call.
        super.onCreateView(inflater, container, savedInstanceState);

        closeBtn = (RelativeLayout) rootView.findViewById(JR.id("password_find_close_btn"));
        sendBtn = (RelativeLayout) rootView.findViewById(JR.id("password_find_send_btn"));
        emailText = (EditText) rootView.findViewById(JR.id("password_find_email_et"));
        emailErrText = (TextView) rootView.findViewById(JR.id("password_find_email_err_text"));
        sentText = (TextView) rootView.findViewById(JR.id("password_find_sent_tv"));

        closeBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for both rows before acting.
        hideSoftKeyboard(v);
        if (v.getId() == closeBtn.getId()) {
            back();
        } else if (v.getId() == sendBtn.getId()) {
            findPassword(emailText.getText().toString());
        }
    }

    private void findPassword(String email) {
        // Clears any earlier success note, so a new attempt never shows an old confirmation next
        // to a new error.
        sentText.setVisibility(View.GONE);
        // Empty and malformed emails get different messages; each case keeps the focus on the
        // field and sends nothing.
        if (TextUtils.isEmpty(email)) {
            emailErrText.setText(JR.string("errorui_common_emptyemail_label_title"));
            emailErrText.setVisibility(View.VISIBLE);
            emailText.requestFocus();
            return;
        }
        if (!JoypleUtil.isValidateEmailAddress(email)) {
            emailErrText.setText(JR.string("errorui_common_invalidemail_label_title"));
            emailErrText.setVisibility(View.VISIBLE);
            emailText.requestFocus();
            return;
        }
        // Reached only with a non-empty, valid email, so any earlier error is cleared.
        emailErrText.setVisibility(View.GONE);

        showProgress();
        Profile.requestFindPassword(email, new JoypleEventReceiver() {
            @Override
            public void onSuccessEvent(JoypleEvent event, JSONObject data) {
                // Both callbacks hide the progress first, so it never stays up after the request
                // ends.
                hideProgress();
                sentText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailedEvent(JoypleEvent event, int errorCode, String errorType, int status) {
                hideProgress();
                // The server's error code selects the dialog's message.
                new AsyncErrorDialog(activity).show(errorCode);
            }
        });
    }
}
