/*
 * Binds the Play Store billing service and runs purchases, inventory queries and consumes through
 * it. startIabService sets mService when the connection arrives and checks billing support; every
 * other call except isIabServiceInitialized dereferences mService, so it needs a connection first.
 * stopIabService or a disconnect clears it. launchPurchaseFlow saves the listener and item type,
 * and handleActivityResult reads them when the purchase activity returns. Purchases, from either
 * the inventory query or the purchase flow, pass through Security.verifyPurchase with mPublicKey.
 */
package com.galvano.platform.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.galvano.android.utils.Logger;
import com.galvano.platform.billing.googleutil.Security;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing (API version 3) over the store's IInAppBillingService. Purchases are
 * accepted only with a valid signature by the market's public key. Inventory queries and consumes
 * run on a worker thread and call their listeners on the main thread; the billing-supported check
 * and the buy intent run on the calling thread.
 */
class GoogleIabService implements IIabService {
	private static final String TAG = "[GoogleIabService]";
	private static final int API_VERSION = 3;
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	/**
	 * Item types are queried in this order, so an error on "inapp" stops the query before "subs".
	 */
	private static final String[] ITEM_TYPES = { "inapp", "subs" };

	private final Activity mActivity;
	private final Context mContext;
	private final String mPublicKey;
	/**
	 * Worker threads post listener callbacks through this handler, so they run on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;

	/**
	 * These are set only when a buy intent is launched, and read back in handleActivityResult; a
	 * second launch overwrites the first.
	 */
	private IIabCallback.OnPurchaseListener mPurchaseListener;
	private String mPurchaseItemType;

	GoogleIabService(Activity activity, String publicKey) {
		mActivity = activity;
		// Binding and unbinding both go through this one context, since unbindService needs the
		// context the connection was bound with.
		mContext = activity.getApplicationContext();
		mPublicKey = publicKey;
	}

	@Override
	public boolean isIabServiceInitialized() {
		return mService != null;
	}

