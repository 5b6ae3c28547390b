/*
 * Shows the terms agreement screen with toggles for the privacy and mobile terms and buttons that
 * open each full text. A tap on either toggle flips its flag first, resizes the toggle and starts
 * a shared animation; when an animation ends, its listener swaps the plain and checked icons to
 * match the flags. Once both flags are true at an animation end, doAgreement saves the agreement
 * flags and reports SUCCESS_AGREEMENT to the listener. The privacy transfer detail button forwards
 * its own event to the listener instead of opening a page.
 */
package com.galvano.platform.account.ui.view.accounts;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvano.platform.JR;
import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.account.internal.JoypleSharedPreferenceManager;
import com.galvano.platform.account.ui.common.GalvanoViewEventListener;

public class GalvanoAgreementView extends RelativeLayout implements View.OnClickListener {

	private static final String PRIVATE_TERMS_URI = "/privacy";
	private static final String MOBILE_TERMS_URI = "/provision";
	/**
	 * Joined with one of the two paths above to form the page that the detail buttons open through
	 * ACTION_VIEW.
	 */
	private static final String POLICY_HOST = "http://policy.terms-portal.example";
	
	private Context mContext	= null;
	private GalvanoViewEventListener mGalvanoViewEventListener = null;

	private RelativeLayout termsContentArea	= null;
	private RelativeLayout mobileTermsBtn = null;
	private RelativeLayout privateTermsBtn = null;
	private RelativeLayout privacyMoveTermsBtn = null;
	private RelativeLayout mobileTermsAddBtn  = null;
	private RelativeLayout privateTermsAddBtn = null;
	private RelativeLayout privacyMoveTermsAddBtn = null;
	/**
	 * Each term has a plain icon and a checked icon; the animation listeners show one and hide the
	 * other.
	 */
	private ImageView privateTermAgreeClieckedIv = null;
	private ImageView privateTermAgreeIv = null;
	private ImageView mobileTermsAgreeClieckedIv = null;
	private ImageView mobileTermsAgreeIv = null;
	private ImageView privacyMoveTermsAgreeClieckedIv	= null;
	private ImageView privacyMoveTermsAgreeIv	= null;

	/**
	 * One animation of each kind serves both terms, so their end listeners check both flags rather
	 * than only the term that was tapped.
	 */
	private Animation agreeAni = null;
	private Animation cancelAni = null;
	
	/**
	 * Set on tap before the animation starts, so the end listeners see the state after the tap.
	 */
	private boolean isMobileCheck = false;
	private boolean isPrivateCheck = false;
	
	public void setOnGalvanoViewEvent(GalvanoViewEventListener galvanoViewEventListener) {
		mGalvanoViewEventListener	= galvanoViewEventListener;
	}

	public GalvanoAgreementView(Context context) {
		super(context);
		mContext	= context;
		createView();
	}

	/**
	 * Called once from the constructor; the inflated layout is attached to this view, so the
	 * findViewById calls below search it.
	 */
	private void createView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(JR.layout("fragment_joyple_agreement"), this, true);

		termsContentArea = (RelativeLayout) findViewById(JR.id("agreement_content_ly"));
		privateTermsAddBtn = (RelativeLayout)findViewById(JR.id("private_terms_add_ly"));
		privateTermsBtn = (RelativeLayout)findViewById(JR.id("private_terms_ly"));
		privateTermAgreeIv = (ImageView) findViewById(JR.id("private_terms_agree_iv"));
		privateTermAgreeClieckedIv = (ImageView) findViewById(JR.id("private_terms_agree_clicked_iv"));       
		mobileTermsAddBtn = (RelativeLayout)findViewById(JR.id("mobile_terms_add_ly"));
		mobileTermsBtn = (RelativeLayout)findViewById(JR.id("mobile_terms_ly"));
		mobileTermsAgreeIv = (ImageView) findViewById(JR.id("mobile_terms_agree_iv"));
		mobileTermsAgreeClieckedIv = (ImageView) findViewById(JR.id("mobile_terms_agree_clicked_iv"));
		privacyMoveTermsAddBtn = (RelativeLayout)findViewById(JR.id("privacy_move_terms_add_ly"));
		privacyMoveTermsBtn = (RelativeLayout)findViewById(JR.id("privacy_move_terms_ly"));
		privacyMoveTermsAgreeIv = (ImageView)findViewById(JR.id("privacy_move_terms_agree_iv"));
		privacyMoveTermsAgreeClieckedIv = (ImageView)findViewById(JR.id("privacy_move_terms_agree_clicked_iv"));
		
