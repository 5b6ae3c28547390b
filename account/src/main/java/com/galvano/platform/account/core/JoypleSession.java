package com.galvano.platform.account.core;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galvano.android.utils.ObjectUtils;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.internal.JoypleLogger;
import com.galvano.platform.account.internal.JoypleSharedPreferenceManager;
import com.galvano.platform.account.internal.Logger;

import java.io.Serializable;

/**
 * <code>JoypleSession</code>: Joyple Session을 관리하는 Class
 *
 */
public class JoypleSession implements Serializable
{
	private static final long serialVersionUID = -7873223811928351235L;
	private static final String TAG = JoypleSession.class.getCanonicalName() + ":";

	/**
	 * Joyple Account 세션 기능을 사용하기 위한 애플리케이션 상태 정보
	 *
	 */
	public enum State
	{
		/** 토큰 취득 중인 초기 Session 상태 */
		ACCESS,
		/** 토큰 갱신 실패에 따른 만료 처리 상태 */
		ACCESS_FAILED,
		/** 토큰이 성공적으로 취득된 Session 상태 */
		OPEN,
		/** 토큰이 성공적으로 갱신된 Session 상태 */
		TOKEN_REISSUED,
		/** 토큰이 만료되고 토큰 정보가 초기 상태로 변경된 Session 상태 */
		CLOSED,
		WITHDRAW, JOIN
	}


	/**
	 * 세션 취득 완료 이벤트 Action imported from the State ACCESS
	 *
	 */
	public static final String SESSION_ACCESS_ACTION = State.ACCESS.name();
	/**
	 * 세션 오픈 이벤트 Action imported from the State OPEN
	 *
	 */
	public static final String SESSION_OPEN_ACTION = State.OPEN.name();
	/**
	 * 세션 토큰 재발행 이벤트 Action imported from the State TOKEN_REISSUED
	 *
	 */
	public static final String SESSION_REISSUED_ACTION = State.TOKEN_REISSUED.name();
	/**
	 * 세션 종료 이벤트 Action imported from the State CLOSED
	 *
	 */
	public static final String SESSION_CLOSED_ACTION = State.CLOSED.name();
	/**
	 * 세션 오픈 실패 이벤트 Action imported from the State ACCESS_FAILED
	 *
	 */
	public static final String SESSION_FAILED_ACTION = State.ACCESS_FAILED.name();


	private static JoypleSession activeSession;

	private static State sessionState = State.CLOSED;

	private static volatile Context staticContext; // 초기화 작업

	private static final Object LOCK = new Object(); // activeSession synchronized

	private String clientSecret;

	private String accessToken;

	private String refreshToken;


	/**
	 * 패키지 외부에서 JoypleSession 객체를 생성하지 않도록 기본 생성자는 package-private 입니다.
	 *
	 */
	JoypleSession()
	{
		super();
	}


	/**
	 * <code>JoypleSession</code> Constructor Method 입니다.<br>
	 * <code>JoypleSession</code> 객체를 생성하여 Client Secret 값과 Tokens 정보를 취득합니다.<br>
	 *
	 * @param context
	 * 			애플리케이션 Context
	 * @param clientSecret
	 *			Joyple에서 Developer에게 발급하는 애플리케이션 고유값 Client Secret 값
	 * @param accessToken
	 *			access token 값
	 * @param refreshToken
	 * 			refresh token 값
	 */
	JoypleSession(Context context, String clientSecret, String accessToken, String refreshToken)
	{
		super();
		initializeStaticContext(context);
		this.clientSecret = clientSecret;
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
	}

	/**
	 * 저장되어있는 애플리케이션의 Context 를 반환한다.
	 * @return 애플리케이션 Context
	 */
	public static Context getContext()
	{
		return staticContext;
	}


	/**
	 * 애플리케이션 Context를 메모리에 저장한다.
	 * @param context 애플리케이션 Context
	 */
	void initializeStaticContext(Context context)
	{
		// Only the first non-null context is kept; later calls never replace it. The application
		// context is preferred so no Activity is held in a static field.
		if ((context != null) && (staticContext == null))
		{
			Context applicationContext = context.getApplicationContext();
			staticContext = (applicationContext != null) ? applicationContext : context;
		}
	}


