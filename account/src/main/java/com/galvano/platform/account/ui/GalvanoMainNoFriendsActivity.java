/*
 * Runs a four-page tab screen (profile, games web page, account management, settings) and lets its
 * fragments push sub-screens and layers over those pages. onCreate wires the views and the
 * adapter, then reads the VIEW_TYPE extra to pick a start page and may open a web sub-screen at
 * once. Tab clicks and page swipes both set the same tab highlight, top title and currentFragment.
 * Fragments navigate through fragmentSwitch and fragmentDataMove, which go to moveFragment; it
 * records the screen to return to in prevFragment, and popFragment uses that to step back once.
 * The four page fields are shared with the adapter, whose getItem rewrites them whenever it builds
 * a page.
 */
package com.galvano.platform.account.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvano.platform.JR;
import com.galvano.platform.Galvano;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.AuthType;
import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.account.core.JoypleActivityHelper;
import com.galvano.platform.account.core.JoypleProfileViewType;
import com.galvano.platform.account.internal.Logger;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.BaseFragmentPagerActivity;
import com.galvano.platform.account.ui.common.FragmentAware;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.view.games.JoypleWebFragment;
import com.galvano.platform.account.ui.view.profile.GalvanoAccountManageFragment;
import com.galvano.platform.account.ui.view.profile.GalvanoSettingFragment;
import com.galvano.platform.account.ui.view.profile.JoypleProfileFragment;

public class GalvanoMainNoFriendsActivity extends BaseFragmentPagerActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, FragmentAware {

	public static final int REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE = 0xdf;

	/**
	 * Page positions in the pager; getItem, the tab handlers, onPageSelected and pagerRefresh all
	 * map pages to these same four numbers.
	 */
	public static final int FRAGMENT_PAGE_1_INDEX = 0;
	public static final int FRAGMENT_PAGE_2_INDEX = 1;
	public static final int FRAGMENT_PAGE_3_INDEX = 2;
	public static final int FRAGMENT_PAGE_4_INDEX = 3;
	
	private RelativeLayout tabProfileBtn;
	private ImageView tabProfileOffIv;
	private RelativeLayout tabProfileOnLayout;

	private RelativeLayout tabGameBtn;
	private ImageView tabGameOffIv;
	private RelativeLayout tabGameOnLayout;
	
	private RelativeLayout tabAccountBtn;
	private ImageView tabAccountOffIv;
	private RelativeLayout tabAccountOnLayout;
	
	private RelativeLayout tabSettingBtn;
	private ImageView tabSettingOffIv;
	private RelativeLayout tabSettingOnLayout;
	
	/**
	 * Each page field is written by getItem when the adapter builds that page, so after
	 * pagerRefresh installs a new adapter a field can point at a newer instance than before.
	 */
	private BaseFragment profileFragment;
	private BaseFragment accountFragment;
	private BaseFragment gameFragment;
	private BaseFragment settingFragment;
	

	// MainActivity 에 track되고 있는 Fragment (Scroll pager). 
	private BaseFragment currentFragment;
	
	// MainActivity 에 track되고 있는 Fragment (Scroll pager 이외 Fragment).
	private BaseFragment prevFragment;
	
	/**
	 * Returned by getCount; it must stay equal to the number of index constants, because getItem
	 * turns any other position into an extra profile page.
	 */
	private int NUM_PAGES = 4;
	
	/**
	 * FragmentPagerAdapter asks getItem only for positions its FragmentManager does not already
	 * hold, so a page field changes only when a page is really created.
	 */
	private class pagerAdapter extends FragmentPagerAdapter {

