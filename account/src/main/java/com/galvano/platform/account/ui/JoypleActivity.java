/*
 * Hosts the account screens as fragments in one container view and logs session broadcasts.
 * onCreate runs initialize, which caches the application context and resources, takes the support
 * fragment manager and registers joypleReceiver for five session actions; onDestroy removes that
 * registration. setContentView records the root view id of the layout, and every fragment
 * transaction here targets that id, so a subclass must set its content after onCreate and before
 * showing any fragment. Most lifecycle overrides only call the superclass and log.
 */
package com.galvano.platform.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.galvano.android.utils.DeviceUtilsManager;
import com.galvano.platform.JR;
import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.internal.JoypleSharedPreferenceManager;
import com.galvano.platform.account.internal.Logger;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.BaseFragmentSupport;
import com.galvano.platform.account.ui.view.accounts.GalvanoLoginAccountFragment;
import com.galvano.platform.account.ui.view.accounts.JoypleClickWrapFragment;

/**
 * Implements the BaseFragmentSupport calls so fragments can ask their host to show, switch, remove
 * or pop screens.
 */
public class JoypleActivity extends FragmentActivity implements BaseFragmentSupport {

    /**
     * TAG name
     */
    protected String TAG = getClass().getCanonicalName() + ":";

    /**
     * context
     */
    protected Context context;

    /**
     * resources
     */
    protected static Resources res;

    /**
     * fragment manager
     */
    protected FragmentManager fragmentManager;

    /**
     * id of the root view of the content layout, used as fragment container
     */
    protected int contentViewId;
    
    /**
     * broadcast
     */
    protected LocalBroadcastManager localBroadcastManager;
    
    /**
     * authorization callback
     */
    protected JoypleSession.JoypleStatusCallback authorizationCallback;
    
