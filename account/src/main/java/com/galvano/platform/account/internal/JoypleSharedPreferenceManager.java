package com.galvano.platform.account.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galvano.platform.account.core.AuthType;

/**
 * 로그인 및 재 로그인 시 access/refresh token 등을 저장, 조회하기 위한 핸들러
 * 
 */
public class JoypleSharedPreferenceManager {
	static final String TAG = JoypleSharedPreferenceManager.class.getCanonicalName() + ":";
	
	/** 필요한 Data를 로컬에 저장해놓고 다음 로그인 하기 위한 로컬 데이터 Key값 */
	static final String TOKEN_LOCAL_STORE_KEY = "com.galvano.platform.account.sdk.PreferenceKey";

	/** 현재 로컬에 저장되어있는 access Token Key SHORT_TOKEN_NAME = accessToken */
	static final String SHORT_TOKEN_NAME = "accessToken";

	/** 로컬에 저장되어있는 refresh Token Key LONG_TOKEN_NAME = refreshToken */
	static final String LONG_TOKEN_NAME = "refreshToken";
	/** 해시된 광고 식별자 값 */
	static final String HASH_ADVERTISING_ID = "hashAdvertisingId";
	/** 광고 식별자 수집 동의 상태 */
	static final String COLLECT_ADVERTISING_ID_STATE = "collectAdvertisingIdState";
	/** 로그인 타입 */
    static final String LOGIN_TYPE_NAME = "loginType";
    /** 약관 동의 관련 */
    static final String AGREEMENT_STATUS_NAME = "agreementStatus";
    static final String AGREEMENT_PUSH_MARKETING_NAME = "agreementPushMarketing";
    static final String AGREEMENT_PRIVACY_MOVE_NAME = "agreementPrivacyMove";
    
    /** 이미 로그인했는지 여부 */
	static final String ALREADY_LOGIN_NAME = "alreadyLogin";
	
	/** 게임내 사용하는 언어 */
	static final String GAME_LANGUAGE_NAME = "gameLanguage";

	/**
	 * 저장된 날짜 값을 호출하기 위한 Key
	 */
	static final String DATE_NAME = "date";
	
	/**
	 * 플레이 게임 연동 여부
	 */
	static final String CONNECTED_PLAYGAMES = "connected_pgs";
	
	/**
	 * SharedPreference에 시간값을 셋팅하기 위한 Key값
	 */
	static final String DEVICE_DATE_KEY = "datePrefKey";

	/**
	 * Cached for the life of the process, so every later call reads and writes the file opened on
	 * the first call, whatever context is passed afterwards.
	 */
	private static SharedPreferences mPreferences;

	/**
	 * The context is used only on the first call; later calls ignore it.
	 */
	private static SharedPreferences getPreference(Context context) {
		if(mPreferences == null) {
			mPreferences = context.getSharedPreferences(TOKEN_LOCAL_STORE_KEY, Context.MODE_PRIVATE);
		}

		return mPreferences;

	}

	/**
	 * 조이플 세션 정보를 저장한 preference 삭제
	 * 
	 * @param context
	 *            Context
	 */
	public static void clearTokens(Context context) {
		// Only the two token keys are removed. Login type, agreements, advertising id and the
		// already-login flag stay stored.
		Editor editor = getPreference(context).edit();
		editor.remove(SHORT_TOKEN_NAME);
		editor.remove(LONG_TOKEN_NAME);
		// The write is synchronous, so a read right after this returns null for both tokens.
		editor.commit();
		Logger.d(TAG + "%s", "access_token & refresh_token preferences has been removed.");
	}

	/**
	 * 조이플 로그인 후 세션 기록을 위한 preference 생성
	 * 
	 * @param context
	 *            Context
	 * @param accessToken
	 *            String
	 * @param refreshToken
	 *            String
	 */
	public static void setTokens(Context context, String accessToken, String refreshToken) {
		Editor editor = getPreference(context).edit();
		// Both tokens go in one edit, so a reader never sees a new access token paired with an old
		// refresh token.
		editor.putString(SHORT_TOKEN_NAME, accessToken);
		editor.putString(LONG_TOKEN_NAME, refreshToken);
		editor.commit();
		Logger.d(TAG + "%s", "access_token/refresh_token has been stored to preferences.");

	}

