/*
 * Lets the user toggle consent to device info collection and submit the choice. The starting state
 * comes from the "DATA" argument, "0" or "1", and is shown on the agree button. Each tap flips
 * isCollect and the button background. Confirm posts the chosen state and then reloads the
 * profile. The screen then moves to the settings fragment whether that reload succeeds or fails.
 * If the post fails, an error dialog is shown and the screen stays as it is.
 */
package com.galvano.platform.account.ui.view.profile;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galvano.platform.JR;
import com.galvano.platform.account.api.JoypleEvent;
import com.galvano.platform.account.api.JoypleEventReceiver;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.api.ui.AsyncErrorDialog;
import com.galvano.platform.account.internal.Logger;
import com.galvano.platform.account.net.JoypleApp;
import com.galvano.platform.account.net.JoypleAppRequest;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.Response;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 디바이스 정보 수집 동의 추가 Fragment
 * 
 */
public class GalvanoPhoneInfoFragment extends BaseFragment {
	
	/**
	 * Holds the "DATA" string. It is null when the view is first created, so onCreateView only
	 * reapplies it on a later view creation in the same instance.
	 */
	private String moveInfo;
	/**
	 * These two values are sent as the "state" parameter and compared with the parsed "DATA"
	 * value.
	 */
	private final static int DEVICE_INFO_NOT_COLLECT = 0;
	private final static int DEVICE_INFO_COLLECT= 1;
	/**
	 * Starts false. Only the agree toggle and setDataView change it.
	 */
	private boolean isCollect;
	
	private RelativeLayout contentsArea,collectAgreeBtn,confirmBtn;
	private RelativeLayout closeBtn,backBtn;
	
	public GalvanoPhoneInfoFragment() {
		this.fragmentType = FragmentType.PHONEINFO_INFO_FRAGMENT;
		this.layoutId = JR.layout("galvano_setting_myinfo_phonenum");
	}

	public static GalvanoPhoneInfoFragment newInstance(){
		GalvanoPhoneInfoFragment fragment = new GalvanoPhoneInfoFragment();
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
		initialLayout(this.rootView);
		if(moveInfo != null){
			setDataView(moveInfo);
		}
        return this.rootView;
	}


	@Override
	public void onActivityCreated(Bundle saveInstanceState) {
		super.onActivityCreated(saveInstanceState);
		
		// Read here because the view exists by now. It is then stored for any later onCreateView.
		moveInfo = getArguments().getString("DATA");
		setDataView(moveInfo);
	}

	private void initialLayout(View view){
		closeBtn = (RelativeLayout) view.findViewById(JR.id("phonenum_close_btn"));
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});
		
		
		backBtn = (RelativeLayout) view.findViewById(JR.id("phonenum_back_btn"));
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				back();
			}
		});
		
		
		contentsArea = (RelativeLayout) view.findViewById(JR.id("phonenum_contents_area"));
		collectAgreeBtn = (RelativeLayout) view.findViewById(JR.id("phonenum_collect_agree_btn"));
		confirmBtn = (RelativeLayout) view.findViewById(JR.id("phonenum_collect_confirm_btn"));


		// Only the side padding depends on orientation. Top and bottom always use
		// base_top_bottom_margin, and any other orientation leaves the padding unchanged.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			contentsArea.setPadding(
                    (int) getResources().getDimension(JR.dimen("base_left_right_margin")),
                    (int) getResources().getDimension(JR.dimen("base_top_bottom_margin")),
                    (int) getResources().getDimension(JR.dimen("base_left_right_margin")),
                    (int) getResources().getDimension(JR.dimen("base_top_bottom_margin")));
        }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			contentsArea.setPadding(
                    (int) getResources().getDimension(JR.dimen("land_left_right_margin")),
                    (int) getResources().getDimension(JR.dimen("base_top_bottom_margin")),
                    (int) getResources().getDimension(JR.dimen("land_left_right_margin")),
                    (int) getResources().getDimension(JR.dimen("base_top_bottom_margin")));
        }
		
		collectAgreeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Starting from false, one tap gives the base background and true, and a second
				// tap gives the gray background and false.
				if (isCollect) {
					collectAgreeBtn.setBackgroundResource(JR.drawable("galvano_special_gray_btn"));
					isCollect =false;
				} else {
					collectAgreeBtn.setBackgroundResource(JR.drawable("galvano_base_btn"));
					isCollect =true;
				}
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 선택완료
				showProgress();
				if (isCollect) {
					callDeviceStateChangeAPI(DEVICE_INFO_COLLECT);
				} else {
					callDeviceStateChangeAPI(DEVICE_INFO_NOT_COLLECT);
				}
			}
		});
	}
	
	


	// 디바이스 정보 수집 여부 변경 API 호출
	private void callDeviceStateChangeAPI(int state) {
		JoypleAppRequest request = new JoypleAppRequest(JoypleApp.DEVICE_COLLECT_STATE_CHANGE_URI);
		// state is 1 if agreed, otherwise 0.
		request.addParameter("state", state);
		request.post(new JoypleAppResponse() {
			
			@Override
			public void onComplete(JSONObject result, Response response) throws JSONException {
				hideProgress();
				
				/* 디바이스 정보 수집 여부 변경후 info api 재호출*/
				Profile.requestProfileUserInfoServices(new JoypleEventReceiver() {
					
					@Override
					public void onSuccessEvent(JoypleEvent joypleEvent, JSONObject response) {
						fragmentAware.fragmentSwitch(GalvanoPhoneInfoFragment.this, new GalvanoSettingFragment());
					}
					
					@Override
					public void onFailedEvent(JoypleEvent joypleEvent, int errorCode, String errorType,  int responseCode) {
						fragmentAware.fragmentSwitch(GalvanoPhoneInfoFragment.this, new GalvanoSettingFragment());
					}
				});
			}

			@Override
			public void onError(Response response) {
				hideProgress();
					// The screen stays after an error, so the user can tap confirm again.
					AsyncErrorDialog asyncErrorDialog = new AsyncErrorDialog(getActivity(), JR.string("ui_main_default_error"));
					asyncErrorDialog.show();
				Logger.d(TAG + "callDeviceStateChangeAPI onError: %s", response.toString());

			}
		});
	}
	
	private void setDataView(String data){
		// Integer.parseInt throws for null or non-numeric text. Only 1 changes the view. Any other
		// value keeps the default background and leaves isCollect as it was.
		int collectState = Integer.parseInt(data);
		if(collectState==DEVICE_INFO_COLLECT){
			collectAgreeBtn.setBackgroundResource(JR.drawable("galvano_base_btn"));
			isCollect=true;
		}
	}

}