		public pagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment;
			switch(position){

			case FRAGMENT_PAGE_1_INDEX:
				profileFragment = JoypleProfileFragment.newInstance();
				fragment = profileFragment;
				break;
			case FRAGMENT_PAGE_2_INDEX:
				gameFragment = JoypleWebFragment.newInstance("http://games.gameportal.example/?platform=Y");
				fragment = gameFragment;
				break;
			case FRAGMENT_PAGE_3_INDEX:
				accountFragment = GalvanoAccountManageFragment.newInstance();
				fragment = accountFragment; 
				break;
			case FRAGMENT_PAGE_4_INDEX:
				settingFragment = GalvanoSettingFragment.newInstance();
				fragment = settingFragment;
				break;
			// With getCount at four the pager never asks for another position, so this branch only
			// guards against a larger page count.
			default:
				profileFragment = JoypleProfileFragment.newInstance();
				fragment = profileFragment;
				break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The inherited views and mViewPager are used right after this call, so the base class
		// must have set the layout and pager by the time it returns.
		super.onCreate(savedInstanceState);
		
		backBtn = (RelativeLayout) findViewById(JR.id("galvano_main_back_btn"));
		backBtn.setOnClickListener(this);
		
		closeBtn = (RelativeLayout) findViewById(JR.id("galvano_main_close_btn"));
		closeBtn.setOnClickListener(this);
		
		mainTitle = (TextView) findViewById(JR.id("galvano_main_top_title_tv"));
		
		// Offscreen limit 3 with four pages keeps every page alive once built, so moving between
		// tabs does not destroy and rebuild them.
		mViewPager.setAdapter(new pagerAdapter(pagerFragmentManager));
		mViewPager.setCurrentItem(FRAGMENT_PAGE_1_INDEX);
		mViewPager.setOffscreenPageLimit(3);
		// The listener is attached after the first setCurrentItem; the setCurrentItem calls in the
		// VIEW_TYPE branches below can reach onPageSelected.
		mViewPager.setOnPageChangeListener(this);
		
		tabProfileBtn = (RelativeLayout) findViewById(JR.id("galvano_main_tab_profile_btn"));
		tabProfileOffIv = (ImageView) findViewById(JR.id("galvano_main_tab_profile_off_iv"));
		tabProfileOnLayout = (RelativeLayout) findViewById(JR.id("galvano_main_tab_profile_on_ly"));
		
		tabGameBtn = (RelativeLayout) findViewById(JR.id("galvano_main_tab_game_btn"));
		tabGameOffIv = (ImageView) findViewById(JR.id("galvano_main_tab_game_off_iv"));
		tabGameOnLayout = (RelativeLayout) findViewById(JR.id("galvano_main_tab_game_on_ly"));

		// The account tab is bound to the ids named "help" in the layout.
		tabAccountBtn = (RelativeLayout) findViewById(JR.id("galvano_main_tab_help_btn"));
		tabAccountOffIv = (ImageView) findViewById(JR.id("galvano_main_tab_help_off_iv"));
		tabAccountOnLayout = (RelativeLayout) findViewById(JR.id("galvano_main_tab_help_on_ly"));
		
		tabSettingBtn = (RelativeLayout) findViewById(JR.id("galvano_main_tab_setting_btn"));
		tabSettingOffIv = (ImageView) findViewById(JR.id("galvano_main_tab_setting_off_iv"));
		tabSettingOnLayout = (RelativeLayout) findViewById(JR.id("galvano_main_tab_setting_on_ly"));
		
		tabProfileBtn.setOnClickListener(this);
		tabGameBtn.setOnClickListener(this);
		tabAccountBtn.setOnClickListener(this);
		tabSettingBtn.setOnClickListener(this);

		// The start page is profile; a matching VIEW_TYPE extra below replaces both
		// currentFragment and the pager position.
		currentFragment = profileFragment;
		
		// if intent result is not null
		Bundle bundle = getIntent().getExtras(); 
		// A missing VIEW_TYPE gives null from getString, which equals no constant name, so the
		// screen stays on the profile page; an unknown value behaves the same.
		if(bundle != null) {
			String data = bundle.getString("VIEW_TYPE");
			// Opens the settings page and pushes a clickwrap web fragment over it;
			// fragmentDataMove takes the two-argument fragmentSwitch path, so backstep is true and
			// prevFragment becomes the settings page.
			if(JoypleProfileViewType.JoypleProfileEULA.name().equals(data)) {
				currentFragment = settingFragment;
				mViewPager.setCurrentItem(FRAGMENT_PAGE_4_INDEX); 
				fragmentDataMove(currentFragment, JoypleWebFragment.newInstance("http://policy.gameportal.example/?", FragmentType.CLICKWRAP_WEBVIEW), "GalvanoSettingFragment");
			} else if(JoypleProfileViewType.JoypleProfileManageAccount.name().equals(data)){
				currentFragment = accountFragment;
				mViewPager.setCurrentItem(FRAGMENT_PAGE_3_INDEX); 
			} else if(JoypleProfileViewType.JoypleProfileSettings.name().equals(data)) {
				currentFragment = settingFragment;
				mViewPager.setCurrentItem(FRAGMENT_PAGE_4_INDEX); 
			} else if(JoypleProfileViewType.JoypleProfileSupportCenter.name().equals(data)) {
				currentFragment = settingFragment;
				mViewPager.setCurrentItem(FRAGMENT_PAGE_4_INDEX); 
				// One game code gets a redirect page with a gamecode query; every other code gets
				// the help page with game code and user key appended, for example code 5 and key
				// "abc" append "&gameCode=5&appId=abc".
				if(Galvano.getGameCode() == 126){
					String gamecode = "?gamecode="+Galvano.getGameCode(); 
					fragmentDataMove(currentFragment, JoypleWebFragment.newInstance("https://help.gameportal.example/redirect/zendesk.jsp"+gamecode, FragmentType.NOTICE_WEBVIEW), "GalvanoSettingFragment");
				}else{
	    			String gameCode = "&gameCode="+Galvano.getGameCode();
	    			String appId = "&appId="+Profile.getLocalUser().getUserKey();
					fragmentDataMove(currentFragment, JoypleWebFragment.newInstance("https://help.gameportal.example/account/auth.jsp?platform=JOYPLE&type=qna"+gameCode+appId, FragmentType.NOTICE_WEBVIEW), "GalvanoSettingFragment");
				}
			} else if(JoypleProfileViewType.JoypleProfileAdGames.name().equals(data)) {
				currentFragment = gameFragment;
				mViewPager.setCurrentItem(FRAGMENT_PAGE_2_INDEX); 
			} else if(JoypleProfileViewType.JoypleProfileUserInfo.name().equals(data)) {
				currentFragment = profileFragment;
				mViewPager.setCurrentItem(FRAGMENT_PAGE_1_INDEX); 
			}
		}
		


		// Applied once here and again from onWindowFocusChanged, so the flags are restored
		// whenever the window regains focus.
		setImmersiveMode();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		setImmersiveMode();
	}
	