	/**
	 * 로그인 후 세션 기록을 위한 preference 에서 조이플 access 토큰 GET
	 * 
	 * @param context
	 *            Context
	 * @return String access_token, 값이 없는 경우 null 리턴
	 */
	public static String getAccessToken(Context context) {
		return getPreference(context).getString(SHORT_TOKEN_NAME, null);
	}

	/**
	 * 로그인 후 세션 기록을 위한 preference 에서 조이플 refresh 토큰 GET
	 * 
	 * @param context
	 *            Context
	 * @return String refresh_token, 값이 없는 경우 null 리턴
	 */
	public static String getRefreshToken(Context context) {
		return getPreference(context).getString(LONG_TOKEN_NAME, null);
	}

	/**
	 * 로그인 후 세션 기록을 위한 preference 에서 해시된 광고 식별자 저장
	 * 
	 * @param context
	 * @param hash_adid
	 */
	public static void setHashAdvertisingId(Context context, String hash_adid) {
		Editor editor = getPreference(context).edit();
		editor.putString(HASH_ADVERTISING_ID, hash_adid);
		editor.commit();
	}

	/**
	 * 로그인 후 세션 기록을 위한 preference 에서 해시된 광고아이디 GET
	 * 
	 * @param context
	 * @return String hash_adid, 값이 없는 경우 null 리턴
	 */
	public static String getHashAdvertisingId(Context context) {
		return getPreference(context).getString(HASH_ADVERTISING_ID, null);
	}

	/**
	 * 로그인 후 세션 기록을 위한 preference 에 단말기 정보 수집 동의 상태 저장
	 * 
	 * @param context
	 * @param isCollectState
	 */
	public static void setCollectAdvertisingIdState(Context context, int isCollectState) {
		Editor editor = getPreference(context).edit();
		// -1 is the read default, so storing -1 cannot be told apart from never having stored a
		// value.
		editor.putInt(COLLECT_ADVERTISING_ID_STATE, isCollectState);
		editor.commit();
	}

	/**
	 * 로그인 후 세션 기록을 위한 preference 에서 get 단말기 정보 수집동의 상태
	 * 
	 * @param context
	 * @return int 수집 동의 상태, 값이 없는 경우 -1 리턴
	 */
	public static int getCollectAdvertisingIdState(Context context) {
		return getPreference(context).getInt(COLLECT_ADVERTISING_ID_STATE, -1);
	}

    /**
     * 로그인 후 세션 기록을 위한 preference 에서 로그인 타입 set
     * 
     * @param context
     * @param authType
     */
    public static void setLoginType(Context context, AuthType authType) {
    	Editor editor = getPreference(context).edit();
        // The enum constant name is stored, so renaming an AuthType constant stops older stored
        // values from matching. A null authType throws here before anything is written.
        editor.putString(LOGIN_TYPE_NAME, authType.name());
        editor.commit();
    }

    /**
     * 로그인 후 세션 기록을 위한 preference 에서 로그인 타입 get
     * 
     * @param context
     * @return 로그인 타입, 값이 없는 경우 null 리턴
     */
    public static String getLoginType(Context context) {
    	// Returns the stored name as a string, not the enum. Callers convert it back themselves.
    	return getPreference(context).getString(LOGIN_TYPE_NAME, null);
    }
    
    /**
     * 추가 약관 동의
     * 
     * @param context
     * @param isAgreement
     */
    public static void setAgreementStatus(Context context, boolean isAgreement) {
    	Editor editor = getPreference(context).edit();
        editor.putBoolean(AGREEMENT_STATUS_NAME, isAgreement);
        editor.commit();
    }

    /**
     * 추가 약관 동의 여부, 값이 없는 경우 false
     */
    public static boolean getAgreementStatus(Context context) {
    	// An unset key reads as not agreed.
    	return getPreference(context).getBoolean(AGREEMENT_STATUS_NAME, false);
    }

    /**
     * 푸시 마케팅 수신 동의
     * 
     * @param context
     * @param isAgreement
     */
    public static void setAgreementPushMarketing(Context context, boolean isAgreement) {
    	Editor editor = getPreference(context).edit();
        editor.putBoolean(AGREEMENT_PUSH_MARKETING_NAME, isAgreement);
        editor.commit();
    }

