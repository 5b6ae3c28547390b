/*
 * Implements the in-app billing service for MyCard payments. Initialization reports success at
 * once. Querying, consuming, stopping and third-party calls have empty bodies. launchPurchaseFlow
 * stores the listener and product id, splits extraData into a payment key and an auth code, and
 * starts the MyCard SDK pay activity. handleActivityResult later parses the SDK's JSON result and
 * reports to the stored listener. A purchase must be launched before its result arrives, because
 * the listener and product id are shared through fields.
 */
package com.galvano.platform.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galvano.android.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardIabService implements IIabService {

	private static final String TAG = "[MyCardIabService]";
	private Activity mActivity;
	private WeakReference<Context> mContextRef;
	private String mPaymentKey;
	private String mMyCardAuthCode;


	/**
	 * Set by launchPurchaseFlow and used by handleActivityResult; it stays null until a purchase
	 * is launched.
	 */
	IIabCallback.OnPurchaseListener mPurchaseListener;
	private String mProductId;
	
	/**
	 * handleActivityResult only parses results carrying this request code.
	 */
	public static final int REQUEST_CODE_MYCARD_PAYMENT = 9999;

	public MyCardIabService(Activity activity) {
		
		mActivity = activity;
		mContextRef = new WeakReference<Context>(activity.getApplicationContext());
	}
	
	@Override
	public boolean isIabServiceInitialized() {
		return true;
	}

	@Override
	public void startIabService(IIabCallback.OnInitListener initListener) {
		
		// Reports success with code 0 and an empty message, without any setup.
		initListener.success(new IabResult(0, "", mContextRef.get()));
		
	}

	@Override
	public void stopIabService(IIabCallback.OnInitListener initListener) {
		
	}

	@Override
	public void queryInventoryAsync(boolean querySkuDetails,
			List<String> moreSkus,
			IIabCallback.OnQueryInventoryListener queryInventoryListener) {
		
	}

	@Override
	public void launchPurchaseFlow(Activity activity, String sku,
			int price, String itemType,
			IIabCallback.OnPurchaseListener purchaseListener, String extraData) {
		
		mPurchaseListener = purchaseListener;
		mProductId = sku;
		
		// token_mycard 回傳不只一個， 重新解譯.....
		String[] data = extraData.split(",");
		
		// extraData is read as "key,authCode", so "K1,A2" gives payment key K1 and auth code A2.
		// Fewer than two fields makes get(1) throw IndexOutOfBoundsException.
		ArrayList<String> myCardTokenList = new ArrayList<String>(Arrays.asList(data));
		
		// 取出第一個值 為PAYMENT Key
		mPaymentKey = myCardTokenList.get(0);
		
		// 取出第二個值 為AuthCode
		mMyCardAuthCode = myCardTokenList.get(1);
		
		boolean isTest = false;
		String webclientUrl =GalvanoIabService.getInstance().getWebClientURL();
		// Any web client URL containing "dev-mycard" switches the SDK to test mode.
		if (webclientUrl.contains("dev-mycard")) {
			// 非正式環境
			isTest = true;
		}
		
		MyCardSDK paySdk = new MyCardSDK(mActivity);
		
		// Only the auth code and the test flag go to the SDK; the outcome comes back through
		// handleActivityResult.
		paySdk.StartPayActivityForResult(isTest, new String[]{mMyCardAuthCode});
			
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		Logger.d(TAG + "MY CARD --- handleActivityResult!!!");
		if(REQUEST_CODE_MYCARD_PAYMENT == requestCode){
			if(-1 == resultCode) { //-1 為正確 Activity.RESULT_OK
				try {
					
					JSONObject jsonResult = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
					// Succeeds only when returnCode is "1" and payResult is "3". For example,
					// returnCode "1" with payResult "0" fails with code 6 and the SDK's returnMsg.
					if ("1".equals(jsonResult.optString("returnCode")) && "3".equals(jsonResult.optString("payResult"))) {
						// The purchase records the product id and auth code from the latest
						// launch.
						IabPurchase purchase = new IabPurchase(jsonResult, mProductId, mMyCardAuthCode, 1);
						// not consume
						mPurchaseListener.success(purchase);
					} else {
						mPurchaseListener.fail(new IabResult(6, jsonResult.optString("returnMsg"), mActivity));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A result that is not valid JSON fails with code 4.
					mPurchaseListener.fail(new IabResult(4, "", mActivity));
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// A cancelled payment fails with code 1.
				mPurchaseListener.fail(new IabResult(1, "", mActivity));
				return true;
			}
		}

		Logger.d("mycardsdksample onActivityResult", "End");
		// Returns true for every request code. Other request codes, and result codes that are
		// neither OK nor cancelled, notify no listener.
		return true;
	}

	@Override
	public void consume(List<IabPurchase> purchaseList,
			IIabCallback.OnConsumeListener consumeListener) {
		
	}


	@Override
	public void callThirdpartyAPI(Activity activity) {
		
	}
	
}