	/**
	 * Starts from the current flags and only ORs in more, so flags already set stay set; on API
	 * 16, for example, navigation and status bar are hidden but the sticky mode is not added.
	 */
	private void setImmersiveMode(){
		View decorView = getWindow().getDecorView();
		int uiOption = decorView.getSystemUiVisibility();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		decorView.setSystemUiVisibility(uiOption);
	}

	/**
	 * 각 Fragment 별로 Property 값 설정
	 * 
	 * @param fragment
	 */
	private void initTopMenu(BaseFragment fragment) {
		// back / title / close button
		if (!fragment.getFragmentType().getMenuType().equals(FragmentType.MenuType.LAYER)) {
			// Only non-layer fragments reach this point, because a layer leaves the top bar as it
			// is.
			FragmentType fragmentType = fragment.getFragmentType();
			// A top-menu fragment hides back and shows close; other menu types change only the
			// title and leave both buttons as they were.
			if(fragmentType.menuType.equals(FragmentType.MenuType.TOP_MENU)){
				backBtn.setVisibility(View.INVISIBLE);
				closeBtn.setVisibility(View.VISIBLE);
			}
			mainTitle.setText(fragment.getTitleRes());
			Logger.d(TAG + ", initTopMenu():%s", fragment.getFragmentType());
		}
	}
	
	
	@Override
	public void fragmentOnStart(BaseFragment fragment) {
		
	}

