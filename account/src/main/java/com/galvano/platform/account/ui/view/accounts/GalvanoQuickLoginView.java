/*
 * Shows the start screen's guest and account buttons and forwards each tap to the listener as
 * QUICK_LOGIN or ACCOUNT_LOGIN. From construction on, one receiver listens for five session
 * broadcasts on a local broadcast manager. An open session hides the view and clears
 * Joyple.isQuickLoginVisible. setOnGalvanoViewEvent must be called before either button is tapped.
 */
package com.galvano.platform.account.ui.view.accounts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvano.platform.JR;
import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.internal.Logger;
import com.galvano.platform.account.ui.common.GalvanoViewEventListener;

/**
 * UI Layout for Login
 */

public class GalvanoQuickLoginView extends RelativeLayout implements OnClickListener {
	/**
	 * Used only to get the inflater service.
	 */
	private Context						   mContext;
	
    private RelativeLayout				   accountBtn;
	private RelativeLayout                 loginBtnArea;
	
	private RelativeLayout				   quickBtn;
	private TextView					   quickBtnText;
	/**
	 * Obtained from Joyple.getContext() rather than mContext, and both registering and
	 * unregistering go through this same manager.
	 */
	private LocalBroadcastManager          localBroadcastManager;

	private GalvanoViewEventListener 	   mGalvanoViewEventListener;
	
	public void setOnGalvanoViewEvent(GalvanoViewEventListener listener) {
		this.mGalvanoViewEventListener = listener;
	}
	
	/**
	 * Builds the layout and registers the receiver during construction, before the view is
	 * attached anywhere.
	 */
	public GalvanoQuickLoginView(Context context) {
		super(context);
		
		this.mContext = context;
		
		createView();
		
	}
	
	private void createView() {
    	LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    	layoutInflater.inflate(JR.layout("joyple_login"), this, true);
    	
    	loginBtnArea          = (RelativeLayout)findViewById(JR.id("joyple_session_closed_area"));
    	quickBtn              = (RelativeLayout)findViewById(JR.id("joyple_login_guest_area"));
    	accountBtn            = (RelativeLayout)findViewById(JR.id("joyple_login_account_area"));
    	  	
        // Layout position calculation.  		
		RelativeLayout.LayoutParams loginBtnAreaLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ){
			loginBtnAreaLayout.bottomMargin = (int)getResources().getDimension(JR.dimen("gamestart_content_margin_bottom"));
		} else if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ){
			loginBtnAreaLayout.bottomMargin = (int)getResources().getDimension(JR.dimen("gamestart_content_margin_bottom_land"));
		}		
        loginBtnAreaLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        loginBtnAreaLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);	
        loginBtnArea.setLayoutParams(loginBtnAreaLayout);
    	
		// event set
    	quickBtn.setOnClickListener(this);
    	accountBtn.setOnClickListener(this);
    	
    	quickBtnText                = (TextView)findViewById(JR.id("joyple_login_guest_tv"));
    	// Sets the guest label in code from the string resource, replacing whatever text the
    	// layout gives it.
    	quickBtnText.setText(JR.string("ui_start_guest_btn_title"));
    	
        localBroadcastManager = LocalBroadcastManager.getInstance(Joyple.getContext());

        // One receiver is registered under five filters. onReceive sees all five actions but acts
        // only on SESSION_OPEN_ACTION; the others are just logged.
        localBroadcastManager.registerReceiver(joypleReceiver, new IntentFilter(JoypleSession.SESSION_ACCESS_ACTION));
        localBroadcastManager.registerReceiver(joypleReceiver, new IntentFilter(JoypleSession.SESSION_OPEN_ACTION));
        localBroadcastManager.registerReceiver(joypleReceiver, new IntentFilter(JoypleSession.SESSION_REISSUED_ACTION));
        localBroadcastManager.registerReceiver(joypleReceiver, new IntentFilter(JoypleSession.SESSION_CLOSED_ACTION));
        localBroadcastManager.registerReceiver(joypleReceiver, new IntentFilter(JoypleSession.SESSION_FAILED_ACTION));
 	}

	@Override
	public void onClick(View v) {
		int resourceId = v.getId();
		
		if (resourceId == quickBtn.getId()) {
			mGalvanoViewEventListener.onReceiveEvent(GalvanoViewEventListener.GalvanoViewEvent.QUICK_LOGIN);
		} else if (resourceId == accountBtn.getId()) {
			mGalvanoViewEventListener.onReceiveEvent(GalvanoViewEventListener.GalvanoViewEvent.ACCOUNT_LOGIN);
		}
	}
	
	protected BroadcastReceiver joypleReceiver = new BroadcastReceiver()
	{
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	String actionName = intent.getAction();
		    
	        // On session open the view hides, clears the global quick-login flag and unregisters.
	        // If no session opens, the receiver is unregistered when the view is removed.
	        if (actionName.equals(JoypleSession.SESSION_OPEN_ACTION)) {
	        	// close
	        	setVisibility(View.GONE);
	        	Joyple.isQuickLoginVisible = false;
	        	// After an open session, the later detach calls closeReceiver again for the same
	        	// receiver.
	        	closeReceiver();
	        } 
	        // Runs for every received action, including the open action that has just unregistered
	        // the receiver.
	        Logger.d("LocalBroadcast to manage the session state was received the action, actionName: %s", actionName);
	    }
	};
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A removed view is not shown again, so it stops listening.
		closeReceiver();
	}

    /**
     * One unregister call drops the receiver from all five filters it was registered under.
     */
    private void closeReceiver() {
        localBroadcastManager.unregisterReceiver(joypleReceiver);
    }
}
