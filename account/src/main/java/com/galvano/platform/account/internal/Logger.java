/*
 * Wraps android.util.Log at verbose, debug, info and error levels. Each method formats its message
 * with String.format and writes it under the fixed tag "JoypleLog", but only when the inherited
 * isDebug() returns true; otherwise the call does nothing.
 */
package com.galvano.platform.account.internal;

import android.util.Log;

/**
 * 로깅 처리
 *
 * <PRE> 예제
 * . verbose - Logger.v("message");
 * . debug   - Logger.d("message");
 * . info    - Logger.i("message");
 * . error   - Logger.e("message");
 * </PRE>
 * 
 *
 */

public class Logger extends JoypleLogger {
	
	/*
	 * Verbose
	 */
	public static void v(String format, Object... args) {
			
		// Testing first means String.format runs only when logging is on.
		if ( isDebug() ) {
			Log.v("JoypleLog", String.format(format, args));
		}
	}
	
	/*
	 * Debug
	 */
	public static void d(String format, Object... args) {
		
		if ( isDebug() ) {
			Log.d("JoypleLog", String.format(format, args));
		}
	}
	
	/*
	 * Information
	 */
	public static void i(String format, Object... args) {

		if ( isDebug() ) {
			Log.i("JoypleLog", String.format(format, args));	
		} 
	}
	
	/*
	 * Error
	 */
	public static void e(String format, Object... args) {

		if ( isDebug() ) {
			Log.e("JoypleLog", String.format(format, args));			
		} 
	}

	/**
	 * Passes the Throwable to Log.e so its stack trace is logged with the formatted message.
	 */
	public static void e(Throwable e, String format, Object... args) {

		if ( isDebug() ) {
			Log.e("JoypleLog", String.format(format, args), e);
		}
	}
}