	@Override
	public void fragmentFinish(BaseFragment fragment) {
		// Layers are removed through their own path; neither branch touches currentFragment or
		// prevFragment.
		if(fragment.getFragmentType().getMenuType().equals(FragmentType.MenuType.LAYER)){
			removeLayerFragment(fragment);
		} else {
			removeFragment(fragment);
		}
		Logger.d(TAG + "fragmentFinish(), fragment:%s", fragment.getFragmentType().name());
	}
	
	/**
	 * push back sub fragment
	 */
	public void fragmentPushBack() {
		// Same as the back path without super.onBackPressed: it undoes the single step recorded in
		// prevFragment.
		popFragment();
	}
	
	
	@Override
	public void fragmentSwitch(BaseFragment mFragment, BaseFragment newFragment) {
		// Defaults backstep to true, so a top-menu or sub-menu switch made this way records
		// mFragment as the screen to return to.
		moveFragment(mFragment, newFragment, true);
	}
	
	@Override
	public void  fragmentSwitch(BaseFragment mFragment, BaseFragment newFragment, boolean backstep) {
		moveFragment(mFragment, newFragment, backstep);
	}
	
	@Override
	public void fragmentDataMove(BaseFragment mFragment, BaseFragment newFragment, String data) {
		
		Logger.d(TAG + ",fragmentDataMove newFragment::::::::::::"+ newFragment.getClass().getCanonicalName());
		// The new bundle replaces any arguments newFragment had and holds only "DATA"; newFragment
		// must not be active yet, since setArguments refuses an active fragment.
		Bundle bundle = new Bundle();
		bundle.putString("DATA", data);
		newFragment.setArguments(bundle);
		fragmentSwitch(mFragment, newFragment);
	}

	
	@Override
	public void fragmentDataMove(BaseFragment mFragment, BaseFragment newFragment, String data, boolean backstep) {
		
	}
	
	@Override
	public void popFragment() {
		// The base class pops first; the block below then undoes this activity's own record, but
		// only when a step was recorded.
		super.popFragment();

		/* Fragment back */
		if (prevFragment != null) {
			// The screen being left is removed before currentFragment is moved back, so the call
			// acts on the sub-screen and not on prevFragment.
			removeFragment(currentFragment); /* current fragment remove */
			
			// Returning to an email-enroll or add-info screen rebuilds the pager at whichever page
			// matches accountFragment's type, rather than at prevFragment's own.
			if(prevFragment.getFragmentType().equals(FragmentType.EMAIL_ENROLL_FRAGMENT) || prevFragment.getFragmentType().equals(FragmentType.ADDINFO_INFO_FRAGMENT)){
				pagerRefresh(accountFragment);
				currentFragment = prevFragment;
			} else {
				currentFragment = prevFragment;
				// Only a top-menu screen changes the pager page; a sub-menu screen returns over
				// the page already shown.
				if(currentFragment.getFragmentType().getMenuType().equals(FragmentType.MenuType.TOP_MENU)){
					pagerRefresh(currentFragment);
				}
				Logger.d(TAG + ", popFragment(), removeFragment:%s, initTopMenu:%s", currentFragment.getFragmentType(), prevFragment.getFragmentType());
			}
			// Back has returned to prevFragment; a further back has nothing of this activity's
			// own to remove.
			prevFragment = null;
		}
	}
	
