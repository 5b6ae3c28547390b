/*
 * Shared lifecycle and navigation plumbing for the account screens. onAttach stores the host
 * activity and, if it implements FragmentAware, uses it for back, finish and switchFragment;
 * otherwise those methods cast the activity to BaseFragmentSupport. The progress, keyboard and
 * navigation helpers all use the stored activity, so they need onAttach to have run first.
 */
package com.galvano.platform.account.ui.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.galvano.platform.account.core.Joyple;

/**
 * Base of the account screens' fragments. A subclass sets fragmentType and layoutId in its
 * constructor; super.onCreateView inflates layoutId into rootView. The host activity is an
 * FragmentAware (login and main screens) or else a BaseFragmentSupport.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Log prefix made from the runtime subclass name, for example "JoypleClickWrapFragment:".
     */
    protected String TAG = getClass().getSimpleName() + ":";

    protected View rootView;
    protected int layoutId;
    protected FragmentType fragmentType;
    /**
     * This is never set here, so it stays 0 unless a subclass assigns it.
     */
    protected int titleRes;
    protected FragmentAware fragmentAware;
    protected Activity activity;

    public FragmentType getFragmentType() {
        return fragmentType;
    }

    public int getTitleRes() {
        return titleRes;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // This is checked once per attach, and the navigation methods choose their route by
        // whether this field is null.
        if (activity instanceof FragmentAware) {
            fragmentAware = (FragmentAware) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When layoutId is left at 0 nothing is inflated and rootView is returned as is. A
        // subclass that builds its views in code calls super and then sets rootView itself.
        if (layoutId != 0) {
            rootView = inflater.inflate(layoutId, container, false);
        }
        return rootView;
    }

    /**
     * The support library's Fragment has no permission callback; hosts forward the results here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    protected void showProgress() {
        // The progress indicator is shown through the Joyple singleton and tied to the host
        // activity.
        Joyple.getInstance().showProgress(activity);
    }

    protected void hideProgress() {
        Joyple.getInstance().hideProgress();
    }

    protected void hideSoftKeyboard(View view) {
        // Hiding needs the window token of an attached view, so the view must already be on
        // screen.
        InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    protected void showSoftkeyboard(View view) {
        InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(view, 0);
    }

    /** Returns to the previous screen. */
    protected void back() {
        // FragmentAware takes priority; the BaseFragmentSupport cast applies only to hosts that do
        // not implement it.
        if (fragmentAware != null) {
            fragmentAware.fragmentPushBack();
        } else {
            ((BaseFragmentSupport) activity).popFragment();
        }
    }

    /** Closes this fragment. */
    protected void finish() {
        if (fragmentAware != null) {
            fragmentAware.fragmentFinish(this);
        } else {
            ((BaseFragmentSupport) activity).removeFragment(this);
        }
    }

    /**
     * currentFragment is passed through unchanged, so a caller may name a fragment other than this
     * one.
     */
    protected void switchFragment(BaseFragment currentFragment, BaseFragment newFragment) {
        if (fragmentAware != null) {
            fragmentAware.fragmentSwitch(currentFragment, newFragment);
        } else {
            ((BaseFragmentSupport) activity).switchFragments(currentFragment, newFragment);
        }
    }
}
