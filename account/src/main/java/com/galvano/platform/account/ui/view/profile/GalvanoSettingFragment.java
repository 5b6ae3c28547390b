/*
 * Settings page with four rows, each routed through fragmentAware to another page. My info gets a
 * "DATA" string that myInfoData builds from the locally cached user, and the profile tab uses the
 * same method. Account management is switched to without data. Terms and support open the web-view
 * fragment with this page's name as data. The support address carries the game code and the local
 * user's key as query values.
 */
package com.galvano.platform.account.ui.view.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galvano.platform.Galvano;
import com.galvano.platform.JR;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.view.games.JoypleWebFragment;

/**
 * Settings tab: rows to my info, account management, the terms page and the support page.
 */
public class GalvanoSettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Passed as the data to the web-view pages opened from here.
     */
    private static final String PRE_FRAGMENT_NAME = "GalvanoSettingFragment";

    private RelativeLayout myInfoBtn, accountBtn, termsBtn, supportBtn;

    public GalvanoSettingFragment() {
        fragmentType = FragmentType.SETTING_INFO_FRAGMENT;
        layoutId = JR.layout("galvano_setting");
        // A top title is set for this tab; the settings sub-pages shown here set no title.
        titleRes = JR.string("ui_setting_setting_top_title");
    }

    public static GalvanoSettingFragment newInstance() {
        return new GalvanoSettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        myInfoBtn = (RelativeLayout) rootView.findViewById(JR.id("setting_myinfo_btn"));
        accountBtn = (RelativeLayout) rootView.findViewById(JR.id("setting_account_btn"));
        termsBtn = (RelativeLayout) rootView.findViewById(JR.id("setting_terms_btn"));
        supportBtn = (RelativeLayout) rootView.findViewById(JR.id("setting_support_btn"));
        myInfoBtn.setOnClickListener(this);
        accountBtn.setOnClickListener(this);
        termsBtn.setOnClickListener(this);
        supportBtn.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == myInfoBtn.getId()) {
            // The data is built at click time, so it reflects the cached user as it is now.
            fragmentAware.fragmentDataMove(this, new GalvanoMyInfoFragment(), myInfoData());
        } else if (viewId == accountBtn.getId()) {
            fragmentAware.fragmentSwitch(this, GalvanoAccountManageFragment.newInstance());
        } else if (viewId == termsBtn.getId()) {
            fragmentAware.fragmentDataMove(this, JoypleWebFragment.newInstance("http://policy.gameportal.example/?", FragmentType.CLICKWRAP_WEBVIEW), PRE_FRAGMENT_NAME);
        } else if (viewId == supportBtn.getId()) {
            // Needs a local user, because getLocalUser's result is dereferenced to add its key to
            // the query.
            String url = "https://help.gameportal.example/account/auth.jsp?platform=JOYPLE&type=qna&gameCode=" + Galvano.getGameCode() + "&appId=" + Profile.getLocalUser().getUserKey();
            fragmentAware.fragmentDataMove(this, JoypleWebFragment.newInstance(url, FragmentType.NOTICE_WEBVIEW), PRE_FRAGMENT_NAME);
        }
    }

    /** My info's "DATA": "collectState|birth|gender|appId" of the local user. */
    static String myInfoData() {
        // Fields are joined with pipes in a fixed order, and readers split on "|" and index by
        // position, so reordering breaks them. Example: state S, birth B, gender G and key K give
        // "S|B|G|K".
        JoypleUser user = Profile.getLocalUser();
        return user.getDeviceCollectState() + "|" + user.getBirthday() + "|" + user.getGender() + "|" + user.getUserKey();
    }
}
