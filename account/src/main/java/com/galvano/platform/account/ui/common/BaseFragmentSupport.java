package com.galvano.platform.account.ui.common;

/**
 * Fragment transactions an activity offers to its BaseFragments.
 */
public interface BaseFragmentSupport {
    void showFragment(BaseFragment fragment);

    void switchFragments(BaseFragment currentFragment, BaseFragment newFragment);

    /**
     * BaseFragment.finish falls back to this when the host is not FragmentAware.
     */
    void removeFragment(BaseFragment fragment);

    void popFragment();
}