	/**
	 * Session 상태를 OPEN 상태로 변경하고 Active Session 객체를 생성시키는 메소드입니다.<br>
	 * 이 메소드는 외부에서 호출이 불가능합니다.
	 *
	 * @param session Joyple Session 객체
	 */
	static final void setActiveSession(JoypleSession session)
	{
		String accessToken = session.getAccessToken();
		String refreshToken = session.getRefreshToken();

		// Falls back to Joyple.getContext() so tokens are still persisted when no session has yet
		// set the static context; the saved copy and the TokenManager copy are written before the
		// state flips to OPEN.
		if (staticContext == null)
			JoypleSharedPreferenceManager.setTokens(Joyple.getContext(), accessToken, refreshToken);
		else
			JoypleSharedPreferenceManager.setTokens(staticContext, accessToken, refreshToken);

		TokenManager.getInstance().setAccessToken(accessToken);
		TokenManager.getInstance().setRefreshToken(refreshToken);

		synchronized (LOCK)
		{
			JoypleSession.activeSession = session;
			// activeSession and sessionState change together under LOCK so isOpened and getState
			// never see one updated without the other.
			JoypleSession.sessionState = State.OPEN;
		}

		// The broadcast goes out after the lock is released, so receivers that call getState
		// already see OPEN.
		notifySessionChanged(SESSION_OPEN_ACTION);

		Logger.i(TAG + "%s", "Session has been active!");
	}


	/**
	 * Session 객체를 종료시키고 Session 상태를 CLOSED 상태로 변경시키는 메소드입니다.<br>
	 * 이 메소드는 외부에서 호출이 불가능합니다.
	 *
	 */
	static final void expires()
	{
		// Every preference write here uses staticContext without the Joyple.getContext() fallback
		// used by setActiveSession.
		JoypleSharedPreferenceManager.setAgreementStatus(staticContext, false);
		JoypleSharedPreferenceManager.setAgreementPushMarketing(staticContext, false);
		JoypleSharedPreferenceManager.setAgreementPrivacyMove(staticContext, false);
		JoypleSharedPreferenceManager.clearTokens(staticContext);

		TokenManager.getInstance().expiresTokens();

		// activeSession is left in place on expiry, so getActiveSession still returns the old
		// tokens while isOpened is false; notifySessionChanged also needs it non-null to broadcast
		// CLOSED.
		synchronized (LOCK)
		{
			JoypleSession.sessionState = State.CLOSED;
		}

		notifySessionChanged(SESSION_CLOSED_ACTION);

		Logger.i(TAG + "%s", "Session has been expired!");
	}


	/**<pre>
	 * preference 에 저장된 accessToken, refreshToken 으로 activeSession 을 생성한다.
	 * 토큰 중 하나라도 비어 있으면 세션을 만료 처리한다.
	 * </pre>
	 */
	static final void restoreSessionByTokenInfo()
	{
		String accessToken = JoypleSharedPreferenceManager.getAccessToken(staticContext);
		String refreshToken = JoypleSharedPreferenceManager.getRefreshToken(staticContext);

		// An empty or null value for either token closes the session instead of opening one with
		// half the credentials.
		if (ObjectUtils.isEmpty(accessToken) || ObjectUtils.isEmpty(refreshToken))
		{
			expires();
		}
		else
		{
			JoypleSession.setActiveSession(new JoypleSession(staticContext,
					Joyple.getInstance().getClientSecret(), accessToken, refreshToken));
		}
	}


	/**<pre>
	 * 전달받은 토큰으로 activeSession 을 생성한다.
	 * 토큰 중 하나라도 비어 있으면 세션을 만료 처리한다.
	 * </pre>
	 * @param accessToken 액세스 토큰
	 * @param refreshToken 리프레시 토큰
	 */
	static final void restoreSessionByTokenInfo(String accessToken,
			String refreshToken)
	{
		if (ObjectUtils.isEmpty(accessToken) || ObjectUtils.isEmpty(refreshToken))
		{
			expires();
		}
		else
		{
			JoypleSession.setActiveSession(new JoypleSession(staticContext,
					Joyple.getInstance().getClientSecret(), accessToken, refreshToken));
		}
	}


	/**
	 * Session 정보가 변경되면 외부로 Action 이벤트 발생시키는 메소드입니다.<br>
	 * 이 메소드는 외부에서 호출이 불가능합니다.
	 *
	 * @param action Session State Action 정보
	 */
	static void notifySessionChanged(String action)
	{
		// No broadcast is sent before any session was ever set, without a Joyple context, or while
		// the log level is at or below TEST_MODE.
		if ((activeSession != null) && (Joyple.getContext() != null) && !JoypleLogger.isTestMode())
		{
			Intent intent = new Intent(action);
			LocalBroadcastManager.getInstance(Joyple.getContext()).sendBroadcast(intent);
		}
	}