	@Override
	public void startIabService(final IIabCallback.OnInitListener initListener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					// Only "inapp" support is checked; a remote exception is reported to the
					// listener as code 6.
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), "inapp");
				} catch (Exception e) {
					response = 6;
				}
				Logger.d(TAG + "isBillingSupported : %d", response);
				if (response == 0)
					initListener.success(new IabResult(0, "", mActivity));
				else
					initListener.fail(new IabResult(response, "Billing v3 is not supported", mActivity));
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When binding is refused, no connection callback follows, so the listener fails here with
		// code 3.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			initListener.fail(new IabResult(3, "Billing service unavailable on device.", mActivity));
		}
	}

	@Override
	public void stopIabService(IIabCallback.OnInitListener initListener) {
		// Both fields are cleared, so isIabServiceInitialized turns false and billing needs
		// startIabService again.
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
	}

	@Override
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final IIabCallback.OnQueryInventoryListener queryInventoryListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final IabInventory inventory = new IabInventory();
				// One code is carried through the loop: for "inapp", purchases and then SKU
				// details; then the same for "subs". The first non-zero code ends the loop and is
				// reported, and the partial inventory is dropped.
				int response = 0;
				try {
					for (String itemType : ITEM_TYPES) {
						response = queryPurchases(inventory, itemType);
						if (response == 0 && querySkuDetails)
							response = querySkuDetails(inventory, itemType, moreSkus);
						if (response != 0)
							break;
					}
				} catch (Exception e) {
					Logger.d(TAG + "queryInventory : %s", e.toString());
					// Any exception, including a call on an unbound service, becomes code 6.
					response = 6;
				}
				final int code = response;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (code == 0)
							queryInventoryListener.success(inventory);
						else
							queryInventoryListener.fail(new IabResult(code, "Error refreshing inventory", mActivity));
					}
				});
			}
		}).start();
	}

	private int queryPurchases(IabInventory inventory, String itemType) throws Exception {
		String continueToken = null;
		// Purchases come back in pages; the loop asks again with the continuation token until it
		// is null or empty.
		do {
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
			int response = owned.getInt(RESPONSE_CODE);
			if (response != 0)
				return response;
			ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The data and signature lists are parallel by index; a purchase whose signature fails
			// is logged and skipped without failing the query.
			for (int i = 0; i < dataList.size(); i++) {
				if (Security.verifyPurchase(mPublicKey, dataList.get(i), signatureList.get(i)))
					inventory.addPurchase(new IabPurchase(itemType, dataList.get(i)));
				else
					Logger.d(TAG + "Purchase signature verification FAILED : %s", dataList.get(i));
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));
		return 0;
	}

	private int querySkuDetails(IabInventory inventory, String itemType, List<String> moreSkus) throws Exception {
		ArrayList<String> skus = new ArrayList<String>();
		// The inventory builds up across item types, so on the "subs" pass the SKUs of earlier
		// "inapp" purchases are queried too, along with moreSkus.
		for (IabPurchase purchase : inventory.getAllPurchases())
			skus.add(purchase.getSku());
		if (moreSkus != null)
			skus.addAll(moreSkus);
		// With no SKUs to ask about, the service is not called and the pass succeeds.
		if (skus.isEmpty())
			return 0;
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skus);
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
		int response = details.getInt(RESPONSE_CODE);
		if (response != 0)
			return response;
		for (String json : details.getStringArrayList("DETAILS_LIST")) {
			JSONObject o = new JSONObject(json);
			inventory.addSkuDetails(new IabSkuDetails(itemType, o.optString("productId"), o.optString("title"),
					o.optString("type"), o.optString("price"), 0));
		}
		return 0;
	}

	@Override
	public void launchPurchaseFlow(Activity activity, String sku, int price, String itemType,
			IIabCallback.OnPurchaseListener purchaseListener, String extraData) {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			// Code 7 goes to alreadyOwned, with no result object, and never to fail.
			if (response == 7) {
				purchaseListener.alreadyOwned(null);
			} else if (response != 0) {
				purchaseListener.fail(new IabResult(response, "Unable to buy item", mActivity));
			} else {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				mPurchaseListener = purchaseListener;
				mPurchaseItemType = itemType;
				// The purchase activity's answer returns through the activity's onActivityResult
				// with GOOGLE_PAYMENT_RC_CODE, which handleActivityResult picks up.
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
						GalvanoIabService.GOOGLE_PAYMENT_RC_CODE, new Intent(), 0, 0, 0);
			}
		} catch (Exception e) {
			Logger.d(TAG + "launchPurchaseFlow : %s", e.toString());
			purchaseListener.fail(new IabResult(6, e.toString(), mActivity));
		}
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false for other request codes leaves those results to other handlers.
		if (requestCode != GalvanoIabService.GOOGLE_PAYMENT_RC_CODE)
			return false;
		// No data intent counts as code 1; a data intent without RESPONSE_CODE counts as 0.
		int response = data == null ? 1 : data.getIntExtra(RESPONSE_CODE, 0);
		// Cancellation is checked first, so a canceled result goes to cancelled whatever the code.
		if (resultCode == Activity.RESULT_CANCELED) {
			mPurchaseListener.cancelled(null);
		} else if (response != 0) {
			mPurchaseListener.fail(new IabResult(response, "Problem purchasing item.", mActivity));
		} else {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			// A failed signature is reported as -1003 and the result is still marked as handled.
			if (!Security.verifyPurchase(mPublicKey, purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
				mPurchaseListener.fail(new IabResult(-1003, "Signature verification failed", mActivity));
				return true;
			}
			try {
				mPurchaseListener.success(new IabPurchase(mPurchaseItemType, purchaseData));
			} catch (Exception e) {
				// An exception from building the purchase or from the success callback is reported
				// as -1002.
				mPurchaseListener.fail(new IabResult(-1002, "Failed to parse purchase data.", mActivity));
			}
		}
		return true;
	}

	@Override
	public void consume(final List<IabPurchase> purchaseList, final IIabCallback.OnConsumeListener consumeListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<IabResult> results = new ArrayList<IabResult>();
				// Purchases are consumed one by one, and a failure does not stop the rest. Each
				// result is added in list order, so results.get(i) belongs to purchaseList.get(i).
				for (IabPurchase purchase : purchaseList) {
					int response;
					try {
						response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
					} catch (Exception e) {
						response = 6;
					}
					Logger.d(TAG + "consume %s : %d", purchase.getSku(), response);
					results.add(new IabResult(response, "consume " + purchase.getSku(), mActivity));
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						consumeListener.OnConsumeFinishedListener(purchaseList, results);
					}
				});
			}
		}).start();
	}

	@Override
	public void callThirdpartyAPI(Activity activity) {
	}
}
