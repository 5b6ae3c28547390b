/*
 * Binds the in-app billing service, listens for purchase-update broadcasts and, on request,
 * consumes a pending in-app purchase. A single shared instance holds the context, the broadcast
 * receiver and the bound service interface, and the static entry points all delegate to it.
 * RegisterPromotion must run first: it stores the context, starts the asynchronous bind and
 * registers a receiver that forwards each PURCHASES_UPDATED broadcast to the listener.
 * GetPromotionItem then queries owned purchases through the bound service, consumes the first one
 * and reports its product id, and UnregisterPromotion removes the receiver.
 */
package com.galvano.platform.promotion;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.galvano.android.utils.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class IabPromotionService {
	private final static String TAG = "[IabPromotion]";
	/**
	 * Eagerly created and shared, so the context and service set up through RegisterPromotion are
	 * the ones GetPromotionItem later uses.
	 */
	private static IabPromotionService gInstance = new IabPromotionService();
	private Context mContext;
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * Null until onServiceConnected runs and again after a disconnect; getPromotionItem checks it
	 * before any billing call.
	 */
	private IInAppBillingService mService;

	private static final String PROMOTION_INTENT_FILTER = "com.android.vending.billing.PURCHASES_UPDATED";

	/* Bundle key of the billing response code */
	private static final String IN_APP_PURCHASE_RESPONSE_CODE = "RESPONSE_CODE";


	public static IabPromotionService getService() {
		return gInstance;
	}
	
	/**
	 * Should be called before getting the promotion item
	 * 
	 * @param context
	 * @param listener - Callback triggered on promotion event
	 */
	public static void RegisterPromotion(Context context,
			IabPromotionListener listener) {
		// add promotion package receiver
		IabPromotionService.getService().setContext(context);
		// Order matters: receiver registration and binding both use mContext, so setContext has to
		// run first.
		IabPromotionService.getService().register_promotion_receiver(listener);		
	}
	
	/**
	 * Should be called when receiving promotion event. Will unregister broadcast receiver 
	 */
	public static void UnregisterPromotion() {
		IabPromotionService.getService().unregister_promotion_receiver();
	}
	
	/**
	 * Consumes unreceived promotion item using the billing service
	 * 
	 * @param listener  - IabPromotionPurchaseListener
	 */
	public static void GetPromotionItem(IabPromotionPurchaseListener listener){
		IabPromotionService.getService().getPromotionItem(listener);
	}
	
	/**
	 * Should be called before register_promotion_receiver()
	 * 
	 * @param context
	 */
	public void setContext(Context context) {
		mContext = context;
	}

	
	public void register_promotion_receiver(
			final IabPromotionListener listener) {
		
		// Bind the in-app billing service
		
		boolean ok = bindInAppService();
		// A failed bind is only logged; the receiver is still registered, so events can arrive
		// while mService stays null.
		if (!ok) {
			Logger.d(TAG + "Failed to bind InApp serivce!!!");
		}
		
		
		
		// Listen for purchase updates
		IntentFilter filter = new IntentFilter(PROMOTION_INTENT_FILTER);
		mBroadcastReceiver = new IabPromotionBroadcastReceiver(listener);

		mContext.registerReceiver(mBroadcastReceiver, filter);
		
	}	

	public void unregister_promotion_receiver() {
		// Must be given the same context and receiver object used in registration; the platform
		// throws IllegalArgumentException for a receiver that is not currently registered.
		mContext.unregisterReceiver(mBroadcastReceiver);
	}
	

	/**
	 * 
	 * @return true if the billing service was successfully bound
	 */
	private boolean bindInAppService() {
		// Bind Service
		Logger.d(TAG + "Bind In App Service!!!");
		boolean ok = false;
		try {
			Intent serviceIntent = new Intent(
					"com.android.vending.billing.InAppBillingService.BIND");
			// Setting the package makes the intent explicit, so the bind targets only that
			// package's billing service.
			serviceIntent.setPackage("com.android.vending");
			// The return value says only whether binding started; the service interface arrives
			// later, asynchronously, in onServiceConnected.
			ok = mContext.bindService(serviceIntent, mServiceConnection,
					Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			Logger.d(TAG + "%s", e.getMessage());
		}
		return ok;
	}
	
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			Logger.d(TAG, "onServiceDisconnected");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the raw binder in the AIDL proxy used for every billing call in this class.
			mService = IInAppBillingService.Stub.asInterface(service);
			
			// try to check in-app support
			String packageName = mContext.getPackageName();
			try{
				Logger.d(TAG + "Checking for in-app billing 3 support!!!");
				mService.isBillingSupported(3, packageName, "in_app");
			}catch(RemoteException e){
				Logger.d(TAG + "%s", e.getMessage());
			}
			
			
	      	Logger.d(TAG + "onServiceConnected");
		}
	};
	
	
	public class IabPromotionBroadcastReceiver extends BroadcastReceiver {
		private final IabPromotionListener mListener;
		
		public IabPromotionBroadcastReceiver( final IabPromotionListener listener) {
			mListener = listener;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d("onReceive !!!");
			// The intent's extras are not read; the listener only learns that a matching broadcast
			// arrived, once per broadcast.
			mListener.onPromotionEvent();
		}
	}
	
	public interface IabPromotionListener{
		void onPromotionEvent();
	}
	
	public interface IabPromotionPurchaseListener{
		void onIabPromotionPurchasedFinished(String sku, int resultCode, String message);		
	}

	private void getPromotionItem(IabPromotionPurchaseListener listener){
		if (mService == null) {
			// Not yet connected, or disconnected: reports resultCode 3 with null sku and message
			// without calling the service.
			listener.onIabPromotionPurchasedFinished(null, 3, null);
			return;
		}
		
		Bundle ownedItems = null;
		String packageName = mContext.getPackageName();
		try {
			ownedItems = mService.getPurchases(3, packageName,
					"inapp", null);
			Logger.d(TAG + "getPurchases() - success return Bundle");
		} catch (RemoteException e) {
			Logger.d(TAG + "getPurchases() - fail!");
		}
		
		
		int response = ownedItems.getInt(IN_APP_PURCHASE_RESPONSE_CODE);
		Logger.d(TAG + "getPurchases() - RESPONSE_CODE" + "return "
				+ String.valueOf(response));
		// Any nonzero RESPONSE_CODE from getPurchases is reported as resultCode 4.
		if (response != 0) {
			listener.onIabPromotionPurchasedFinished(null, 4, null);
			return;
		}

		
		ArrayList<String> ownedSkus = ownedItems
				.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		ArrayList<String> purchaseDataList = ownedItems
				.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

		ownedItems.getString("INAPP_CONTINUATION_TOKEN");
		
		Logger.d(TAG + "getPurchases() - \"INAPP_PURCHASE_ITEM_LIST\" " + "return "
				+ ownedSkus.toString());
		Logger.d(TAG + "getPurchases() - \"INAPP_PURCHASE_DATA_LIST\" " + "return "
				+ purchaseDataList.toString());

		// The data list's size picks the branch; an empty list reports resultCode 8 and returns
		// without consuming.
		int size = purchaseDataList.size();
		String purchaseData = null;
		String productId = null;
		String purchaseToken = null;

		// Check promotion item
		if(size > 0){
			// Only index 0 is parsed and consumed, so with two owned items a second call is needed
			// for the other.
			purchaseData = purchaseDataList.get(0);
			try{
				JSONObject jo = new JSONObject(purchaseData);
				productId = jo.optString("productId");
				// Prefers the "token" field and falls back to "purchaseToken"; optString yields an
				// empty string when a key is absent.
				purchaseToken = jo.optString("token", jo.optString("purchaseToken"));					
			}catch(JSONException e){
				Logger.d(TAG + "JSONException = %s", e.getMessage());
			}
			
			// Consume	
			try {
				int result = mService.consumePurchase(3, packageName,
						purchaseToken);
				// consumePurchase returns 0 on success; any other value is written to the log
				// only.
				boolean ok = (result == 0);
				String s = ok ? "success" : "failed";
				Logger.d(TAG + "consumePurchase() - return[ " + result
						+ " ] : " + s);
			} catch (RemoteException e) {
				Logger.d(TAG + "consumePurchase() - fail!");
			}
		}else {
		    listener.onIabPromotionPurchasedFinished(null, 8, null);
		    return;
		}
		// Reached after any consume attempt; reports resultCode 0 with productId, which stays null
		// if the purchase JSON failed to parse.
		listener.onIabPromotionPurchasedFinished(productId, 0, null);
	}
}
