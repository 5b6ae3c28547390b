package com.galvano.platform.account.ui.common;

/**
 * Implemented by the activities that host BaseFragments: the fragments ask them to move between
 * screens.
 */
public interface FragmentAware {
    void fragmentOnStart(BaseFragment fragment);

    void fragmentSwitch(BaseFragment currentFragment, BaseFragment newFragment);

    void fragmentSwitch(BaseFragment currentFragment, BaseFragment newFragment, boolean backStep);

    void fragmentDataMove(BaseFragment currentFragment, BaseFragment newFragment, String data);

    void fragmentDataMove(BaseFragment currentFragment, BaseFragment newFragment, String data, boolean backStep);

    /**
     * BaseFragment.back calls this, finish calls fragmentFinish, and switchFragment calls the
     * two-argument fragmentSwitch.
     */
    void fragmentPushBack();

    void fragmentFinish(BaseFragment fragment);
}
