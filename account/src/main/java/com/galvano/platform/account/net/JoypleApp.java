package com.galvano.platform.account.net;

import com.galvano.platform.GalvanoConfig;

/**
 * 컨텐츠 서버 사용자 정보 변경 및 초대 관련 API URI 모음
 */
public class JoypleApp {
	/**
	 * 이메일 변경 API
	 * */
	public static final String EMAIL_CHANGE_URI = GalvanoConfig.getContentsServer() + "/users/email/change";
	/**
	 * 별명 변경 API
	 * */
	public static final String NICKNAME_CHANGE_URI = GalvanoConfig.getContentsServer() + "/users/nickname/change";
	/**
	 * 인사말 변경 API
	 */
	public static final String GREETING_CHANGE_URI = GalvanoConfig.getContentsServer() + "/users/greetingMsg/change";
	/**
	 * 프로필 이미지 변경 API
	 */
	public static final String PROFILE_IMG_CHANGE_URI = GalvanoConfig.getContentsServer() + "/users/profileImage/change";
	/**
	 * 추가 정보 변경 API
	 */
	public static final String ADDITIONAL_INFO_CHANGE_URI = GalvanoConfig.getContentsServer() + "/users/additional-info/change";
    
	/**
	 * 디바이스 정보 수집 동의 변경 API
	 */
	public static final String DEVICE_COLLECT_STATE_CHANGE_URI = GalvanoConfig.getContentsServer() + "/users/device-collect-state/change";
	/**
     * MDN 인증 취소 API
     */
	public static final String MDN_AUTH_CANCEL = GalvanoConfig.getContentsServer() + "/users/mdn/cancel";
    /**
     * 초대 목록 API
     */
	public static final String INVITATION_USERS_URI = GalvanoConfig.getContentsServer() + "/invitation/list";
    /**
     * 초대 SMS 전송 API
     */
	public static final String INVITATION_SMS_SEND_URL = GalvanoConfig.getContentsServer() + "/invitation/sms_send";
}