	private void moveFragment(BaseFragment mFragment, BaseFragment newFragment, boolean backstep) {
		Logger.d(TAG + ",moveFragment newFragment::::::::::::"+ newFragment.getClass().getCanonicalName());
		// The menu type of the incoming fragment picks the branch; a type other than the three
		// handled here only logs.
		FragmentType.MenuType menuType = newFragment.getFragmentType().getMenuType();

		if (menuType.equals(FragmentType.MenuType.TOP_MENU)) {
			// The pager is rebuilt and moved to the page matching the new fragment's type, so the
			// tab position follows a top-menu switch.
			switchFragments(mFragment,newFragment);
			pagerRefresh(newFragment);
			currentFragment = newFragment;
			if(backstep) prevFragment = mFragment;
			
		} else if (menuType.equals(FragmentType.MenuType.SUB_MENU)) {
			// An email-enroll or add-info screen is removed before the next sub-screen shows, and
			// that show call takes no backstep argument.
			if(mFragment.getFragmentType().equals(FragmentType.EMAIL_ENROLL_FRAGMENT) || mFragment.getFragmentType().equals(FragmentType.ADDINFO_INFO_FRAGMENT)){
				removeFragment(mFragment);
				showFragment(newFragment);
			} else {
				showFragment(newFragment, backstep);
			}
			currentFragment = newFragment;
			if(backstep) prevFragment = mFragment;
			
		} else if (menuType.equals(FragmentType.MenuType.LAYER)) {
			// A layer does not become currentFragment or prevFragment, so popFragment never
			// returns to it; fragmentFinish removes it.
			showLayerFragment(newFragment);
		}
		
		Logger.d(TAG + ", moveFragment(), fragmentType:%s, menuType:%s, backstep:%s", newFragment.getFragmentType(), newFragment.getFragmentType().getMenuType(), backstep+"");
	}
	
	private void pagerRefresh(BaseFragment mFragment){
		FragmentType fragmentType = mFragment.getFragmentType();

		// A fresh adapter is installed on each call; pages still held by the fragment manager are
		// reused, and getItem runs only for the missing ones.
		pagerAdapter adapter = new pagerAdapter(pagerFragmentManager);
		mViewPager.setAdapter(adapter);
		mViewPager.setOffscreenPageLimit(3);

		// Maps a fragment type to its page, for example SETTING_INFO_FRAGMENT to index 3; any
		// other type keeps the new adapter but sets no page.
		if(fragmentType.equals(FragmentType.PROFILE_INFO_FRAGMENT)){
			mViewPager.setCurrentItem(FRAGMENT_PAGE_1_INDEX);
		} else if(fragmentType.equals(FragmentType.JOYPLE_GAMES_WEBVIEW)){
			mViewPager.setCurrentItem(FRAGMENT_PAGE_2_INDEX);
		} else if(fragmentType.equals(FragmentType.ACCOUNT_MANAGE_FRAGMENT)){
			mViewPager.setCurrentItem(FRAGMENT_PAGE_3_INDEX);
		} else if (fragmentType.equals(FragmentType.SETTING_INFO_FRAGMENT)){
			mViewPager.setCurrentItem(FRAGMENT_PAGE_4_INDEX);
		} 
	}
	
