/*
 * Runs the email-and-password sign-in screen with optional Google and Facebook buttons, and drives
 * every login route from one click handler. onCreateView binds the views, sets the content margins
 * by orientation and hides any provider button the shared Joyple instance has turned off. The
 * confirm button runs attempGalvanoLogin, which checks the fields in order and only then calls
 * requestGalvanoLoginAPI. That request finishes the fragment on an open session, or clears the
 * fields and shows an error dialog, and then hands the outcome to the callback from newInstance.
 * Provider logins come back through onActivityResult, and isShowEmailArea carries the email form's
 * expanded state across view re-creation.
 */
package com.galvano.platform.account.ui.view.accounts;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvano.android.utils.DeviceUtilsManager;
import com.galvano.platform.JR;
import com.galvano.platform.account.api.ui.AsyncErrorDialog;
import com.galvano.platform.account.core.AuthClient;
import com.galvano.platform.account.core.AuthType;
import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.core.JoypleUtil;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.internal.Logger;
import com.galvano.platform.account.model.common.JoypleAPIError;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;

import java.util.HashMap;
import java.util.Map;

public class GalvanoLoginAccountFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Passed on to the password-find and enroll screens and to both provider logins, and called
	 * after each direct login attempt. It is set only through newInstance.
	 */
	private JoypleSession.JoypleStatusCallback authorizationCallback;
	
	private RelativeLayout                     	loginAccountTopArea;
	private RelativeLayout						loginAccountContentArea;
    private RelativeLayout                     	closeBtn;
    
    private EditText 					       	accountText;
    private EditText 					        passwordText;
    
    private TextView 					        accountErrText;
    private TextView 					       	passwordErrText;
    
    private RelativeLayout 				       	findPasswordViewBtn;
    private RelativeLayout 				       	enrollViewBtn;
    private RelativeLayout 				       	galvanoLoginConfirmBtn;
    
    private RelativeLayout                     	googleLoginLayout;
	private RelativeLayout                     	facebookLoginLayout;
	private RelativeLayout                     	emailLoginLayout;
	
	private RelativeLayout                 		emailLoginAreaLayout;
	private ImageView              				emailAreaHide;
	private ImageView              				emailAreaShow;
	
	/**
	 * Read once when the fragment is constructed. Every feature check, provider result and login
	 * request in this class goes through this reference.
	 */
	private Joyple                              joyple = Joyple.getInstance();
	
	/**
	 * Remembers whether the email form is expanded. onCreateView re-applies it, so a view torn
	 * down and rebuilt while this instance lives keeps the form as it was. It starts false, so a
	 * fresh fragment shows the form collapsed.
	 */
	private boolean                             isShowEmailArea;
	
	/**
	 * Keys of the request map built in requestGalvanoLoginAPI.
	 */
	private static final String LOGIN_TYPE_PARAM_KEY = "login_type";
	private static final String LOGIN_ID_PARAM_KEY   = "uid";
	private static final String LOGIN_PW_PARAM_KEY   = "pw";
	private static final String LOGIN_MCC_PARAM_KEY  = "mcc";
	
	/**
	 * Use this factory, because the no-argument constructor leaves authorizationCallback null.
	 */
	public static GalvanoLoginAccountFragment newInstance(JoypleSession.JoypleStatusCallback authorizationCallback) {
		GalvanoLoginAccountFragment fragment = new GalvanoLoginAccountFragment();
		fragment.setStatusCallback(authorizationCallback);
		return fragment;
	}

    /**
     * Fills the inherited fragmentType and layoutId fields before any lifecycle method runs. The
     * layout id is looked up by name through JR.
     */
    public GalvanoLoginAccountFragment() {
    	this.fragmentType = FragmentType.LOGIN_ACCOUNT_FRAGMENT;
    	this.layoutId = JR.layout("galvano_login_account");
	}
    
    private void setStatusCallback(JoypleSession.JoypleStatusCallback authorizationCallback) {
        this.authorizationCallback = authorizationCallback;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG + " !!!!!!!!!!!!!!!!!!!!!!" + "onCreate:::::::::::");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The super call must come first: every lookup below reads rootView, which this method
		// never assigns itself.
		super.onCreateView(inflater, container, savedInstanceState);
		Logger.d(TAG + " !!!!!!!!!!!!!!!!!!!!!!" + "onCreateView:::::::::::");
    	
		loginAccountTopArea   = (RelativeLayout)rootView.findViewById(JR.id("login_account_top_ly"));
		loginAccountContentArea   = (RelativeLayout)rootView.findViewById(JR.id("login_account_content_ly"));
        closeBtn              = (RelativeLayout)rootView.findViewById(JR.id("login_account_close_btn"));
        
        // Full-size params whose side margins depend on orientation: the margin_15 dimension in
        // portrait and margin_40 in landscape. Any other orientation value leaves both side
        // margins at zero.
        RelativeLayout.LayoutParams loginAccountContentLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        	loginAccountContentLayout.leftMargin   = (int)getResources().getDimension(JR.dimen("margin_15"));
        	loginAccountContentLayout.rightMargin  = (int)getResources().getDimension(JR.dimen("margin_15"));
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	loginAccountContentLayout.leftMargin   = (int)getResources().getDimension(JR.dimen("margin_40"));
        	loginAccountContentLayout.rightMargin  = (int)getResources().getDimension(JR.dimen("margin_40"));
		}	
        // Anchors the content below the top bar. The top area was found by id, so getId returns a
        // real id for the rule.
        loginAccountContentLayout.addRule(RelativeLayout.BELOW, loginAccountTopArea.getId());
        loginAccountContentLayout.topMargin 	   = (int)getResources().getDimension(JR.dimen("login_account_content_top_margin"));        
        loginAccountContentArea.setLayoutParams(loginAccountContentLayout);
        
        accountText           			  	= (EditText)rootView.findViewById(JR.id("login_account_galvano_email_et"));
        passwordText                        = (EditText)rootView.findViewById(JR.id("login_account_galvano_password_et"));
       
        accountErrText           			= (TextView)rootView.findViewById(JR.id("login_account_galvano_email_err_text"));
        passwordErrText                    	= (TextView)rootView.findViewById(JR.id("login_account_galvano_password_err_text"));
        
        galvanoLoginConfirmBtn    			= (RelativeLayout)rootView.findViewById(JR.id("login_account_galvano_login_btn"));
        findPasswordViewBtn       			= (RelativeLayout)rootView.findViewById(JR.id("login_account_find_password_btn"));
        enrollViewBtn                       = (RelativeLayout)rootView.findViewById(JR.id("login_account_enroll_btn"));
        
        // All buttons share this fragment's onClick, which tells them apart by view id.
        closeBtn.setOnClickListener(this);
        galvanoLoginConfirmBtn.setOnClickListener(this);
        findPasswordViewBtn.setOnClickListener(this);
        enrollViewBtn.setOnClickListener(this);
        
        googleLoginLayout           = (RelativeLayout)rootView.findViewById(JR.id("login_google_ly"));
        facebookLoginLayout         = (RelativeLayout)rootView.findViewById(JR.id("login_facebook_ly"));
        emailLoginLayout            = (RelativeLayout)rootView.findViewById(JR.id("login_email_ly"));
        emailLoginAreaLayout        = (RelativeLayout)rootView.findViewById(JR.id("login_account_galvano_email_area_ly"));
        
        emailAreaHide               = (ImageView)rootView.findViewById(JR.id("login_email_area_hide_ib"));
        emailAreaShow               = (ImageView)rootView.findViewById(JR.id("login_email_area_visible_ib"));
		
        // A provider the instance has turned off is hidden with GONE rather than removed, so its
        // layout still gets the click listener below but can't be tapped.
        if (!joyple.getUseFacebook()) {
            facebookLoginLayout.setVisibility(View.GONE);        	
        }
        
        if (!joyple.getUseGooglePlus()) {
            googleLoginLayout.setVisibility(View.GONE);        	
        }
        
        googleLoginLayout.setOnClickListener(this);
        facebookLoginLayout.setOnClickListener(this);
        emailLoginLayout.setOnClickListener(this);
        
        // Re-applies the saved state. In every place they are set, emailAreaHide and emailAreaShow
        // have opposite visibility to each other, and emailAreaShow matches the form.
        if (isShowEmailArea) {
            emailLoginAreaLayout.setVisibility(View.VISIBLE);
            emailAreaHide.setVisibility(View.GONE);
            emailAreaShow.setVisibility(View.VISIBLE);        	
		} else {
	        emailLoginAreaLayout.setVisibility(View.GONE);
            emailAreaHide.setVisibility(View.VISIBLE);
            emailAreaShow.setVisibility(View.GONE);        	
		}
        
        return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle saveInstanceState) {
		super.onActivityCreated(saveInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
  	}
	
	@Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
	    }
	
	@Override
	public void onStop() {
		super.onStop();
  	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Each enabled provider gets the result in turn, Facebook first and then Google. When both
    	// are enabled, both receive the same request code, result code and data.
    	if (joyple.getUseFacebook()) {
    		joyple.onActivityResult(getActivity(), AuthType.FACEBOOK, requestCode, resultCode, data);    		
    	}

    	if (joyple.getUseGooglePlus()) {
    		joyple.onActivityResult(getActivity(), AuthType.GOOGLE, requestCode, resultCode, data);    		
    	}
    }

	
	@Override
	public void onClick(View v) {
		// Compares the clicked id with each stored view's id in turn. The first match wins, and an
		// id that matches none does nothing.
		int resId = v.getId();
		
		if (resId == galvanoLoginConfirmBtn.getId()) {
			// Text is read raw with no trimming, so a field holding only spaces is not treated as
			// empty by the TextUtils.isEmpty checks in attempGalvanoLogin.
			String account  = accountText.getText().toString();
			String password = passwordText.getText().toString();
			attempGalvanoLogin(account, password);
		} else if (resId == closeBtn.getId()) {
			hideSoftKeyboard(v);
			finish();
		} else if (resId == findPasswordViewBtn.getId()) {
            // Both screen switches pass authorizationCallback on, so the next screen reports to
            // the same caller.
            switchFragment(this, JoyplePasswordFindFragment.newInstance(authorizationCallback));			
		} else if (resId == enrollViewBtn.getId()) {
            switchFragment(this, JoypleAccountEnrollFragment.newInstance(authorizationCallback));			
		} else if (resId == googleLoginLayout.getId()) {
    		AuthClient authClientGoogle = AuthClient.getInstance(AuthType.GOOGLE.getLoginType());
    		// The provider is asked for a login, not a link. Results arrive through
    		// onActivityResult above.
    		authClientGoogle.thirdPartyLogin(getActivity(), Joyple.AUTH_LOGIN_TYPE, authorizationCallback);			
		} else if (resId == facebookLoginLayout.getId()) {
    		// Sends the same login-type request as the Google branch. This result also returns
    		// through onActivityResult, but only when getUseFacebook is true.
    		AuthClient authClientFacebook = AuthClient.getInstance(AuthType.FACEBOOK.getLoginType());
    		authClientFacebook.thirdPartyLogin(getActivity(), Joyple.AUTH_LOGIN_TYPE, authorizationCallback);			
		} else if (resId == emailLoginLayout.getId()) {
			// Toggles the form and updates isShowEmailArea along with it, so onCreateView can
			// restore the state. A visibility of INVISIBLE matches neither branch and leaves
			// everything unchanged.
			if (emailLoginAreaLayout.getVisibility() == View.VISIBLE) {
				emailLoginAreaLayout.setVisibility(View.GONE);
	            emailAreaHide.setVisibility(View.VISIBLE);
	            emailAreaShow.setVisibility(View.GONE);
	            isShowEmailArea = false;
			} else if (emailLoginAreaLayout.getVisibility() == View.GONE) {
				emailLoginAreaLayout.setVisibility(View.VISIBLE);
	            emailAreaHide.setVisibility(View.GONE);
	            emailAreaShow.setVisibility(View.VISIBLE);
	            isShowEmailArea = true;
			}
		}
	}
	
	private void requestGalvanoLoginAPI(String id, String pw) {
		// Request body: the JOYPLE login type, the entered id and password, the value of
		// DeviceUtilsManager's getMcc(), and device_collect_state fixed at 1.
		Map<String, Object> accountInfo = new HashMap<String, Object>();
		accountInfo.put(LOGIN_TYPE_PARAM_KEY, AuthType.JOYPLE.getLoginType());
		accountInfo.put(LOGIN_ID_PARAM_KEY, id);
		accountInfo.put(LOGIN_PW_PARAM_KEY, pw);	
		accountInfo.put(LOGIN_MCC_PARAM_KEY, DeviceUtilsManager.getInstance().getMcc());
		accountInfo.put("device_collect_state", 1);
		
		// The callback closes this screen only when there is no exception and the state is OPEN.
		// Any other exception-free state leaves the screen open and just passes the outcome on
		// below.
		joyple.authorize(joyple.joypleActivity, accountInfo, new JoypleSession.JoypleStatusCallback() 
    	{	
    		@Override
			public void callback(JoypleSession session, JoypleSession.State state, JoypleException exception) {
	            if (exception == null) {
	                if (state == JoypleSession.State.OPEN) {
	                    finish();
	                }
	            }
	            else {
	            	// Both fields are wiped before the dialog opens, and the dialog is shown with
	            	// the API error's code.
	            	initAccountField();
	            	JoypleAPIError responseError = exception.getAPIError();
			    	AsyncErrorDialog dialog = new AsyncErrorDialog(activity);
			    	dialog.show(responseError.getErrorCode());
	            }
	            // The caller's callback runs for every outcome, after this screen's own handling. A
	            // fragment the system re-created without newInstance has none.
	            if (authorizationCallback != null) {
	                authorizationCallback.callback(session, state, exception);
	            }
			}
    	});   	
	}
	
	/**
	 * Checks in order: empty email, then empty password, then email format. It stops at the first
	 * failure, shows that field's message and puts focus there, and each check that passes hides
	 * its own error text. Example: an empty email with a filled password stops at the first check,
	 * so the password error keeps whatever visibility the last attempt left it with.
	 */
	private void attempGalvanoLogin(String account, String password) {

		if (TextUtils.isEmpty(account)) {
			accountErrText.setText(JR.string("errorui_common_emptyemail_label_title"));
			accountErrText.setVisibility(View.VISIBLE);
			accountText.requestFocus();
			
			return;
		}
		accountErrText.setVisibility(View.GONE);
		
		if (TextUtils.isEmpty(password)) {
			passwordErrText.setText(JR.string("errorui_common_emptypw_label_title"));
			passwordErrText.setVisibility(View.VISIBLE);
			passwordText.requestFocus();
			
		    return;
		}
		passwordErrText.setVisibility(View.GONE);

		boolean isVaild = JoypleUtil.isValidateEmailAddress(account);
		if (!isVaild){
			// A badly formed address is erased, unlike in the empty case, while the password field
			// is kept as typed.
			accountText.setText("");
			accountText.requestFocus();
			accountErrText.setText(JR.string("errorui_common_invalidemail_label_title"));
			accountErrText.setVisibility(View.VISIBLE);
			return ;
		}		
		accountErrText.setVisibility(View.GONE);

		requestGalvanoLoginAPI(account, password);
	}
	
	/**
	 * Clears only the two inputs. The error texts keep their current visibility.
	 */
	private void initAccountField() {
		accountText.setText("");
		passwordText.setText("");
	}
}