	/**
	 * 현재 클라이언트가 갖고 있는 Session의 상태를 반환하는 메소드이다.
	 *
	 * @return Joyple Session State
	 */
	public static final State getState()
	{
		synchronized (LOCK)
		{
			return sessionState;
		}
	}


	/**
	 * 현재 클라이언트가 보유하고 있는 Session 객체를 반환하는 메소드이다.<br>
	 * Session 객체가 null일 경우 임의의 객체를 생성하여 반환한다.
	 *
	 * @return Joyple Session 객체
	 */
	public static final JoypleSession getActiveSession()
	{
		synchronized (LOCK)
		{
			// Never returns null; with no session a fresh empty object is handed out whose tokens
			// and secret are all null, and it is not stored.
			return (activeSession == null) ? new JoypleSession() : activeSession;
		}
	}


	/**
	 * 클라이언트 유저가 마지막, 성공적으로 로그인을 진행한 AuthType(로그인 방법) 객체를 반환하는 메소드이다.
	 *
	 * @return Joyple Account AuthType ( 마지막 로그인 방법 )
	 */
	public static AuthType getLoginType()
	{
		// AuthType.valueOf is handed the stored string directly, so a value that matches no
		// AuthType constant makes it throw.
		return AuthType.valueOf(JoypleSharedPreferenceManager.getLoginType(staticContext));
	}


	/**
	 * 애플리케이션 Context를 반환하는 메소드이다.
	 *
	 * @return 애플리케이션 Context
	 */
	public Context getStaticContext()
	{
		return staticContext;
	}


	/**
	 * Session 객체가 OPEN 상태인지 체크하여 결과를 반환하는 메소드이다.
	 *
	 * @return 체크 결과 True/False
	 */
	public boolean isOpened()
	{
		synchronized (LOCK)
		{
			// True only while some session is active and the shared state is OPEN; the result does
			// not depend on which instance it is called on.
			return activeSession != null && sessionState == State.OPEN;
		}
	}


	/**
	 * Session 객체에 저장된 Client Secret 값을 반환하는 메소드이다.
	 *
	 * @return Client Secret 값
	 */
	public String getClientSecret()
	{
		return clientSecret;
	}


	/**
	 * Session 객체에 저장된 access token 값을 반환하는 메소드이다.
	 *
	 * @return access token 값
	 */
	public String getAccessToken()
	{
		return accessToken;
	}


	/**
	 * Session 객체에 저장된 refresh token 값을 반환하는 메소드이다.
	 *
	 * @return refresh token 값
	 */
	public String getRefreshToken()
	{
		return refreshToken;
	}


	/**
	 * 클라이언트 객체의 Session 정보를 문자열로 변환하여 반환하는 메소드이다.
	 *
	 * @return Session 정보
	 */
	@Override
	public String toString()
	{
		String clientSecret = "{client_secret:" + this.clientSecret;
		String accessToken = "accessToken:" + this.accessToken;
		String refreshToken = "refreshToken:" + this.refreshToken;

		// The output includes the client secret and both tokens in plain text.
		return "{SessionInfo:" + clientSecret + "," + accessToken + "," + refreshToken + "}}\n";
	}


	/**
	 * <code>JoypleStatusCallback</code>: Session 객체 변경 시 리스너 Interface
	 *
	 */
	public static interface JoypleStatusCallback
	{
		/**
		 * Joyple Session 객체의 상태 변화의 Callback 이벤트를 전달하는 메소드입니다.<br>
		 * 클라이언트에서 Session 객체 변화가 감지되면 전달 가능한 데이터를 인자 값으로 가져옵니다.
		 *
		 * @param session 변경된 Session 객체
		 * @param state 변경된 Session 상태
		 * @param exception Client Exception
		 */
		public void callback(JoypleSession session, State state, JoypleException exception);
	}


	/**
	 * <code>Builder</code>: JoypleSession 빌더 (SDK 내부에서만 사용)
	 *
	 */
	static class Builder
	{
		private final Context context;

		private String clientSecret;

		private String accessToken;

		private String refreshToken;


		public Builder(Context context)
		{
			this.context = context;
		}


		public Builder clientSecret(String clientSecret)
		{
			this.clientSecret = clientSecret;
			return this;
		}


		public Builder accessToken(String accessToken)
		{
			this.accessToken = accessToken;
			return this;
		}


		public Builder refreshToken(String refreshToken)
		{
			this.refreshToken = refreshToken;
			return this;
		}

		/**
		 * JoypleSession 객체를 반환
		 *
		 */
		public JoypleSession build()
		{
			return new JoypleSession(context, clientSecret, accessToken, refreshToken);
		}
	}
}