    /**
     * local brocast receiver
     */
    protected BroadcastReceiver joypleReceiver = new BroadcastReceiver() {

        // Only logs the action name; nothing here changes session state or calls
        // authorizationCallback.
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();
            Logger.d("LocalBroadcast to manage the session state was received the action, actionName: %s", actionName);                            
        }
    };
    
    /**
     * Each guard keeps values already set, so a second call leaves context, res and the receiver
     * registrations unchanged; res is static, so every instance shares it once the first one fills
     * it.
     */
    private void initialize() {
        if (context == null) {
            context = getApplicationContext();
        }
        if (res == null) {
            res = getResources();
        }
        fragmentManager = this.getSupportFragmentManager();
        // The null check keeps the receiver from being registered a second time for the same
        // actions if initialize runs again.
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
            // onDestroy unregisters the receiver.
            localBroadcastManager.registerReceiver(joypleReceiver, new IntentFilter(JoypleSession.SESSION_ACCESS_ACTION));
            // One receiver is registered under five separate filters; the single
            // unregisterReceiver call in onDestroy drops all of them.
            localBroadcastManager.registerReceiver(joypleReceiver, new IntentFilter(JoypleSession.SESSION_OPEN_ACTION));
            localBroadcastManager.registerReceiver(joypleReceiver, new IntentFilter(JoypleSession.SESSION_REISSUED_ACTION));
            localBroadcastManager.registerReceiver(joypleReceiver, new IntentFilter(JoypleSession.SESSION_CLOSED_ACTION));
            localBroadcastManager.registerReceiver(joypleReceiver, new IntentFilter(JoypleSession.SESSION_FAILED_ACTION));
        }
    }

    @Override
    public void setContentView(int resourceId) {
        super.setContentView(resourceId);
        // Inflates a second, detached copy of the layout only to read its root id, which becomes
        // the fragment container; it uses context, so initialize must have run first. If the root
        // has no id, the result is View.NO_ID.
        contentViewId = View.inflate(context, resourceId, null).getId();
        Logger.v(TAG + "%s", "setContentView, viewId:" + contentViewId);
    }

    /**
     * The stored callback is passed to the login fragment by openLoginLayer, so it must be set
     * before that call to reach it.
     */
    public void setStatuCallback(JoypleSession.JoypleStatusCallback callback) {
        this.authorizationCallback = callback;
    }
    
    /**
     * Open clickwrap layer.
     */
    protected void openClickWrapLayer() {
        boolean isAgreedBefore = JoypleSharedPreferenceManager.getAgreementStatus(context);
        // Shows the terms screen only when no earlier agreement is stored and the welcome UI is
        // not active; it gets no back stack entry, so Back does not return to the screen it
        // replaced.
        if (isAgreedBefore == false && !Joyple.getInstance().isWelcomeUIStatus()) {
            showFragment(JoypleClickWrapFragment.newInstance(), false);
        }
    }
    
    /**
     * Open for login layer.  
     */
    protected void openLoginLayer() {
        BaseFragment fragment = GalvanoLoginAccountFragment.newInstance(authorizationCallback);
        // Pushes the login screen onto the back stack, so Back or popFragment returns to the
        // previous fragment.
        showFragment(fragment, true, true);
    }

   /**
    * hide software keyboard unless it was shown explicitly with forcing
    * @param editText
    */
   protected void hideSoftKeyboard(View editText) {
       InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
       // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
       mgr.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
   }

   /**
    * show software keyboard
    * @param editText
    */
   protected void showSoftkeyboard(View editText) {
       InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
       // Flags of zero request an ordinary show, which hideSoftKeyboard can close.
       mgr.showSoftInput(editText, 0);
   }
 
   /**
    * Fragments reaching the host through BaseFragmentSupport always get a back stack entry.
    */
   @Override
   public void showFragment(BaseFragment fragment) {
        showFragment(fragment, true);
    }    

    protected void showFragment(BaseFragment fragment, boolean addBackStep) {
        showFragment(fragment, addBackStep, false);
    }
    
    /**
     * Every showFragment overload ends here; the fragment's type name is used as its tag.
     */
    protected void showFragment(BaseFragment fragment, boolean addBackStep, boolean isAnim) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (addBackStep) {
                // The back stack entry records this whole transaction, so popping it undoes the
                // replace and restores the fragment that was in the container.
                transaction.addToBackStack(null);
            }
            transaction.replace(contentViewId, fragment, fragment.getFragmentType().name());
            // commit runs asynchronously and throws IllegalStateException once the activity state
            // has been saved, so these calls must come before onSaveInstanceState.
            transaction.commit();
            Logger.d(TAG + "showFragment, fragmentId:%s", fragment.getFragmentType());
    }
    
    @Override
    public void switchFragments(BaseFragment currentFragment, BaseFragment newFragment) {
    	FragmentTransaction transaction = fragmentManager.beginTransaction();
    	transaction.addToBackStack(null);
    	// replace only removes fragments held in contentViewId, so the explicit remove also covers
    	// a currentFragment attached elsewhere; one back step undoes both.
    	transaction.remove(currentFragment);
        transaction.replace(contentViewId, newFragment, newFragment.getFragmentType().name());
    	transaction.commit();
    	Logger.d(TAG + "switchFragments, currentFragment:%s - newFragment:%s", currentFragment.getFragmentType(), newFragment.getFragmentType());
    }
    
    @Override
    public void removeFragment(BaseFragment fragment) {
    	FragmentTransaction transaction = fragmentManager.beginTransaction();
    	// No back stack entry is added, so this removal cannot be undone with popFragment or Back.
    	transaction.remove(fragment);
    	transaction.commit(); 
    	Logger.d(TAG + "removeFragment, fragmentId:%s", fragment.getFragmentType());
    }
    
    @Override
    public void popFragment(){
    	// Pops the latest back stack entry asynchronously; with an empty stack nothing changes.
    	fragmentManager.popBackStack();
    }
    
   private void setCustomizedAnimations(FragmentTransaction transaction) {
        // Applies the slide animations only when the device flag reports Honeycomb support;
        // otherwise the transaction keeps the default transitions.
        if (DeviceUtilsManager.SUPPORTS_HONEYCOMB) {
            transaction.setCustomAnimations(JR.anim("fragment_slide_show"), JR.anim("fragment_slide_hide"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any setContentView, which is why it runs ahead of initialize and any
        // subclass layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs after super.onCreate so getApplicationContext and getResources are available; the
        // subclass's setContentView depends on the context set here.
        this.initialize();

        Logger.v(TAG + "%s", "onCreate, bundle:" + savedInstanceState);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        Logger.v(TAG + "%s", "onAttachFragment");
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        Logger.v(TAG + "%s", "onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Called after your activity has been stopped, prior to it being started again.
        // Always followed by onStart()
        Logger.v(TAG + "%s", "onRestart");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.v(TAG + "%s", "onRestoreInstanceState:" + savedInstanceState);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Prints "NULL" when no intent data is returned instead of calling toString on null.
        Logger.v(TAG + "onActivityResult, requestCode:%d resultCode:%d intentData:%s", requestCode, resultCode, data == null ? "NULL" : data.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.v(TAG + "%s", "onResume");
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Logger.v(TAG + "%s", "onResumeFragments");
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        super.startActivityFromFragment(fragment, intent, requestCode);
        Logger.v(TAG + "%s", "startActivityFromFragment");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Logger.v(TAG + "%s", "onBackPressed");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Called when the system is about to start resuming a previous activity.
        Logger.v(TAG + "%s", "onPause");
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // No fields of this class are saved, so context and the fragment manager are rebuilt by
        // onCreate after recreation.
        super.onSaveInstanceState(savedInstanceState);
        Logger.v(TAG + "onSaveInstanceState:%s", savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Called when you are no longer visible to the user. You will next receive either onRestart(), onDestroy(), or nothing.
        Logger.v(TAG + "%s", "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (localBroadcastManager != null) {
            // localBroadcastManager is null only if initialize never ran; removing the receiver
            // stops broadcasts reaching this destroyed activity.
            localBroadcastManager.unregisterReceiver(joypleReceiver);
        }
        Logger.v(TAG + "%s", "onDestroy");
    }
}