    /**
     * 푸시 마케팅 수신 동의 여부, 값이 없는 경우 false
     */
    public static boolean getAgreementPushMarketing(Context context) {
    	return getPreference(context).getBoolean(AGREEMENT_PUSH_MARKETING_NAME, false);
    }

    /**
     * 개인정보 이전 동의
     * 
     * @param context
     * @param isAgreement
     */
    public static void setAgreementPrivacyMove(Context context, boolean isAgreement) {
    	Editor editor = getPreference(context).edit();
        editor.putBoolean(AGREEMENT_PRIVACY_MOVE_NAME, isAgreement);
        editor.commit();
    }

    /**
     * 개인정보 이전 동의 여부, 값이 없는 경우 false
     */
    public static boolean getAgreementPrivacyMove(Context context) {
    	return getPreference(context).getBoolean(AGREEMENT_PRIVACY_MOVE_NAME, false);
    }

	/**
	 * 이미 로그인했는지 여부 저장
	 * @param context
	 * @param logined
	 */
	public static void setAlreadyLoginStatus(Context context, boolean logined) {
		Editor editor = getPreference(context).edit();
		editor.putBoolean(ALREADY_LOGIN_NAME, logined);
		editor.commit();
	}
	
	/**
	 * 로그인했는지 유무 체크
	 * @param context
	 */
	public static boolean getAlreadyLoginStatus(Context context) {
		return getPreference(context).getBoolean(ALREADY_LOGIN_NAME, false);
	}

	/**
	 * Preference에 게임 언어 종류를 저장한다.
	 * @param context
	 * @param gameLanguage
	 */
	public static void setGameLanguageStatus(Context context, String gameLanguage) {
		Editor editor = getPreference(context).edit();
		editor.putString(GAME_LANGUAGE_NAME, gameLanguage);
		editor.commit();
	}
	
	/**
	 * 저장된 게임 언어 상태를 가져온다.
	 * @param context
	 */
	public static String getGameLanguageStatus(Context context) {
		return getPreference(context).getString(GAME_LANGUAGE_NAME, null);
	}
	
	/**
	 * 저장한 날짜 데이터를 가져온다. 값이 없으면 빈 문자열
	 * @param context
	 */
	public static String getDatePreferences(Context context){
		
    	// The date lives in its own preference file, separate from the cached one. clearTokens
    	// therefore never removes it.
    	SharedPreferences pref = context.getSharedPreferences(DEVICE_DATE_KEY, Context.MODE_PRIVATE);
    	
    	String prefData = "";
    	// With a default of "", a missing key yields an empty string, so callers get "" rather
    	// than null when no date is saved.
    	if(pref.getString(DATE_NAME, "") != null){
    		prefData =  pref.getString(DATE_NAME, "");
    	}
    	
    	return prefData;
	}

	/**
	 * 플레이 게임 연동 여부를  preference 에 set
	 * 
	 * @param context
	 * @param isConnected
	 */
	public static void setAllowedPlayGames(Context context, boolean isConnected) {
		Editor editor = getPreference(context).edit();
		editor.putBoolean(CONNECTED_PLAYGAMES, isConnected);
		editor.commit();
	}

	/**
	 * Preference 로컬에서 플레이게임 승낙 여부를 판단하기 위한 메소드
	 * @param context
	 */
	public static boolean getAllowedPlayGames(Context context){
		return getPreference(context).getBoolean(CONNECTED_PLAYGAMES, false);
	}
	
	/**
	 * 날짜 데이터를 저장한다.
	 * @param context
	 * @param date
	 */
	public static void saveDatePreferences(Context context, String date){

		// SharedPreference 선언
		SharedPreferences pref = context.getSharedPreferences(DEVICE_DATE_KEY, Context.MODE_PRIVATE);
		// This writes to the same date file that getDatePreferences and removeDatePreperences
		// read. Keep the file name and DATE_NAME in step across all three.
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putString(DATE_NAME, date);
		editor.commit();
	}
	
	/**
	 * 저장된 날짜 데이터를 삭제한다.
	 * @param context
	 */
	public static void removeDatePreperences(Context context){
		SharedPreferences pref = context.getSharedPreferences(DEVICE_DATE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Only the date key is removed. The file itself stays.
		editor.remove(DATE_NAME);
    	editor.commit();
	}

}
