/*
 * Loads a policy agreement page in a web view, sending an Authorization header built from the
 * shared instance's client secret and access token. createView runs once from the constructor. It
 * inflates the layout, starts the page load, turns on JavaScript, links the progress display to
 * page start and finish, and installs an image picker for upload prompts, then sizes the content
 * box by orientation. The only signal sent outward is CLOSE_VIEW, sent to the listener when the
 * close button is tapped.
 */
package com.galvano.platform.account.ui.view.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.galvano.platform.JR;
import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.account.core.JoypleActivityHelper;
import com.galvano.platform.account.internal.JoypleWebClient;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.account.ui.common.GalvanoViewEventListener;

import java.util.HashMap;
import java.util.Map;

public class GalvanoPrivacyAgreementView extends RelativeLayout implements OnClickListener {
	
	/**
	 * mContext inflates the layout and is handed to showProgress. mActivity backs the web client
	 * and receives the picker result.
	 */
	private Context                         			mContext;
	private Activity                        			mActivity;
    /**
     * Holds the page's upload callback from the most recent file chooser. Each new chooser
     * replaces it.
     */
    private ValueCallback<Uri>                          fileUploadMessage;   
    
    private RelativeLayout								privacyAgreeContentArea;
    private RelativeLayout              				privacyAgreementCloseBtn;
	
	private WebView                                     privacyMoveAgreementWebView;	
		
	private GalvanoViewEventListener 					mGalvanoViewEventListener;
	
	/**
	 * Must be called before the close button is tapped, because doCloseView calls the listener
	 * directly.
	 */
	public void setOnGalvanoViewEvent(GalvanoViewEventListener listener) {
		this.mGalvanoViewEventListener = listener;
	}
	
	/**
	 * The page is already loading by the time the constructor returns.
	 */
	public GalvanoPrivacyAgreementView(Context context, Activity activity) {
		super(context);
		
		this.mContext  = context;
		this.mActivity = activity;		
		
		createView();
	}
	
	private void createView() {
    	LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    	layoutInflater.inflate(JR.layout("fragment_joyple_privacy_agreement"), this, true);

    	privacyAgreeContentArea           = (RelativeLayout)findViewById(JR.id("privacy_agreement_content_ly"));
    	privacyAgreementCloseBtn          = (RelativeLayout)findViewById(JR.id("privacy_agreement_close_ly"));
    	
    	privacyMoveAgreementWebView       = (WebView)findViewById(JR.id("privacy_agreement_wv"));
    			    	
        // The secret and token are read once here, so the header carries the token that is current
        // at construction. A later token change does not reach this page.
        String galvanoClientSecret   = Joyple.getInstance().getClientSecret();
        String galvanoAccessToken    = Joyple.getInstance().getAccessToken();
        String privacyUrl            = "https://policy.gamepublisher.example/transfer/agreement2";
        
		// Request.createAuthorizationHeaderValues combines these four values into the single
		// Authorization header value.
		String[] authorizationValues = new String[] { galvanoClientSecret, galvanoAccessToken, "", "" };
		Map<String, String> headerInfo = new HashMap<String, String>();
		headerInfo.put("Authorization", Request.createAuthorizationHeaderValues(authorizationValues));

		privacyMoveAgreementWebView.loadUrl(privacyUrl, headerInfo);
		
		privacyMoveAgreementWebView.clearCache(true);
		privacyMoveAgreementWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
									
		WebSettings webSettings = privacyMoveAgreementWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		// Links Joyple's showProgress and hideProgress to the page-start and page-finish events of
		// JoypleWebClient's listener.
		privacyMoveAgreementWebView.setWebViewClient(new JoypleWebClient(mActivity, new JoypleWebClient.WebEventListener() {					
            @Override
            public void onPageStarted() {
            	Joyple.getInstance().showProgress(mContext);
            }

            @Override
            public void onPageFinished() {
            	Joyple.getInstance().hideProgress();
            }
        }));
		
		// Alert and confirm defer to the default WebChromeClient handling. The three
		// openFileChooser overloads take different argument lists, and all of them end in the
		// one-argument version.
		privacyMoveAgreementWebView.setWebChromeClient(new WebChromeClient() {
			  @Override
			  public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			    return super.onJsAlert(view, url, message, result);
			  }
			  
			  @Override
			  public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			    return super.onJsConfirm(view, url, message, result);
			  }

		      public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {  
		          openFileChooser(uploadMsg);
		      }

		      public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType){
		      	openFileChooser(uploadMsg);
		      }
		      
		      // Opens an image picker and keeps the callback for the upload result
		      public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		          Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		          intent.addCategory(Intent.CATEGORY_OPENABLE);
		          intent.setType("image/*");  
		          fileUploadMessage = uploadMsg;
		          // The picker result goes to mActivity under UI_WEBVIEW_FILEUPLOAD_REQUEST_CODE,
		          // not to this view.
		          mActivity.startActivityForResult(Intent.createChooser(intent, "GameStudio"), JoypleActivityHelper.UI_WEBVIEW_FILEUPLOAD_REQUEST_CODE);

		      }
		 });

        // Layout position calculation.  		
       	RelativeLayout.LayoutParams privacyAgreeContentLayout = null;
       	// Both orientations use the same width dimension. Only the height changes, and landscape
       	// uses its own height dimension.
       	if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ){
	  		
       		privacyAgreeContentLayout = new RelativeLayout.LayoutParams(
					(int)getResources().getDimension(JR.dimen("privacy_terms_content_width_layout")),				
					(int)getResources().getDimension(JR.dimen("privacy_terms_content_height_layout")));
       		
	  	} else if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ){
	  		
	  		privacyAgreeContentLayout = new RelativeLayout.LayoutParams(
					(int)getResources().getDimension(JR.dimen("privacy_terms_content_width_layout")),				
					(int)getResources().getDimension(JR.dimen("privacy_terms_content_land_height_layout")));					  		
	  	}  		
       	privacyAgreeContentLayout.addRule(RelativeLayout.CENTER_IN_PARENT);		
       	privacyAgreeContentArea.setLayoutParams(privacyAgreeContentLayout);
    	
		// event set
       	privacyAgreementCloseBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		
		// Only the close button has a listener here, so no other id reaches this method.
		if ( viewId == privacyAgreementCloseBtn.getId() ) {
			doCloseView();	
		}
	}
		
	/**
	 * The view does not remove itself; it only sends CLOSE_VIEW, and what happens next is up to
	 * the listener.
	 */
	private void doCloseView(){
		mGalvanoViewEventListener.onReceiveEvent(GalvanoViewEventListener.GalvanoViewEvent.CLOSE_VIEW);		
	}
}