		// Width comes from a dimension resource and the bottom margin from the orientation at
		// creation; an orientation that is neither portrait nor landscape keeps a zero margin.
		LayoutParams termsContentLayout = new LayoutParams((int) (getResources()
				.getDimension(JR.dimen("terms_content_layout"))), LayoutParams.WRAP_CONTENT);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			termsContentLayout.bottomMargin = (int) (getResources()
					.getDimension(JR.dimen("terms_content_margin_bottom")));

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			termsContentLayout.bottomMargin = (int) (getResources()
					.getDimension(JR.dimen("terms_content_margin_bottom_land")));

		}

		// Anchored to the bottom centre, so the bottom margin sets its distance from this view's
		// lower edge.
		termsContentLayout.addRule(CENTER_HORIZONTAL);
		termsContentLayout.addRule(ALIGN_PARENT_BOTTOM);
		termsContentArea.setLayoutParams(termsContentLayout);

		agreeAni = AnimationUtils.loadAnimation(mContext, JR.anim("terms_agreement"));
		agreeAni.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (isPrivateCheck) {
					privateTermAgreeIv.setVisibility(View.GONE);
					privateTermAgreeClieckedIv.setVisibility(View.VISIBLE);
				}

				if (isMobileCheck) {
					mobileTermsAgreeIv.setVisibility(View.GONE);
					mobileTermsAgreeClieckedIv.setVisibility(View.VISIBLE);
				}

				// Example: the private toggle is checked and its animation ends with only one flag
				// set, so nothing is saved; checking mobile next ends with both set and calls
				// doAgreement.
				if (isPrivateCheck && isMobileCheck) {
					doAgreement();
				}
			}
		});

		cancelAni = AnimationUtils.loadAnimation(mContext, JR.anim("terms_cancel"));
		cancelAni.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				if (!isPrivateCheck) {
					privateTermAgreeIv.setVisibility(View.VISIBLE);
					privateTermAgreeClieckedIv.setVisibility(View.GONE);
				}

				if (!isMobileCheck) {
					mobileTermsAgreeIv.setVisibility(View.VISIBLE);
					mobileTermsAgreeClieckedIv.setVisibility(View.GONE);
				}

				// Holds only when the cancelled term was set true again before this animation
				// ended, since the cancel tap sets its flag false.
				if (isPrivateCheck && isMobileCheck) {
					doAgreement();
				}
			}
		});

		// Toggles and detail buttons all route to onClick, which tells them apart by view id.
		privateTermsAddBtn.setOnClickListener(this);
        mobileTermsAddBtn.setOnClickListener(this);
        privacyMoveTermsAddBtn.setOnClickListener(this);
		privateTermsBtn.setOnClickListener(this);
		mobileTermsBtn.setOnClickListener(this);
		privacyMoveTermsBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		int viewId = view.getId();

		// Checking widens the toggle to MATCH_PARENT and unchecking returns it to WRAP_CONTENT;
		// the agree animation runs on the plain icon and the cancel animation on the checked icon.
		if (viewId == privateTermsBtn.getId()) { // 개인정보 취급 방침
			if (isPrivateCheck) { // 체크
				isPrivateCheck = false;
				LayoutParams privateTermsLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				privateTermsBtn.setLayoutParams(privateTermsLayout);
				privateTermAgreeClieckedIv.startAnimation(cancelAni);
			} else { // 체크해제
				isPrivateCheck = true;

				LayoutParams privateTermsLayout = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				privateTermsBtn.setLayoutParams(privateTermsLayout);
				privateTermAgreeIv.startAnimation(agreeAni);
			}
		} else if (viewId == mobileTermsBtn.getId()) { // 모바일 약관

			if (isMobileCheck) { // 체크
				isMobileCheck = false;

				// The params are rebuilt with the margin and the BELOW and ALIGN_PARENT_LEFT rules
				// each time because fresh LayoutParams hold no rules, and without them the toggle
				// would lose its place under the private toggle.
				LayoutParams mobileTermsLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				mobileTermsLayout.topMargin = (int) getResources().getDimension(
						JR.dimen("normal_padding"));
				mobileTermsLayout.addRule(BELOW, privateTermsBtn.getId());
				mobileTermsLayout.addRule(ALIGN_PARENT_LEFT);
				mobileTermsBtn.setLayoutParams(mobileTermsLayout);

				mobileTermsAgreeClieckedIv.startAnimation(cancelAni);

			} else { // 체크해제
				isMobileCheck = true;

				LayoutParams mobileTermsLayout = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				mobileTermsLayout.topMargin = (int) getResources().getDimension(
						JR.dimen("normal_padding"));
				mobileTermsLayout.addRule(BELOW, privateTermsBtn.getId());
				mobileTermsLayout.addRule(ALIGN_PARENT_LEFT);

				mobileTermsBtn.setLayoutParams(mobileTermsLayout);
				mobileTermsAgreeIv.startAnimation(agreeAni);
			}
		} else if (viewId == privacyMoveTermsBtn.getId()) { // 개인정보 이전
			// no action for this toggle
		} else if (viewId == privateTermsAddBtn.getId()) { // 개인정보 취급 방침 [자세히]

            // The page is the policy host plus the privacy path, opened by whichever app handles
            // ACTION_VIEW for that address.
            Intent goUriWeb = new Intent(Intent.ACTION_VIEW);
            String uri  = POLICY_HOST + PRIVATE_TERMS_URI;
            Uri linkUri = Uri.parse(uri);
            goUriWeb.setData(linkUri);

            mContext.startActivity(goUriWeb);

		} else if (viewId == mobileTermsAddBtn.getId()) { // 모바일 약관 [자세히]
            // Same as the privacy link but with the mobile terms path.
            Intent goUriWeb = new Intent(Intent.ACTION_VIEW);
            String uri  = POLICY_HOST + MOBILE_TERMS_URI;
            Uri linkUri = Uri.parse(uri);
            goUriWeb.setData(linkUri);

            mContext.startActivity(goUriWeb);

		} else if (viewId == privacyMoveTermsAddBtn.getId()) { // 개인정보 이전 [자세히]
			// Requires setOnGalvanoViewEvent to have been called first, otherwise this throws
			// NullPointerException.
			mGalvanoViewEventListener.onReceiveEvent(GalvanoViewEventListener.GalvanoViewEvent.DETAIL_PRIVACY_MOVE_AGREEMENT);
		}
	}
	
	/**
	 * Stores the terms, push marketing and privacy transfer agreements all as true, though this
	 * view's taps set only the two terms flags, then reports success; the listener must be set by
	 * then.
	 */
	private void doAgreement() {
		JoypleSharedPreferenceManager.setAgreementStatus(Joyple.getContext(), true);
		JoypleSharedPreferenceManager.setAgreementPushMarketing(Joyple.getContext(), true);
		JoypleSharedPreferenceManager.setAgreementPrivacyMove(Joyple.getContext(), true);
		
		mGalvanoViewEventListener.onReceiveEvent(GalvanoViewEventListener.GalvanoViewEvent.SUCCESS_AGREEMENT);
	}
}