	@Override
	public void onClick(View v) {

		if (v.getId() == tabProfileBtn.getId()) {
			// When the page changes, setCurrentItem also reaches onPageSelected, which applies the
			// same tab state, so a click and a swipe end identically.
			mViewPager.setCurrentItem(FRAGMENT_PAGE_1_INDEX);
			// The field holds the page the pager shows; a new instance only drives initTopMenu and
			// currentFragment until the pager has created that page.
			if (profileFragment == null) profileFragment = JoypleProfileFragment.newInstance();
			initTopMenu(profileFragment);
			currentFragment = profileFragment;

			// Exactly one tab shows its "on" layout and hides its "off" icon; the other three are
			// set the opposite way.
			tabProfileOffIv.setVisibility(View.GONE);
			tabProfileOnLayout.setVisibility(View.VISIBLE);

			tabGameOffIv.setVisibility(View.VISIBLE);
			tabGameOnLayout.setVisibility(View.GONE);

			tabAccountOffIv.setVisibility(View.VISIBLE);
			tabAccountOnLayout.setVisibility(View.GONE);
			
			tabSettingOffIv.setVisibility(View.VISIBLE);
			tabSettingOnLayout.setVisibility(View.GONE);
		} else if (v.getId() == tabGameBtn.getId()) {
			mViewPager.setCurrentItem(FRAGMENT_PAGE_2_INDEX);
			if (gameFragment == null) gameFragment = JoypleWebFragment.newInstance("http://games.gameportal.example/?platform=Y");
			initTopMenu(gameFragment);
			currentFragment = gameFragment;

			tabProfileOffIv.setVisibility(View.VISIBLE);
			tabProfileOnLayout.setVisibility(View.GONE);

			tabGameOffIv.setVisibility(View.GONE);
			tabGameOnLayout.setVisibility(View.VISIBLE);

			tabAccountOffIv.setVisibility(View.VISIBLE);
			tabAccountOnLayout.setVisibility(View.GONE);
			
			tabSettingOffIv.setVisibility(View.VISIBLE);
			tabSettingOnLayout.setVisibility(View.GONE);
		} else if (v.getId() == tabAccountBtn.getId()) {
			mViewPager.setCurrentItem(FRAGMENT_PAGE_3_INDEX);
			if (accountFragment == null) accountFragment = GalvanoAccountManageFragment.newInstance();
			initTopMenu(accountFragment);
			currentFragment = accountFragment;

			tabProfileOffIv.setVisibility(View.VISIBLE);
			tabProfileOnLayout.setVisibility(View.GONE);

			tabGameOffIv.setVisibility(View.VISIBLE);
			tabGameOnLayout.setVisibility(View.GONE);

			tabAccountOffIv.setVisibility(View.GONE);
			tabAccountOnLayout.setVisibility(View.VISIBLE);
			
			tabSettingOffIv.setVisibility(View.VISIBLE);
			tabSettingOnLayout.setVisibility(View.GONE);
		} else if (v.getId() == tabSettingBtn.getId()) {
			mViewPager.setCurrentItem(FRAGMENT_PAGE_4_INDEX);
			if (settingFragment == null) settingFragment = GalvanoSettingFragment.newInstance();
			initTopMenu(settingFragment);
			currentFragment = settingFragment;
			
			tabProfileOffIv.setVisibility(View.VISIBLE);
			tabProfileOnLayout.setVisibility(View.GONE);
			
			tabGameOffIv.setVisibility(View.VISIBLE);
			tabGameOnLayout.setVisibility(View.GONE);
			
			tabAccountOffIv.setVisibility(View.VISIBLE);
			tabAccountOnLayout.setVisibility(View.GONE);
			
			tabSettingOffIv.setVisibility(View.GONE);
			tabSettingOnLayout.setVisibility(View.VISIBLE);
		} else if(v.getId() == closeBtn.getId()){
			// Close ends the activity whatever sub-screen or layer is showing.
			finish();
		} else if(v.getId() == backBtn.getId()){
		}
	}
	
