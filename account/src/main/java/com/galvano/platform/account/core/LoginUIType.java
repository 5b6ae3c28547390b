/*
 * Maps login screen variants to integer codes 0 to 3 and back. valueOf(int) turns any code outside
 * 1 to 3, including 0, into NONE.
 */
package com.galvano.platform.account.core;

public enum LoginUIType
{

	NONE(0),

	LOGIN_UI(1),

	OTHER_LOGIN_UI(2),

	LOGIN_OLD(3);

	private int loginViewType;


	private LoginUIType(int loginType)
	{
		this.loginViewType = loginType;
	}


	public int getLoginUIType()
	{
		return loginViewType;
	}


	public static LoginUIType valueOf(int type)
	{
		LoginUIType loginType = LoginUIType.NONE;

		switch (type)
		{
			case 1:
				loginType = LoginUIType.LOGIN_UI;
				break;
			case 2:
				loginType = LoginUIType.OTHER_LOGIN_UI;
				break;
			case 3:
				loginType = LoginUIType.LOGIN_OLD;
				break;
			// Unknown codes such as 7 or -1 fall through to NONE instead of throwing, unlike the
			// built-in valueOf(String).
			case 0:
			default:
				loginType = LoginUIType.NONE;
		}

		return loginType;
	}
}
