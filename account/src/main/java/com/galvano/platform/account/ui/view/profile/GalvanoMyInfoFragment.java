/*
 * Shows the user's info settings: whether device info is collected, and a birth/gender summary. It
 * also opens the phone-info, add-info and game-quit screens. onCreateView first builds the views
 * and wires the taps. onActivityCreated then parses the "DATA" argument into fields and fills the
 * text views. When a row is tapped, the stored fields are passed to the next screen through
 * fragmentAware.
 */
package com.galvano.platform.account.ui.view.profile;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvano.platform.JR;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;

/**
 * 마이정보 관리 Fragment
 * 
 */

public class GalvanoMyInfoFragment extends BaseFragment {

	private RelativeLayout deviceCollectInfoBtn,addMyInfoBtn,gameWithdrawBtn,closeBtn,backBtn;
	private TextView deviceCollectStateText,addMyInfoText;
	/**
	 * Expected as eight digits, year then month then day, because setDataView takes substrings at
	 * 0-4, 4-6 and 6-8.
	 */
	private String birth;
	/**
	 * 1 shows the male label and 2 the female label. Any other value shows the not-registered
	 * text.
	 */
	private int gender;
	private String appId;
	/**
	 * Kept as the raw text ("0" or "1") so it can be passed unchanged to the phone-info screen,
	 * which parses it itself.
	 */
	private String deviceCollectStateStr;
	
	public GalvanoMyInfoFragment() {
		this.fragmentType = FragmentType.MYINFO_INFO_FRAGMENT;
		this.layoutId = JR.layout("galvano_setting_myinfo");
	}

	public static GalvanoMyInfoFragment newInstance(){
		GalvanoMyInfoFragment fragment = new GalvanoMyInfoFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// initialLayout reads this.rootView, so it must run after super.onCreateView.
		initialLayout(this.rootView);
        return this.rootView;
	}

	@Override
	public void onActivityCreated(Bundle saveInstanceState) {
		super.onActivityCreated(saveInstanceState);

		// Requires arguments holding a "DATA" string, because setDataView splits it at once. This
		// runs after onCreateView, so the text views it sets already exist.
		String info = getArguments().getString("DATA");
		setDataView(info);
	}