	@Override
	public void onPageSelected(int position) {
		// Same tab updates as the clicks in onClick; a position outside the four pages changes
		// nothing.
		switch(position){
		case FRAGMENT_PAGE_1_INDEX:
			mViewPager.setCurrentItem(FRAGMENT_PAGE_1_INDEX);
			if (profileFragment == null) profileFragment = JoypleProfileFragment.newInstance();
			initTopMenu(profileFragment);
			currentFragment = profileFragment;

			tabProfileOffIv.setVisibility(View.GONE);
			tabProfileOnLayout.setVisibility(View.VISIBLE);

			tabGameOffIv.setVisibility(View.VISIBLE);
			tabGameOnLayout.setVisibility(View.GONE);

			tabAccountOffIv.setVisibility(View.VISIBLE);
			tabAccountOnLayout.setVisibility(View.GONE);
			
			tabSettingOffIv.setVisibility(View.VISIBLE);
			tabSettingOnLayout.setVisibility(View.GONE);
			break;
		case FRAGMENT_PAGE_2_INDEX:
			mViewPager.setCurrentItem(FRAGMENT_PAGE_2_INDEX);
			if (gameFragment == null) gameFragment = JoypleWebFragment.newInstance("http://games.gameportal.example/?platform=Y");
			initTopMenu(gameFragment);
			currentFragment = gameFragment;

			tabProfileOffIv.setVisibility(View.VISIBLE);
			tabProfileOnLayout.setVisibility(View.GONE);

			tabGameOffIv.setVisibility(View.GONE);
			tabGameOnLayout.setVisibility(View.VISIBLE);

			tabAccountOffIv.setVisibility(View.VISIBLE);
			tabAccountOnLayout.setVisibility(View.GONE);
			
			tabSettingOffIv.setVisibility(View.VISIBLE);
			tabSettingOnLayout.setVisibility(View.GONE);
			
			break;
		case FRAGMENT_PAGE_3_INDEX:
			mViewPager.setCurrentItem(FRAGMENT_PAGE_3_INDEX);
			if (accountFragment == null) accountFragment = GalvanoAccountManageFragment.newInstance();
			initTopMenu(accountFragment);
			currentFragment = accountFragment;

			tabProfileOffIv.setVisibility(View.VISIBLE);
			tabProfileOnLayout.setVisibility(View.GONE);

			tabGameOffIv.setVisibility(View.VISIBLE);
			tabGameOnLayout.setVisibility(View.GONE);

			tabAccountOffIv.setVisibility(View.GONE);
			tabAccountOnLayout.setVisibility(View.VISIBLE);
			
			tabSettingOffIv.setVisibility(View.VISIBLE);
			tabSettingOnLayout.setVisibility(View.GONE);
			break;
		case FRAGMENT_PAGE_4_INDEX:
			mViewPager.setCurrentItem(FRAGMENT_PAGE_4_INDEX);
			if (settingFragment == null) settingFragment = GalvanoSettingFragment.newInstance();
			initTopMenu(settingFragment);
			currentFragment = settingFragment;
			
			tabProfileOffIv.setVisibility(View.VISIBLE);
			tabProfileOnLayout.setVisibility(View.GONE);
			
			tabGameOffIv.setVisibility(View.VISIBLE);
			tabGameOnLayout.setVisibility(View.GONE);
			
			tabAccountOffIv.setVisibility(View.VISIBLE);
			tabAccountOnLayout.setVisibility(View.GONE);
			
			tabSettingOffIv.setVisibility(View.GONE);
			tabSettingOnLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

	@Override
	public void onPageScrollStateChanged(int state) { }
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
	}
	
	/**
	 * 페이스북, 네이버, 구글 등 외부 API 사용시 필요한 values 를 넘기기 위함
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three fixed request codes go only to the profile page, and only on RESULT_OK; a
        // cancelled or failed result is dropped here.
        Logger.d(TAG + " , Naver requestCode:" + requestCode + " ,resultCode:" + resultCode);

        if(requestCode == 0x0009 || requestCode == 0x0008 || requestCode == 0x0007)
        {
        	if(resultCode != Activity.RESULT_OK){
        		return;
        	} else {
        		profileFragment.onActivityResult(requestCode, resultCode, data);
        	}
        }
        else if(requestCode == JoypleActivityHelper.UI_WEBVIEW_FILEUPLOAD_REQUEST_CODE){
			currentFragment.onActivityResult(requestCode, resultCode, data);
		}else{
			// Every other code is offered to each enabled sign-in provider in turn, so one result
			// can reach several providers.
			Joyple joyple = Joyple.getInstance();
			if(joyple.getUseFacebook()) Joyple.getInstance().onActivityResult(this, AuthType.FACEBOOK, requestCode, resultCode, data);
			if(joyple.getUseGooglePlus()) Joyple.getInstance().onActivityResult(this, AuthType.GOOGLE, requestCode, resultCode, data);
			if(joyple.getUseNaver()) Joyple.getInstance().onActivityResult(this, AuthType.NAVER, requestCode, resultCode, data);
			if(joyple.getUseTwitter()) Joyple.getInstance().onActivityResult(this, AuthType.TWITTER, requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Every permission result, whatever its request code, is passed to the profile and account
		// pages when they exist; the game and settings pages do not receive it.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (profileFragment != null) {
			profileFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		if (accountFragment != null) {
			accountFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed runs first; popFragment then undoes the step in prevFragment, so one
		// press can act on both the base class and this activity's record.
		super.onBackPressed();

		this.popFragment();
	}
}
