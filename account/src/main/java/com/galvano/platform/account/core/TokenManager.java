/*
 * Holds process-wide token strings in one shared instance: push token, client secret, access and
 * refresh tokens, plus an optional listener. Values start as empty strings, and setters overwrite
 * them without checks. JoypleSession.setActiveSession writes both session tokens here, and
 * JoypleSession.expires clears them.
 */
package com.galvano.platform.account.core;

import android.text.TextUtils;

class TokenManager
{
	private String pushToken = "";

	private String clientSecret = "";

	private String accessToken = "";

	private String refreshToken = "";

	private TokenListener tokenListener;


	private TokenManager()
	{
	}


	/**
	 * Class initialization runs once, on the first getInstance call, so every caller gets the same
	 * instance without locking.
	 */
	private static final class TokenManagerHolder
	{
		public static final TokenManager instance = new TokenManager();
	}


	static TokenManager getInstance()
	{
		return TokenManagerHolder.instance;
	}



	void setTokenListener(TokenListener tokenListener)
	{
		this.tokenListener = tokenListener;
	}


	TokenListener getTokenListener()
	{
		return this.tokenListener;
	}


	void setTokens(String accessToken, String refreshToken)
	{
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
	}


	/**
	 * Sets both tokens to null rather than to the empty-string defaults, so the getters then
	 * return null.
	 */
	void expiresTokens()
	{
		setTokens(null, null);
	}


	void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}


	void setRefreshToken(String refreshToken)
	{
		this.refreshToken = refreshToken;
	}


	String getPushToken()
	{
		return this.pushToken;
	}


	void setPushToken(String push_token)
	{
		this.pushToken = push_token;
	}


	String getClientSecret()
	{
		return this.clientSecret;
	}


	void setClientSecret(String clientSecret)
	{
		this.clientSecret = clientSecret;
	}


	String getAccessToken()
	{
		return this.accessToken;
	}


	String getRefreshToken()
	{
		return this.refreshToken;
	}


	/**
	 * TextUtils.isEmpty treats null and "" alike, so cleared, never-set and half-set tokens all
	 * give false.
	 */
	boolean hasToken()
	{
		return !TextUtils.isEmpty(this.accessToken) && !TextUtils.isEmpty(this.refreshToken);
	}


	public interface TokenListener
	{
		void onToken(String accessToken, String refreshToken);
	}

}
