/*
 * Builds its view in code rather than from a layout: a clickable RelativeLayout holds one of two
 * views at a time, and each swap clears the layout first. The agreement view's success event
 * closes the fragment through BaseFragment.finish, and its privacy-detail event swaps in the
 * privacy view. That view's close event builds a fresh agreement view.
 */
package com.galvano.platform.account.ui.view.accounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.common.GalvanoViewEventListener;

/**
 * The click-wrap agreement as a fragment: shows GalvanoAgreementView (and its privacy transfer
 * detail) and closes itself once both terms are accepted.
 */
public class JoypleClickWrapFragment extends BaseFragment {

    /**
     * The container whose single child is switched between the agreement view and the privacy
     * view.
     */
    private RelativeLayout layerLayout;

    public JoypleClickWrapFragment() {
        this.fragmentType = FragmentType.CLICKWRAP_FRAGMENT;
    }

    public static JoypleClickWrapFragment newInstance() {
        return new JoypleClickWrapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layoutId is 0, so super inflates nothing here.
        super.onCreateView(inflater, container, savedInstanceState);
        layerLayout = new RelativeLayout(activity);
        // Clickable so touches stop at this layer and do not reach the views underneath.
        layerLayout.setClickable(true);
        // This must run after layerLayout is created, because showAgreement adds its view into it.
        showAgreement();
        rootView = layerLayout;
        return rootView;
    }

    private void showAgreement() {
        // A new view is built on each call, so returning from the privacy detail does not carry
        // over the state of the previous agreement view.
        GalvanoAgreementView agreementView = new GalvanoAgreementView(activity);
        agreementView.setOnGalvanoViewEvent(new GalvanoViewEventListener() {
            @Override
            public void onReceiveEvent(GalvanoViewEvent event) {
                if (event == GalvanoViewEvent.SUCCESS_AGREEMENT) {
                    // Accepting the terms closes this fragment through the host, either
                    // FragmentAware or BaseFragmentSupport.
                    finish();
                } else if (event == GalvanoViewEvent.DETAIL_PRIVACY_MOVE_AGREEMENT) {
                    showPrivacyMove();
                }
            }
        });
        // Clearing first keeps exactly one child in the layer.
        layerLayout.removeAllViews();
        layerLayout.addView(agreementView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    private void showPrivacyMove() {
        // The activity is passed twice because the constructor takes it for both of its
        // parameters.
        GalvanoPrivacyAgreementView privacyView = new GalvanoPrivacyAgreementView(activity, activity);
        privacyView.setOnGalvanoViewEvent(new GalvanoViewEventListener() {
            @Override
            public void onReceiveEvent(GalvanoViewEvent event) {
                if (event == GalvanoViewEvent.CLOSE_VIEW) {
                    showAgreement();
                }
            }
        });
        layerLayout.removeAllViews();
        layerLayout.addView(privacyView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }
}