	private void initialLayout(View view){

		closeBtn = (RelativeLayout) view.findViewById(JR.id("myinfo_close_btn"));
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});
		
		backBtn = (RelativeLayout) view.findViewById(JR.id("myinfo_back_btn"));
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				back();
			}
		});
		
		deviceCollectInfoBtn = (RelativeLayout) view.findViewById(JR.id("phoneinfo_collect_btn"));
		deviceCollectStateText = (TextView) view.findViewById(JR.id("phoneinfo_collect_value_tv"));
		
		addMyInfoBtn = (RelativeLayout) view.findViewById(JR.id("add_myinfo_btn"));
		addMyInfoText = (TextView) view.findViewById(JR.id("add_myinfo_value_tv"));
		

		gameWithdrawBtn = (RelativeLayout) view.findViewById(JR.id("game_withdraw_btn"));

	
			// Both rows get full width and the same base_component_height. The margins are filled
			// in below according to orientation.
			RelativeLayout.LayoutParams deviceCollectInfoBtnLy = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)getResources().getDimension(JR.dimen("base_component_height")));
			RelativeLayout.LayoutParams addMyInfoBtnLy = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)getResources().getDimension(JR.dimen("base_component_height")));

			//추가정보 버튼은 디바이스 정보 수집 버튼 아래에 배치
			addMyInfoBtnLy.addRule(RelativeLayout.BELOW, deviceCollectInfoBtn.getId());
			addMyInfoBtnLy.topMargin = (int) getResources().getDimension(JR.dimen("small_padding"));


			// Any orientation other than portrait or landscape leaves the side margins at zero.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				deviceCollectInfoBtnLy.leftMargin = (int) getResources().getDimension(JR.dimen("base_left_right_margin"));
				deviceCollectInfoBtnLy.rightMargin = (int) getResources().getDimension(JR.dimen("base_left_right_margin"));
			
				addMyInfoBtnLy.leftMargin = (int) getResources().getDimension(JR.dimen("base_left_right_margin"));
				addMyInfoBtnLy.rightMargin = (int) getResources().getDimension(JR.dimen("base_left_right_margin"));
				
			}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				deviceCollectInfoBtnLy.leftMargin = (int) getResources().getDimension(JR.dimen("land_left_right_margin"));
				deviceCollectInfoBtnLy.rightMargin = (int) getResources().getDimension(JR.dimen("land_left_right_margin"));
				
				addMyInfoBtnLy.leftMargin = (int) getResources().getDimension(JR.dimen("land_left_right_margin"));
				addMyInfoBtnLy.rightMargin = (int) getResources().getDimension(JR.dimen("land_left_right_margin"));
			}
			
			// These params replace whatever layout params the two rows had from the XML.
			deviceCollectInfoBtn.setLayoutParams(deviceCollectInfoBtnLy);
			addMyInfoBtn.setLayoutParams(addMyInfoBtnLy);

		deviceCollectInfoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fragmentAware.fragmentDataMove(GalvanoMyInfoFragment.this, new GalvanoPhoneInfoFragment(),deviceCollectStateStr);
			}
		});
		addMyInfoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends five pipe-separated fields. For example, birth "19900215" and gender 2
				// give "19900215|2|null|-1|null". If no data was set, the string is
				// "null|0|null|-1|null".
				fragmentAware.fragmentDataMove(GalvanoMyInfoFragment.this,new GalvanoAddInfoFragment(),birth+"|"+gender+"|null|-1|null");
			}
		});
		gameWithdrawBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fragmentAware.fragmentDataMove(GalvanoMyInfoFragment.this,new JoypleGameQuitFragment(),appId);
			}
		});
	}
	
	private void setDataView(String data){
		// The bar is wrapped in a character class because a bare | in a regex means alternation.
		// For example, "1|19900215|2|app" splits into four values. Any other field count leaves
		// every field and text view untouched.
		String[] values = data.split("[|]");
		if(values.length == 4 ){
			deviceCollectStateStr=values[0];
			// Integer.parseInt throws NumberFormatException if the first or third field is not an
			// integer.
			int deviceCollectState = Integer.parseInt(values[0]);
			birth=values[1];
			gender=Integer.parseInt(values[2]);
			appId=values[3];
			
			
			
			// States other than 0 and 1 leave the label as the layout set it.
			if (deviceCollectState == 0) {
				deviceCollectStateText.setText(JR.string("ui_myinfo_notpermit_label_title"));
			} else if (deviceCollectState == 1) {
				deviceCollectStateText.setText("");
				deviceCollectStateText.setTextColor(getResources().getColor(JR.color("SmallExplainText")));
			}
			String male =  getResources().getString(JR.string("ui_common_male_label_radio_title"));
			String female =  getResources().getString(JR.string("ui_common_female_label_radio_title"));	

			String notSet = getResources().getString(JR.string("ui_myinfo_notregist_label_title"));
			
			// Empty text, null and the literal text "null" all count as not registered. "".equals
			// runs first and returns false for null, so nothing throws.
			if("".equals(birth)||birth==null||"null".equals(birth)){
				addMyInfoText.setText(notSet);
				addMyInfoText.setTextColor(getResources().getColor(JR.color("PointOrange")));
			}else{
				// For example, "19900215" becomes "1990.02.15". A birth string shorter than eight
				// characters throws StringIndexOutOfBoundsException.
				String year=birth.substring(0, 4);
				String month=birth.substring(4, 6);
				String day=birth.substring(6, 8);
				String birthFormat= year + "." +  month + "." + day;
				if(gender ==1){
					addMyInfoText.setText(birthFormat+ "/" + male);
				}else if(gender ==2){
					addMyInfoText.setText(birthFormat+ "/" +  female);
				}else{
					addMyInfoText.setText(notSet);
					addMyInfoText.setTextColor(getResources().getColor(JR.color("PointOrange")));
				}
				
			}
		}
	}

}
