package com.galvano.platform.account.ui.common;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvano.platform.JR;
import com.galvano.platform.account.internal.Logger;

/**
 * Base of the main screen: a top bar (back, title, close), a ViewPager for the tab pages, a
 * container over the pager for sub pages (kept on the back stack) and one over the whole screen
 * for layers. The subclass gives the pager its adapter and wires the top bar and the tabs.
 */
public abstract class BaseFragmentPagerActivity extends FragmentActivity {

    protected String TAG = getClass().getSimpleName() + ":";

    protected RelativeLayout backBtn;
    protected RelativeLayout closeBtn;
    protected TextView mainTitle;
    protected ViewPager mViewPager;
    protected FragmentManager pagerFragmentManager;

    private int subContainerId;
    private int layerContainerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(JR.layout("galvano_main"));

        pagerFragmentManager = getSupportFragmentManager();
        mViewPager = (ViewPager) findViewById(JR.id("galvano_main_pager"));
        // Only the container ids are kept. The fragment manager finds the views when a transaction
        // runs.
        subContainerId = JR.id("galvano_main_sub_container");
        layerContainerId = JR.id("galvano_main_layer_container");
    }

    public void showFragment(BaseFragment fragment) {
        showFragment(fragment, true);
    }

    /** Shows a sub page over the pager; with backStep, back returns to what was there before. */
    public void showFragment(BaseFragment fragment, boolean backStep) {
        FragmentTransaction transaction = pagerFragmentManager.beginTransaction();
        if (backStep) {
            transaction.addToBackStack(null);
        }
        // Replace empties the sub container first. The type name becomes the tag for
        // findFragmentByTag.
        transaction.replace(subContainerId, fragment, fragment.getFragmentType().name());
        // commit is asynchronous, and it throws IllegalStateException if called after the activity
        // has saved its state.
        transaction.commit();
        Logger.d(TAG + "showFragment, fragmentType:%s", fragment.getFragmentType());
    }

    /**
     * Closes the sub pages over the pager. A tab page (TOP_MENU) is shown by the pager, whose tab
     * the subclass selects; any other page is shown in the sub page container.
     */
    public void switchFragments(BaseFragment currentFragment, BaseFragment newFragment) {
        // A null name with POP_BACK_STACK_INCLUSIVE clears the whole back stack at once, so the
        // transaction below starts from an empty stack.
        pagerFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = pagerFragmentManager.beginTransaction();
        // Only a fragment sitting in the sub container is removed. Tab pages belong to the pager's
        // adapter.
        if (currentFragment.isAdded() && currentFragment.getId() == subContainerId) {
            transaction.remove(currentFragment);
        }
        if (!newFragment.getFragmentType().getMenuType().equals(FragmentType.MenuType.TOP_MENU)) {
            transaction.replace(subContainerId, newFragment, newFragment.getFragmentType().name());
        }
        transaction.commit();
        Logger.d(TAG + "switchFragments, currentFragment:%s - newFragment:%s", currentFragment.getFragmentType(), newFragment.getFragmentType());
    }

    public void removeFragment(BaseFragment fragment) {
        pagerFragmentManager.beginTransaction().remove(fragment).commit();
    }

    /** Shows a layer over the whole screen, outside the back stack. */
    public void showLayerFragment(BaseFragment fragment) {
        // Added, not replaced, so layers stack on top of each other in the layer container.
        pagerFragmentManager.beginTransaction().add(layerContainerId, fragment, fragment.getFragmentType().name()).commit();
    }

    public void removeLayerFragment(BaseFragment fragment) {
        pagerFragmentManager.beginTransaction().remove(fragment).commit();
    }

    public void popFragment() {
        // Asynchronous. With an empty back stack nothing happens.
        pagerFragmentManager.popBackStack();
    }
}
