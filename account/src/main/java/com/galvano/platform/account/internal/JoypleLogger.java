package com.galvano.platform.account.internal;

import android.annotation.SuppressLint;

import com.galvano.platform.GalvanoConfig;
import com.galvano.platform.LogLevel;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.net.JoypleAppRequest;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.account.net.Response;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoypleLogger
{
	static final String JOYPLE_PKG = "com.jce";
	static final String TAG = "JoypleLog";
	static final String SERVER_LOG_URI = GalvanoConfig.getContentsServer() + "/logs/client/add";
	private static final int NETWORK_ERROR_CODE = -400;

	protected static LogLevel logLevel = LogLevel.RELEASE;

	/**
	 * SimpleDateFormat is not thread-safe; this shared static instance is used by
	 * clientExceptionLog, which is synchronized so that one thread at a time formats with it.
	 */
	@SuppressLint("SimpleDateFormat")
	public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


	public static boolean isTestMode()
	{
		// The check relies on LogLevel ordinal order: every level declared at or before TEST_MODE
		// counts as test mode, and the same holds for DEBUG in isDebug.
		return logLevel.ordinal() <= LogLevel.TEST_MODE.ordinal();
	}

	public static boolean isDebug()
	{
		return logLevel.ordinal() <= LogLevel.DEBUG.ordinal();
	}

	public static boolean isRelease()
	{
		return logLevel.ordinal() == LogLevel.RELEASE.ordinal();
	}


	public static LogLevel getLogLevel()
	{
		return logLevel;
	}


	/**
	 * 로그 레벨을 설정하면 해당 레벨에 해당하는 로그만 남게 된다. 릴리즈 모드인 경우 로그 레벨은 변경되지 않는다.
	 *
	 * @param setLog LogLevel
	 */
	public static void setLogLevel(LogLevel setLog)
	{
		// In release mode the level stays at its initial RELEASE value whatever is passed in.
		if (!GalvanoConfig.isReleaseMode)
			logLevel = setLog;
	}


	/**<pre>
	 * HTTP 요청/응답 로그 정보
	 * - Uri
	 * - Parameters
	 * - HTTP 응답 코드
	 * - JoypleObject ( 결과 정보 파싱해 놓은 객체 )
	 * </pre>
	 * @param response
	 */
	public static void httpResponseLog(Response response)
	{
		StringBuilder httpTag;
		httpTag = new StringBuilder();
		httpTag.append("[ HTTP Request/Response Log ]");
		httpTag.append("\n - URI : %s");
		httpTag.append("\n - Parameter : %s");
		httpTag.append("\n - HTTP responseCode : %d");
		httpTag.append("\n - STATE : %s");
		httpTag.append("\n\n\n");

		Logger.i(httpTag.toString(), response.getRequest().getApiPath(),
				response.getRequest().getParams().toString(), response.getResponseCode(),
				response.getJoypleObject().toString());
	}


	/**<pre>
	 * HTTP 에러 로그를 출력한다.
	 * API 에러 정보가 있으면 서버 에러 로그를, 없으면 클라이언트 에러 로그를 남긴다.
	 * </pre>
	 * @param response
	 */
	public static void httpErrorLog(Response response)
	{
		// A response with no API error is treated as a client-side failure, so it may be reported
		// to the server as well.
		if (response.getAPIError() == null) // not API error
			clientExceptionLog(response);
		else
			serverExceptionLog(response);
	}


	/**<pre>
	 * 서버 Error 발생시 로그를 출력하는 메소드이다.
	 *
	 * 다음의 정보를 포함한다.
	 * - URL
	 * - RequestBody ( Parameters )
	 * - HTTP 응답 코드
	 * - HTTP 응답 바디
	 * - 서버 에러 코드
	 * - 서버 에러 타입
	 * </pre>
	 * @param response
	 */
	private static void serverExceptionLog(Response response)
	{
		StringBuilder httpTag = new StringBuilder();
		httpTag.append("[ Joyple API Server ErrorLog ]");
		httpTag.append("\n - URI : %s");
		httpTag.append("\n - RequestBody : %s");
		httpTag.append("\n - HTTP responseCode : %d");
		httpTag.append("\n - HTTP responseBody : %s");
		httpTag.append("\n - API errorCode : %d");
		httpTag.append("\n - API errorType : %s");

		Logger.e(response.getException(), httpTag.toString(),
				response.getRequest().getApiPath(),
				response.getRequest().getParams().toString(),
				response.getResponseCode(),
				response.getResponseBody(),
				response.getAPIError().getErrorCode(),
				response.getAPIError().getErrorType());

	}


	/**<pre>
	 * Client 에서 발생한 Error 를 로그한다.
	 * - Error Time
	 * - Exception
	 * - 에러코드, 에러 메세지
	 * - HTTP Request Logs
	 *    + API URL
	 *    + Method
	 *    + Headers
	 *    + RequestBody(Params)
	 * </pre>
	 * @param response
	 */
	private static synchronized void clientExceptionLog(Response response)
	{
		// 에러 로그 포맷
		StringBuilder exceptionTag = new StringBuilder();
		exceptionTag.append("[ Joyple Client ErrorLog, time:%s ]");
		exceptionTag.append("\n - Exception: %s");
		exceptionTag.append("\n - errorCode: %d");
		exceptionTag.append("\n - errorMessage: %s");
		exceptionTag.append("\n[ HTTP Request Logs ]\n%s");

		Request request = response.getRequest();
		StringBuilder httpLogTag = new StringBuilder();

		// Request fields that throw while being read are skipped, so whatever was appended before
		// the failure still goes into the log.
		try
		{
			httpLogTag.append("\n - API URL: " + request.getApiPath());
			httpLogTag.append("\n - Method: " + request.getMethod());
			httpLogTag.append("\n - Headers: \n" + Response.getArrangeHeaders(request.getHeaders()));
			httpLogTag.append("\n - RequestBody: " + request.getRequestBody());

		}
		catch (Exception ignore)
		{
		}

		JoypleException exception = response.getException();

		Logger.e(exception, exceptionTag.toString(), sdf.format(new Date()), exception,
				exception.getErrorCode(), exception.getMessage(), httpLogTag.toString());

		// Network failures with code -400 are only logged locally and never sent, since the report
		// would itself need the network.
		if (exception.getErrorCode() != NETWORK_ERROR_CODE)
		{
			clientErrorToServer(exception);
			Logger.d("clientErrorToServer(), exception:%s", exception.getMessage());
		}
	}


	/**<pre>
	 * Client 에서 발생한 Error 를 서버로 전달한다. 서버에서 추적하기 쉽게 필요한 정보만 뽑아낸다.
	 * - Exception 정보 (클라이언트로 부터, 서버에서 발생된 Exception 아님)
	 * - 에러 메세지
	 * </pre>
	 * @param e  Exception
	 */
	public static void clientErrorToServer(Exception e)
	{
		JSONArray jArray = new JSONArray();
		int i = 0;

		StackTraceElement[] stackTraceElements = e.getStackTrace();

		for (StackTraceElement element : stackTraceElements)
		{
			String className = element.getClassName();
			String methodName = element.getMethodName();
			String msg = e.getMessage();
			int lineNumber = element.getLineNumber();

			// Only stack frames whose class name contains JOYPLE_PKG are sent; errorIndex numbers
			// just the kept frames, so 5 frames with 2 matches give indexes 0 and 1.
			if (className.contains(JOYPLE_PKG))
			{
				JSONObject json = new JSONObject();

				try
				{
					json.put("errorIndex", i);
					json.put("errorMessage", msg);
					json.put("className", className);
					json.put("methodName", methodName);
					json.put("lineNumber", lineNumber);
				}
				catch (JSONException e1)
				{
				}

				jArray.put(json);

				i++;
			}
		}

		JoypleAppRequest appRequest = new JoypleAppRequest(SERVER_LOG_URI);

		// Sent as a GUEST request so the report does not depend on having a valid session token.
		appRequest.setRequestType(Request.RequestType.GUEST);

		appRequest.setBodyType(Request.BodyType.JSON);

		appRequest.addParameter("errorInfo", jArray);

		appRequest.post(new JoypleAppResponse()
		{
			@Override
			public void onComplete(JSONObject joypleObject, Response response) throws JSONException
			{
				Logger.d(TAG + ":%s", "clientErrorToServer() - onSuccess");
			}


			@Override
			public void onError(Response response)
			{
				Logger.d(TAG + ":%s", "clientErrorToServer() - onFailed");
			}
		});
	}


	/**<pre>
	 * Client 에서 발생한 Error 와 API 호출 정보를 함께 서버로 전달한다. Client 의 Request 정보와 Exception 정보를 서버로 전송한다.
	 * - API path
	 * - Method
	 * - RequestBody
	 * - Exception 정보 (클라이언트로 부터, 서버에서 발생된 Exception 아님)
	 * - 에러 메세지
	 * </pre>
	 * @param apiRequest Request 객체
	 * @param e  Exception
	 */
	public static void clientErrorToServer(Request apiRequest, Exception e)
	{
		JSONObject apiInfo = new JSONObject();

		// If building apiInfo fails partway, the fields filled before the failure are still sent.
		try
		{
			apiInfo.put("path", apiRequest.getApiPath());
			apiInfo.put("method", apiRequest.getMethod());
			apiInfo.put("requestBody", apiRequest.getRequestBody());
		}
		catch (Exception ignore)
		{
		}

		JSONArray jArray = new JSONArray();
		int i = 0;

		StackTraceElement[] stackTraceElements = e.getStackTrace();

		for (StackTraceElement element : stackTraceElements)
		{
			String className = element.getClassName();
			String methodName = element.getMethodName();
			String msg = e.getMessage();
			int lineNumber = element.getLineNumber();

			if (className.contains(JOYPLE_PKG))
			{
				JSONObject json = new JSONObject();
				try
				{
					json.put("errorIndex", i);
					json.put("errorMessage", msg);
					json.put("className", className);
					json.put("methodName", methodName);
					json.put("lineNumber", lineNumber);
				}
				catch (JSONException e1)
				{
					// Do nothing
				}

				jArray.put(json);

				i++;
			}
		}

		JoypleAppRequest appRequest = new JoypleAppRequest(SERVER_LOG_URI);

		appRequest.setRequestType(Request.RequestType.GUEST);

		appRequest.setBodyType(Request.BodyType.JSON);

		appRequest.addParameter("errorInfo", jArray);

		appRequest.addParameter("apiInfo", apiInfo);

		appRequest.post(new JoypleAppResponse()
		{
			@Override
			public void onComplete(JSONObject joypleObject, Response response) throws JSONException
			{
				Logger.d(TAG + ":%s", "clientErrorToServer() - onSuccess");
			}


			@Override
			public void onError(Response response)
			{
				Logger.d(TAG + ":%s", "clientErrorToServer() - onFailed");
			}
		});
	}
}
