/*
 * Profile tab built once in onCreateView from the locally cached user and service list. The key
 * and nickname go straight into labels, and the connected services are joined into one line. The
 * my-info row opens the same page as the settings row, with data from
 * GalvanoSettingFragment.myInfoData, so both entries give that page the same input.
 */
package com.galvano.platform.account.ui.view.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvano.platform.JR;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.model.JoypleService;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;

import java.util.List;

/**
 * Profile tab: the local user's key, nickname and connected services; a row opens my info.
 */
public class JoypleProfileFragment extends BaseFragment {

    private TextView userKeyText, nickNameText, servicesText;
    private RelativeLayout myInfoBtn;

    public JoypleProfileFragment() {
        fragmentType = FragmentType.PROFILE_INFO_FRAGMENT;
        layoutId = JR.layout("galvano_profile");
        titleRes = JR.string("ui_profile_profile_top_title");
    }

    public static JoypleProfileFragment newInstance() {
        return new JoypleProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        userKeyText = (TextView) rootView.findViewById(JR.id("profile_userkey_tv"));
        nickNameText = (TextView) rootView.findViewById(JR.id("profile_nickname_tv"));
        servicesText = (TextView) rootView.findViewById(JR.id("profile_services_tv"));
        myInfoBtn = (RelativeLayout) rootView.findViewById(JR.id("profile_myinfo_btn"));
        myInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentAware.fragmentDataMove(JoypleProfileFragment.this, new GalvanoMyInfoFragment(), GalvanoSettingFragment.myInfoData());
            }
        });

        // Read once, so the labels do not change if the profile changes while this view lives.
        JoypleUser user = Profile.getLocalUser();
        userKeyText.setText(user.getUserKey());
        nickNameText.setText(user.getNickName());
        // Connected services by type, e.g. "joyple, facebook".
        StringBuilder services = new StringBuilder();
        List<JoypleService> list = Profile.getServices();
        // A null list leaves the line empty instead of throwing.
        for (int i = 0; list != null && i < list.size(); i++) {
            // isConnected is an int flag, and only 1 counts as connected.
            if (list.get(i).isConnected() == 1) {
                // The separator is added only before the second and later entries, so one service
                // gives "joyple" and two give "joyple, facebook".
                services.append(services.length() == 0 ? "" : ", ").append(list.get(i).getServiceType());
            }
        }
        servicesText.setText(services.toString());
        return rootView;
    }
}
