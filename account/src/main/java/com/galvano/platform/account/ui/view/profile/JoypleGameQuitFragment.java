/*
 * Withdraw page: it shows the user key from "DATA" and, when the confirm row is clicked, asks
 * Joyple to withdraw the account. The outcome arrives as a session state. WITHDRAW ends the
 * hosting activity with QUIT_COMPLETE_CODE as its result, and a failure carrying an exception
 * shows that exception's error code.
 */
package com.galvano.platform.account.ui.view.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvano.platform.JR;
import com.galvano.platform.account.api.ui.AsyncErrorDialog;
import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.account.core.JoypleActivityHelper;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;

/**
 * Leaving the game (withdraw). "DATA" is the user's key (appId), shown on the page. On WITHDRAW
 * the main screen closes with result QUIT_COMPLETE_CODE.
 */
public class JoypleGameQuitFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout backBtn, quitBtn;

    public JoypleGameQuitFragment() {
        fragmentType = FragmentType.GAME_QUIT_FRAGMENT;
        layoutId = JR.layout("galvano_setting_game_quit");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) rootView.findViewById(JR.id("game_quit_appid_tv"))).setText(getArguments().getString("DATA"));
        backBtn = (RelativeLayout) rootView.findViewById(JR.id("game_quit_back_btn"));
        quitBtn = (RelativeLayout) rootView.findViewById(JR.id("game_quit_confirm_btn"));
        backBtn.setOnClickListener(this);
        quitBtn.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backBtn.getId()) {
            back();
            return;
        }
        // Every click that is not the back row is treated as the confirm row.
        showProgress();
        Joyple.getInstance().withdraw(new JoypleSession.JoypleStatusCallback() {
            @Override
            public void callback(JoypleSession session, JoypleSession.State state, JoypleException exception) {
                // Hidden for every state before branching.
                hideProgress();
                // The constant comes first, so a null state falls through to the exception check.
                if (JoypleSession.State.WITHDRAW.equals(state)) {
                    activity.setResult(JoypleActivityHelper.QUIT_COMPLETE_CODE);
                    activity.finish();
                } else if (exception != null) {
                    new AsyncErrorDialog(activity).show(exception.getErrorCode());
                }
            }
        });
    }
}
