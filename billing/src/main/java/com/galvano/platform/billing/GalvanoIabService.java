/*
 * Runs in-app billing: it fetches per-market setup values from the server, builds the matching
 * IIabService vendor and wraps every vendor purchase step with server calls. startService must
 * finish (its listener reporting setup) before buyItem, queryInventoryItems, consumePurchaseItem
 * or getPromotionItem, because those all go through the static mBillingService. A purchase flows
 * buyItem → requestPaymentIabToken (the server issues a payment_key) → launchPurchaseFlow with
 * that key as extra data → requestSaveReceipt → consume for "inapp" items, or saveLocalPayInfo for
 * other item types. After setup, restorePurchasedAsync saves receipts again for owned purchases
 * and flags promotion products. Subscription order ids are kept in shared preferences as a JSON
 * array keyed by payment key.
 */
package com.galvano.platform.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galvano.android.http.AbstractRequest;
import com.galvano.android.http.HttpMethod;
import com.galvano.android.http.JSONRequestRunner;
import com.galvano.android.http.RequestRunner;
import com.galvano.android.utils.CryptUtil;
import com.galvano.android.utils.DeviceUtilsManager;
import com.galvano.android.utils.Logger;
import com.galvano.android.utils.ObjectUtils;
import com.galvano.platform.GameInfoManager.Market;
import com.galvano.platform.Galvano;
import com.galvano.platform.GalvanoConfig;
import com.galvano.platform.GalvanoEvent;
import com.galvano.platform.GalvanoEventReceiver;
import com.galvano.platform.GalvanoResponseHandler;
import com.galvano.platform.GalvanoService;
import com.galvano.platform.billing.googleutil.Security;
import com.galvano.platform.permission.IPermissionCallback;
import com.galvano.platform.permission.JoyplePermissionException;
import com.galvano.platform.permission.JoyplePermissionHelper;
import com.galvano.platform.permission.PermissionStatus;
import com.galvano.platform.permission.RuntimePermissions;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per process, reached through getInstance. mActivity, mUserKey and the decrypted
 * market values are instance fields, while mBillingService is static, so a vendor created once is
 * seen by every later call.
 */
public class GalvanoIabService implements GalvanoService {
	private static final String TAG = "[GalvanoIabService]";

	// Preference key for locally saved pay info (payment key / order id)
	private static final String LOCAL_SAVE_PAYINFO_KEY = "local_save_payinfo";

	/**
	 * Request parameter names shared by the token, receipt, restore, subscription-check and test
	 * requests below.
	 */
	private static final String USERKEY_PARAMETER_KEY = "userkey";
	private static final String CLIENT_SECRET_PARAMETER_KEY = "client_secret";

	// Purchase item list;
	private ArrayList<IabPurchase> billPurchases;

	/**
	 * Set by startService and used for IabResult construction, preference access, runOnUiThread
	 * and vendor construction, so every other call depends on startService having run first.
	 */
	private Activity mActivity;
	/**
	 * Sent as the user key with token, receipt, subscription-check and restore requests.
	 * startService and requestPaymentMarketInfo both overwrite it.
	 */
	private String mUserKey = null;

	// Billing Vendors
	private static IIabService mBillingService;

	// MyCard
	public static final int MYCARD_PAYMENT_RC_CODE = 9999;
	/**
	 * The MyCard fields are filled only when the market is MYCARD and the market_info reply
	 * arrives. The two ids are decrypted with the client secret; the URL is stored as received.
	 */
	private String myCardFacID;
	private String myCardServiceID;
	private String myCardRequestURL;
	// Google
	public static final int GOOGLE_PAYMENT_RC_CODE = 9998;
	/**
	 * Holds the decrypted value of market_info.public_key for GOOGLE and GOOGLE_BETA.
	 * initializeIabService passes it to GoogleIabService. If decryption throws, it keeps the
	 * encrypted value.
	 */
	private String gPublicKey;

	// ONE Store
	public static final int REQUEST_CODE_PERMISSION_RECEIVE_SMS = 224;
	/**
	 * Decrypted ONESTORE values from market_info. initializeIabService passes tAppId to
	 * OneStoreIabService; tApiVersion is only stored and exposed through gettApiVersion.
	 */
	private String tAppId;
	private String tApiVersion;

	// Promotion Product
	public interface OnPromotionItemCheckedListener
    {
        public void onPromotionItemChecked();
    }
    /**
     * Called by restorePurchasedAsync, at most once per restore pass, when any owned purchase
     * matches mPromotionItems.
     */
    private OnPromotionItemCheckedListener onPromotionItemCheckListener = null;
    /**
     * Promotion product list
     */
    private ArrayList<String> mPromotionItems = new ArrayList<String>();

	/**
	 * The JVM initializes the holder class on the first getInstance call, so the instance is
	 * created lazily and only once without explicit locking.
	 */
	private static final class GalvanoIabHolder {
		public static GalvanoIabService instance = new GalvanoIabService();
	}

	public static GalvanoIabService getInstance() {
		return GalvanoIabHolder.instance;
	}

	/* Receive Galvano Callback from GalvanoEventReceiver */
	@Override
	public void receiveEvent(GalvanoEvent event, JSONObject response) {
		// Only logs. No billing state changes in response to platform events.
		Logger.d(TAG + "receiveEvent event = %s, response = %s", event.name(),
				response);
	}

    public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface OnQueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result,
				IabInventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result,
										  IabPurchase purchase);
	}

	public interface OnRestoreItemsFinishedListener {
		public void onRestoreItemsFinished(IabResult result,
				List<String> paymentKeyList);
	}

	public interface OnPromotionItemFinishedListener
    {
        public void onPromotionItemFinished(IabPurchase purchase);
    }

    /**
     * Set promotion item
     * @param promotionItems
     * @param onPromotionItemCheckListener Listener for callback.
     */
    public void setPromotionItems(ArrayList<String> promotionItems, final OnPromotionItemCheckedListener onPromotionItemCheckListener) {
        // The list is kept by reference, not copied. restorePurchasedAsync checks it for null or
        // empty before matching, and the one-argument getPromotionItem queries it as stored.
        mPromotionItems = promotionItems;
        this.onPromotionItemCheckListener = onPromotionItemCheckListener;
    }

    /**
     * Initialize Payment IAB Service and request the market info from the server
     * 
     * @param activity
	 *            Current Activity
	 * @param listener
	 *            Listener for callback.
	 */
	public void startService(final String userKey, final Activity activity,
			final OnIabSetupFinishedListener listener) {
		mActivity = activity;
		mUserKey = userKey;
		// ONESTORE first asks for RECEIVE_SMS. Setup continues only on USER_ALLOWED; any other
		// status ends setup with code 14. Other markets skip the permission step and go straight
		// to the reuse check.
		if (Galvano.getMarket() == Market.ONESTORE) {
			JoyplePermissionHelper.RequestPermission(activity,android.Manifest.permission.RECEIVE_SMS,new IPermissionCallback()
			{
				@Override
				public void callback(PermissionStatus result, RuntimePermissions[] permissions, JoyplePermissionException e) {
					if (result == PermissionStatus.USER_ALLOWED) {
						// While the billing service is initialized, it is reused and setup reports
						// success at once, without asking the server again.
						if (mBillingService != null && mBillingService.isIabServiceInitialized()) {
							listener.onIabSetupFinished(new IabResult(0, "", mActivity));
						}
						else {
							// When this success callback runs, the wrapper in
							// requestPaymentMarketInfo has already decrypted the market fields, so
							// initializeIabService can read gettAppId and getgPublicKey.
							requestPaymentMarketInfo(userKey, new GalvanoEventReceiver() {
								@Override
								public void onSuccessEvent(GalvanoEvent event,JSONObject response)
								{
									Logger.d(TAG+ ", requestPaymentMarketInfo, onSuccess = %s",response);
									// The market is read from Galvano.getMarket() again, not from
									// the server response.
									initializeIabService(Galvano.getMarket(), listener);
								}
								@Override
								public void onFailedEvent(GalvanoEvent event,int responseCode, String message) {
									listener.onIabSetupFinished(new IabResult(responseCode, message, mActivity));
								}
							});
						}
					} else {
							Logger.d(TAG+ ", ONE Store required SMS_PERMISSION. But user denied permission");
							listener.onIabSetupFinished(new IabResult(14,
									"BILLING_RESPONSE_RESULT_RECEIVE_SMS_PERMISSION_DENIED",activity));
					}
				}
			});
		}
		else {
			// Same reuse rule as the ONESTORE branch: an initialized vendor is reported as success
			// with code 0 and no server call.
			if (mBillingService != null && mBillingService.isIabServiceInitialized()) {
				listener.onIabSetupFinished(new IabResult(0, "", mActivity));
			}
			else {
				requestPaymentMarketInfo(userKey, new GalvanoEventReceiver() {
					@Override
					public void onSuccessEvent(GalvanoEvent event,JSONObject response)
					{
						Logger.d(TAG+ ", requestPaymentMarketInfo, onSuccess = %s",response);
						initializeIabService(Galvano.getMarket(), listener);
					}
					@Override
					public void onFailedEvent(GalvanoEvent event,int responseCode, String message) {
						listener.onIabSetupFinished(new IabResult(responseCode, message, mActivity));
					}
				});
			}
		}
	}

	/**
	 * Stop Payment IAB Service
	 */
	public void stopService() {
		// Calling this before setup does nothing. A later startService reuses the service only
		// while it still reports itself initialized; otherwise it sets up a new one.
		if (mBillingService != null)
			mBillingService.stopIabService(null);
	}

	/**
	 * Sync the merchant's inventory.
	 * 
	 * @param querySkuDetails
	 *            If true, SKU details (price, description, etc) will be queried
	 *            as well as purchase information.
	 * @param moreItemSkus
	 *            Additional PRODUCT IDs to query for product details.
	 * @param listener
	 *            The listener to notify when the refresh operation completes.
	 */
	public void queryInventoryItems(boolean querySkuDetails,
			ArrayList<String> moreItemSkus,
			OnQueryInventoryFinishedListener listener) {
		// Delegates to queryInventoryAsync. Before setup, the listener gets code 6 and a null
		// inventory at once.
		queryInventoryAsync(querySkuDetails, moreItemSkus, listener);
	}

	public void buyItem(String sku, int price, String skuType,
			OnIabPurchaseFinishedListener listener) {

		// The shorter overloads pass "" for toUserKey and developerPayload. An empty payload adds
		// nothing to extra_data.
		buyItem(sku, price, skuType, "", "", listener);
	}

	public void buyItem(String sku, int price, String skuType,
			String toUserKey, OnIabPurchaseFinishedListener listener) {
		buyItem(sku, price, skuType, toUserKey, "", listener);
	}
	
	public void buyItem(String sku, int price, String skuType,
			String toUserKey, String developerPayload, OnIabPurchaseFinishedListener listener) {
		// extraData starts as "" but is always replaced by the JSON text, so a non-MYCARD purchase
		// with no payload sends "{}".
		String extraData = "";
		JSONObject extraInfo = new JSONObject();
		JSONObject devPayload;
		try {
			// For MYCARD, skuType is sent as product_name. Example: sku "gem100", price 100,
			// skuType "inapp" gives
			// {"product_id":"gem100","product_price":100,"product_name":"inapp"}.
			if (Galvano.getMarket() == Market.MYCARD) {
				extraInfo.put("product_id", sku);
				extraInfo.put("product_price", price);
				extraInfo.put("product_name", skuType);
			}
			
			// developerPayload must be non-null and, when non-empty, valid JSON object text. For
			// example, "{\"lv\":3}" is nested as developer_payload:{"lv":3}.
			if (!developerPayload.isEmpty()) {
				devPayload = new JSONObject(developerPayload);
				extraInfo.put("developer_payload", devPayload);
			}
			
			extraData = extraInfo.toString();
		}
		catch (JSONException e) {
			extraData = extraInfo.toString();
		}

		requestPaymentIabToken(mUserKey, toUserKey, extraData,
				new GalvanoEventReceiver() {
					public void onSuccessEvent(GalvanoEvent event,
							JSONObject response) {
						Logger.d(TAG
								+ "requestPaymentIabToken onSuccessEvent = %s, response = %s",
								event.name(), response);
						// optString gives "" when the server omits payment_key, and the purchase
						// flow still starts with that empty value.
						String paymentKey = response
								.optString("payment_key");

					// PaymentKey has to be saved as DeveloperPayloadData
						StringBuilder sb = new StringBuilder(paymentKey);
						// TOKEN
						if (Galvano.getMarket() == Market.MYCARD) {
							// AUTHCODE
							sb.append(",");
							sb.append(response.optString("auth_code"));
						}

					// The buyer's listener is not called here; launchPurchaseFlow reports the
					// final outcome.
					launchPurchaseFlow(sku, price, skuType, sb.toString(), listener);
				}

				public void onFailedEvent(GalvanoEvent event, int statusCode,
						String message) {
					Logger.d(TAG
									+ "requestPaymentIabToken onFailedEvent = %s, response = %s",
							event.name(), message);
					// The network check only chooses the error code: 10 when there is no active or
					// connecting network, 4 otherwise.
					ConnectivityManager connManager = (ConnectivityManager) Galvano
							.getStaticContext().getSystemService(
									Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
					boolean isConnected = (activeNetwork != null && activeNetwork
							.isConnectedOrConnecting());
					// The listener is called only for PAYMENT_IAB_TOKEN_FAILED. Any other failure
					// event leaves the purchase without a callback.
					if (event == GalvanoEvent.PAYMENT_IAB_TOKEN_FAILED) {
						if (!isConnected)
							listener.onIabPurchaseFinished(new IabResult(
									10, "",
									mActivity), null);
						else
							listener.onIabPurchaseFinished(new IabResult(
									4, "",
									mActivity), null);
					}
				}
			});
	}

	public void restoreItems(final OnRestoreItemsFinishedListener listener) {
		requestPaymentFailRestore(mUserKey, new GalvanoEventReceiver() {
			@Override
			public void onSuccessEvent(GalvanoEvent event,
					final JSONObject response) {
				Logger.d(TAG
						+ "restoreItems onSuccessEvent = %s, response = %s",
						event.name(), response);

					// payment_key arrives as one string that getPaymentKeys cuts into individual
					// keys. A missing field becomes "", which yields an empty list.
					String keyStr = response.optString("payment_key");
					List<String> keyList = getPaymentKeys(keyStr);
					listener.onRestoreItemsFinished(new IabResult(
							0, "",
							mActivity), keyList);
			}

			@Override
			public void onFailedEvent(GalvanoEvent event, final int statusCode,
					String message) {
				Logger.d(TAG + "restoreItems onFailedEvent = %s, response = %s",
						event.name(), message);
				// On failure the key list passed on is null, not empty.
				listener.onRestoreItemsFinished(new IabResult(statusCode,
						message, mActivity), null);
			}
		});
	}

	public void getPromotionItem(String userKey,final OnPromotionItemFinishedListener listener)
	{
		// Uses the list stored by setPromotionItems.
		getPromotionItem(userKey, mPromotionItems, listener);
	}

    /**
     * Queries the given promotion products and saves the receipt of the first purchase found.
     * @param userKey
     * @param listener Listener for callback
     */
    public void getPromotionItem(final String userKey,final ArrayList<String> promotionItems ,final OnPromotionItemFinishedListener listener)
    {
        Logger.d(TAG + "Search List = " + promotionItems.toString());

        //Retrieve PromotionItems from the billing service
        mBillingService.queryInventoryAsync(true, promotionItems, new IIabCallback.OnQueryInventoryListener()
        {
            @Override
            public void success(IabInventory inv)
            {
                Logger.d(TAG + "success Query Inventory");

                List<IabPurchase> purchases = inv.getAllPurchases();

                // Only the first owned purchase is handled, even when several promotion products
                // are owned. No purchases, a null first entry or any later failure all end with a
                // null purchase.
                if(purchases.size() > 0)
                {
                    final IabPurchase purchase = purchases.get(0);//Retrieve the first promotion product.
                    if(purchase == null)
                    {
                        listener.onPromotionItemFinished(null);
                    }
                    else
                    {
                        // A fresh payment key is requested with an empty target user and empty
                        // extra data, since the promotion purchase did not go through buyItem.
                        requestPaymentIabToken(mUserKey, "", "", new GalvanoEventReceiver()
                        {
                            @Override
                            public void onSuccessEvent(GalvanoEvent event, JSONObject response)
                            {
                                Logger.d("[Promotion]requestPaymentIabToken onSuccessEvent = %s, response = %s", event.name(), response);
                                String paymentKey = response.optString("payment_key");
                                purchase.setPaymentKey(paymentKey);

                                // For example, payment key "PK1" with userKey "U7" gives "PK1.U7".
                                // The userKey argument is used here, while the server requests use
                                // mUserKey.
                                String customOrderId = paymentKey + "." +userKey;//PaymentKey + "." + userkey
                                purchase.setCustomOrderId(customOrderId);


                                // consume promotion item
                                requestSaveReceipt(mUserKey, purchase, new GalvanoEventReceiver()
                                {
                                    @Override
                                    public void onSuccessEvent(GalvanoEvent event, JSONObject response)
                                    {
                                        Logger.d("[Promotion]requestSaveReceipt onSuccessEvent = %s, response = %s", event.name(), response);
                                        listener.onPromotionItemFinished(purchase);
                                    }

                                    @Override
                                    public void onFailedEvent(GalvanoEvent event, int statusCode, String message)
                                    {
                                        Logger.d("[Promotion]requestSaveReceipt onFailedEvent = %s, response = %s", event.name(), message);
                                        listener.onPromotionItemFinished(null);
                                    }
                                });
                            }

                            @Override
                            public void onFailedEvent(GalvanoEvent event, int statusCode, String message)
                            {
                                Logger.d("[Promotion]Payment is invalid!!!");
                                listener.onPromotionItemFinished(null);
                            }
                        });
                    }
                }
                else
                {
                    listener.onPromotionItemFinished(null);
                }
            }

            @Override
            public void fail(IabResult result)
            {
                Logger.d("[Promotion]Query failed (Promotion Item)");
                listener.onPromotionItemFinished(null);
            }
        });
    }

	public void retryPurchaseItem(final IabPurchase purchase,
			final OnIabPurchaseFinishedListener listener) {
		// Sends the purchase's receipt to the server without launching a new purchase flow. The
		// purchase object is returned on both outcomes: with code 0 on success, otherwise with the
		// server status and message.
		requestSaveReceipt(mUserKey, purchase, new GalvanoEventReceiver() {
			@Override
			public void onSuccessEvent(GalvanoEvent event,
					final JSONObject response) {
				Logger.d(TAG
						+ "requestSaveReceipt onSuccessEvent = %s, response = %s",
						event.name(), response);
				listener.onIabPurchaseFinished(new IabResult(
						0, "", mActivity),
						purchase);
			}

			@Override
			public void onFailedEvent(GalvanoEvent event, final int statusCode,
					String message) {
				Logger.d(TAG + "requestSaveReceipt onFailedEvent = %s, response = %s",
						event.name(), message);
				listener.onIabPurchaseFinished(new IabResult(statusCode, message,
							mActivity), purchase);
			}
		});
	}

	public void consumePurchaseItem(IabPurchase purchase) {
		// Wraps the single purchase into a one-element list for the list overload.
		ArrayList<IabPurchase> purchases = new ArrayList<IabPurchase>();
		purchases.add(purchase);
        consumePurchaseItem(purchases);
	}

    public void consumePurchaseItem(ArrayList<IabPurchase> purchaseList)
    {
        // Requires the vendor from startService. The per-purchase consume results are received but
        // not reported to any caller.
        mBillingService.consume(purchaseList, new IIabCallback.OnConsumeListener()
        {
            @Override
            public void OnConsumeFinishedListener(List<IabPurchase> purchases, List<IabResult> results)
            {

            }
        });
    }

	public void callThirdpartyAPI() {

	}

	/**
	 * The list is created on the first save. Duplicates are not checked, so saving the same
	 * purchase twice stores it twice.
	 */
	public void savePurchaseList(IabPurchase purchase) {
		if (billPurchases == null)
			billPurchases = new ArrayList<IabPurchase>();

		billPurchases.add(purchase);
	}

	public ArrayList<IabPurchase> getPurchaseList() {
		// Returns the live list, not a copy, or null if nothing was ever saved. clearPurchaseList
		// empties it but keeps the object.
		if (billPurchases != null)
			return billPurchases;
		else
			return null;
	}

	public void clearPurchaseList() {
		if (billPurchases != null && billPurchases.size() > 0)
			billPurchases.clear();
	}

	public String getWebClientURL() {
		// Null until market info has been loaded for MYCARD.
		return myCardRequestURL;
	}

	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Returns false while no vendor exists; otherwise the vendor decides whether the request
		// code is its own.
		if (mBillingService == null)
			return false;

		return mBillingService
				.handleActivityResult(requestCode, resultCode, data);
	}

	// REQUIRED server connections.
	private void requestPaymentMarketInfo(String userKey,final GalvanoEventReceiver receiver) {
		// Also overwrites mUserKey, so later token and receipt requests use this key.
		mUserKey = userKey;

		// The wrapper parses market_info into fields before forwarding, so the caller's success
		// callback always sees the decrypted values.
		final GalvanoEventReceiver wrappedCallback = new GalvanoEventReceiver() {
			@Override
			public void onSuccessEvent(final GalvanoEvent event,final JSONObject response) {
				Logger.d("[GalvanoIabService] receiveEvent: event: " + event + " data: " + response);

                final JSONObject marketInfo = response.optJSONObject("market_info");

                final Market market = Galvano.getMarket();

                // A reply without market_info leaves the market fields as they were and is still
                // reported as success.
                if (marketInfo != null) {
					
					// The client secret is the decryption key for every market's values.
					final String key = Galvano.getClientSecret();
                    if (market == Market.GOOGLE || market == Market.GOOGLE_BETA) {
                        gPublicKey = marketInfo.optString("public_key");
                        try {
                        	// Backup gPublicKey(Encrypted)
                        	Security.strPurchaseXOR = gPublicKey;
                        	Logger.d("[GalvanoIabService] gPublicKey(XOR) : " + gPublicKey);
                            gPublicKey = CryptUtil.deCrypt(gPublicKey, key);
                        	Logger.d("[GalvanoIabService] gPublicKey : " + gPublicKey);
						}
                        catch (Exception e) {
                        	Logger.d(TAG + "exception: "+e);
						}
                        									
					} else if (market == Market.ONESTORE) {
						
						tAppId = marketInfo.optString("appid");
                        tApiVersion = marketInfo.optString("api_version");
                        Logger.d("[GalvanoIabService] receiveEvent: XORtAppId: "
                                + tAppId
                                + " XORtAppVersion: "
                                + tApiVersion
                        );

                        // If decrypting tAppId throws, tApiVersion is not decrypted either and
                        // both keep their encrypted text.
                        try {
                            tAppId = CryptUtil.deCrypt(tAppId, key);
                            tApiVersion = CryptUtil.deCrypt(tApiVersion, key);
						} catch (Exception e) {
                           Logger.d(TAG + "exception: "+e);
						}

						Logger.d("[GalvanoIabService] receiveEvent: decryptTAppId: "
										+ tAppId + " decryptAppVersion:"
										+ tApiVersion);

					} else if (market == Market.MYCARD) {
						myCardFacID = marketInfo.optString("factoryId");
                        myCardServiceID = marketInfo.optString("factoryServiceId");
                        // Same failure rule as above: an exception on the first value leaves both
                        // MyCard ids in encrypted form.
                        try {
                            myCardFacID = CryptUtil.deCrypt(myCardFacID, key);
                            myCardServiceID = CryptUtil.deCrypt(myCardServiceID, key);
						}
                        catch (Exception e) {
                            Logger.d(TAG + "exception: "+e);
                        }
						myCardRequestURL = marketInfo.optString("weburl");
					}
				}

				receiver.onSuccessEvent(event, response);
			}

			@Override
			public void onFailedEvent(GalvanoEvent event, int statusCode,
					String message) {
				Logger.d(TAG + "requestPaymentMarketInfo onFailedEvent = %s, response = %s", event.name(), message);
				receiver.onFailedEvent(event, statusCode, message);
			}
		};

		// The handler routes MARKET_INFO_IAB to onSuccessEvent and MARKET_INFO_IAB_FAILED to
		// onFailedEvent of the wrapper.
		final GalvanoResponseHandler handler = new GalvanoResponseHandler(
				new GalvanoEvent[] { GalvanoEvent.MARKET_INFO_IAB,
						GalvanoEvent.MARKET_INFO_IAB_FAILED }, wrappedCallback);

		// Market info is requested with only the client secret and market code; the user key is
		// not sent.
		final AbstractRequest.Builder builder = new AbstractRequest.Builder(GalvanoIabAPI.GALVANO_BILL_MARKETINFO_API)
				.method(HttpMethod.POST)
				.addParameters(CLIENT_SECRET_PARAMETER_KEY,Galvano.getClientSecret())
				.addParameters("market_code", Galvano.getMarketCode());

		final RequestRunner<JSONObject> runner = new JSONRequestRunner(builder);
		runner.call(handler);
	}

	public void requestPaymentIabToken(String userKey, String toUserkey, String extraInfo,final GalvanoEventReceiver receiver) {

		// The wrapper only logs and forwards; it changes no state.
		final GalvanoEventReceiver wrappedCallback = new GalvanoEventReceiver() {
			@Override
			public void onSuccessEvent(final GalvanoEvent event,
					final JSONObject response) {
				Logger.d(TAG
						+ "requestPaymentIabToken onSuccessEvent = %s, response = %s",
						event.name(), response);

				receiver.onSuccessEvent(event, response);
			}

			@Override
			public void onFailedEvent(GalvanoEvent event, int statusCode,
					String message) {
				Logger.d(TAG
						+ "requestPaymentIabToken onFailedEvent = %s, response = %s",
						event.name(), message);
				receiver.onFailedEvent(event, statusCode, message);
			}
		};

		final GalvanoResponseHandler handler = new GalvanoResponseHandler(new GalvanoEvent[] { 
				GalvanoEvent.PAYMENT_IAB_TOKEN,
				GalvanoEvent.PAYMENT_IAB_TOKEN_FAILED }, wrappedCallback);

		// to_userkey and extra_data are sent as given, including "" from the shorter buyItem
		// overloads. The ip value comes from DeviceUtilsManager.
		final AbstractRequest.Builder builder = new AbstractRequest.Builder(GalvanoIabAPI.GALVANO_BILL_TOKEN_API)
				.method(HttpMethod.POST)
				.addParameters(CLIENT_SECRET_PARAMETER_KEY,Galvano.getClientSecret())
				.addParameters(USERKEY_PARAMETER_KEY, userKey)
				.addParameters("market_code", Galvano.getMarketCode())
				.addParameters("to_userkey", toUserkey)
				.addParameters("extra_data", extraInfo)
				.addParameters("ip",
						DeviceUtilsManager.getInstance().getLocalIpAddress());

		final RequestRunner<JSONObject> runner = new JSONRequestRunner(builder);
		runner.call(handler);
	}

	public void requestSaveReceipt(String userKey, IabPurchase iabPurchase,
			final GalvanoEventReceiver receiver) {

		// Pure pass-through: no logging or state change beyond the caller's receiver.
		final GalvanoEventReceiver wrappedCallback = new GalvanoEventReceiver() {
			@Override
			public void onSuccessEvent(final GalvanoEvent event,
					final JSONObject response) {

				receiver.onSuccessEvent(event, response);
			}

			@Override
			public void onFailedEvent(GalvanoEvent event, int statusCode,
					String message) {

				receiver.onFailedEvent(event, statusCode, message);
			}
		};

		final GalvanoResponseHandler handler = new GalvanoResponseHandler(
				new GalvanoEvent[] { GalvanoEvent.SAVE_RECEIPT_IAB,
						GalvanoEvent.SAVE_RECEIPT_IAB_FAILED }, wrappedCallback);

		// The purchase's token is sent as receipt and getReceipt as transaction. The payment key
		// must already be set on the purchase.
		final AbstractRequest.Builder builder = new AbstractRequest.Builder(GalvanoIabAPI.GALVANO_BILL_RECEIPT_API)
				.method(HttpMethod.POST)
				.addParameters(CLIENT_SECRET_PARAMETER_KEY,Galvano.getClientSecret())
				.addParameters(USERKEY_PARAMETER_KEY, userKey)
				.addParameters("market_code", Galvano.getMarketCode())
				.addParameters("payment_key", iabPurchase.getPaymentKey())
				.addParameters("product_id", iabPurchase.getSku())
				.addParameters("order_id", iabPurchase.getOrderId())
				.addParameters("receipt", iabPurchase.getToken())
				.addParameters("ip",DeviceUtilsManager.getInstance().getLocalIpAddress())
				.addParameters("transaction", iabPurchase.getReceipt()) 
				.addParameters("is_subscription", iabPurchase.isSubscription());

		final RequestRunner<JSONObject> runner = new JSONRequestRunner(builder);
		runner.call(handler);
	}

	void requestPaySubscriptionCheck(String transactionId,final GalvanoEventReceiver receiver) {

		// Uses mUserKey rather than a parameter, so it relies on startService having run. The
		// receiver is given straight to the handler.
		final AbstractRequest.Builder builder = new AbstractRequest.Builder(GalvanoIabAPI.GALVANO_BILL_SUBSCRIPTION_CHECK_API)
				.method(HttpMethod.POST)
				.addParameters(CLIENT_SECRET_PARAMETER_KEY,Galvano.getClientSecret())
				.addParameters(USERKEY_PARAMETER_KEY, mUserKey)
				.addParameters("market_code", Galvano.getMarketCode())
				.addParameters("transaction_id", transactionId);

		final RequestRunner<JSONObject> runner = new JSONRequestRunner(builder);
		runner.call(new GalvanoResponseHandler(new GalvanoEvent[] { 
				GalvanoEvent.SUBSCRIPTION_CHECK_IAB,
				GalvanoEvent.SUBSCRIPTION_CHECK_IAB_FAILED }, receiver));
	}

	public void requestPaymentFailRestore(String userKey,
			final GalvanoEventReceiver receiver) {

		// The reply's payment_key string is what restoreItems passes to getPaymentKeys.
		final AbstractRequest.Builder builder = new AbstractRequest.Builder(GalvanoIabAPI.GALVANO_BILL_RESTORE_API)
				.method(HttpMethod.POST)
				.addParameters(CLIENT_SECRET_PARAMETER_KEY,Galvano.getClientSecret())
				.addParameters(USERKEY_PARAMETER_KEY, userKey)
				.addParameters("market_code", Galvano.getMarketCode());
		
		final RequestRunner<JSONObject> runner = new JSONRequestRunner(builder);
		runner.call(new GalvanoResponseHandler(new GalvanoEvent[] { 
				GalvanoEvent.PAYMENT_FAIL_RESTORE_IAB,
				GalvanoEvent.PAYMENT_FAIL_RESTORE_IAB_FAILED }, receiver));
	}

	/**
	 * Inner class holding one stored payment-key / order-id pair, as read back by getLocalPayInfo.
	 */
	public class LocalPayInfo {
		private String paymentKey;
		private String orderId;

		public LocalPayInfo(String payKey, String orderId) {
			this.paymentKey = payKey;
			this.orderId = orderId;
		}

		public String getPaymentKey() {
			return paymentKey;
		}

		public String getOrderId() {
			return orderId;
		}
	}

	/**
	 * Private Methods
	 */

	private List<String> getPaymentKeys(String keyStr) {

		// The length check comes first because "".split(",") returns one empty piece, which the
		// substring below could not cut.
		String[] paymentKeyArr = keyStr.length() > 2 ? keyStr.split(",") : new String[0]; // delimiter
		// Keys keep the order they had in the server string.
		List<String> keyList = new LinkedList<String>();

		int paymentKeyArrLength = paymentKeyArr.length;
		String keyOrigin;
		for (int i = 0; i < paymentKeyArrLength; i++) {
			if (i == 0) {
				// The first key is cut at characters 2 to 21 and every later key at characters 1
				// to 20, so each comma-separated piece must be long enough for its slice. For
				// example, with a raw value of 22 or more characters, the first key is 20
				// characters starting at index 2. A shorter piece throws
				// StringIndexOutOfBoundsException. A value without keys ("[]" or "") gives no piece.
				keyOrigin = paymentKeyArr[i].substring(2, 22);
			}
			else {
				keyOrigin = paymentKeyArr[i].substring(1, 21);
			}
            keyList.add(keyOrigin);
        }

        return keyList;
    }

	/**
	 * Package-private accessors for the decrypted market values, read by initializeIabService when
	 * it builds the vendor.
	 */
	String getgPublicKey() {
		return gPublicKey;
	}

	String gettAppId() {
		return tAppId;
	}

	String gettApiVersion() {
		return tApiVersion;
	}

	void initializeIabService(Market marketCode, final OnIabSetupFinishedListener listener) {
		// A new vendor instance replaces the static one for ONESTORE, GOOGLE, GOOGLE_BETA and
		// MYCARD. Other markets leave mBillingService as it was.
		if (marketCode == Market.ONESTORE) {
			mBillingService = new OneStoreIabService(mActivity, gettAppId());

		}
		else if (marketCode == Market.GOOGLE || marketCode == Market.GOOGLE_BETA) {
			mBillingService = new GoogleIabService(mActivity, getgPublicKey());
		}
		else if (marketCode == Market.MYCARD) {
			mBillingService = new MyCardIabService(mActivity);
		}

        // Code 9 is reported only when no vendor exists after the market branch.
        if (mBillingService == null) {
			listener.onIabSetupFinished(new IabResult(
					9,
					"Not Supported Market. Please, Check your market code",
					mActivity));
        }
        else {
			// On success the caller is told first and only then does the restore pass start, so
			// the restore runs after setup is already reported.
			mBillingService.startIabService(new IIabCallback.OnInitListener() {
				@Override
				public void success(IabResult result) {
					Logger.d(TAG + "billingService startIabService Start!!!");
					listener.onIabSetupFinished(result);

					// Restore purchased items
					if (Galvano.getMarketConsumable()) {
						restorePurchasedAsync();
					}
				}

				@Override
				public void fail(IabResult result) {
					Logger.d(TAG + "billingService startIabService fail!!!");
					listener.onIabSetupFinished(result);
				}
			});
		}
	}

	/**
	 * 1. Query Purchases
	 * 2. Check Consume Status of inventory product
	 * 3. Save Receipts to game server
	 * 4. Restore Purchase Item in case the consumption process is disrupted.
	 * 5. Promotion Product Item check
	 */
	void restorePurchasedAsync() {
		// No extra skus are queried, so only the vendor's own purchase list is examined.
		queryInventoryItems(true, null, new OnQueryInventoryFinishedListener() {

			@Override
			public void onQueryInventoryFinished(IabResult result,
					IabInventory inventory) {
				// Check for promotion item
				boolean isQueryPromotion = false;
				if(mPromotionItems != null && !mPromotionItems.isEmpty())
				{
					isQueryPromotion = true;
				}

				boolean hasPromotionItem = false;

				// A failed query gives a null inventory, which skips the loop and also the
				// promotion callback.
				if ((inventory != null) && (inventory.getAllPurchases() != null)) {
					for (IabPurchase item : inventory.getAllPurchases()) {
						String sku = item.getSku();
						boolean hasHandledPromotion = false;
						// A purchase is treated as a promotion only when its order id is empty (a
						// redeemed promotion has none) and its sku is in mPromotionItems. Such items
						// skip receipt saving here and are only reported through
						// onPromotionItemCheckListener.
						if (isQueryPromotion && item.getOrderId().isEmpty()) {
							for (String pSku : mPromotionItems) {
								Logger.d("[Promotion]sku =" + sku + " promotion = " + pSku);
								if (sku.equals(pSku)) {
									hasHandledPromotion = true;
									hasPromotionItem = true;
									Logger.d("[Promotion]hasPromotionItem!!!");
									break;
								}
							}
						}

						if (!hasHandledPromotion) {
							/*
							 * Save receipt case - inApp : save receipt - subs
							 * : check local - local null : save receipt - local
							 * exist : check order id - (equal : n/a, others :
							 * save local info and check subscription)
							 */

							boolean useSaveReceipt;
							if (item.getItemType().equals(
									"inapp")) {
								useSaveReceipt = true;
							}
							else {
								// Only non-"inapp" items reach this lookup, keyed by the payment
								// key stored on the purchase.
								LocalPayInfo localPayInfo = getLocalPayInfo(item.getPaymentKey());
								if (localPayInfo == null) {
									useSaveReceipt = true;
								}
								else {
									useSaveReceipt = false;
									// For example, stored {PK1, O1} and an owned item {PK1, O2}:
									// the record becomes {PK1, O2} and a subscription check is
									// sent with the item's token. Equal order ids do nothing.
									if (!localPayInfo.getOrderId().equals(item.getOrderId())) {
										saveLocalPayInfo(item.getPaymentKey(),
														 item.getOrderId());
										// Both callbacks are empty, so the check's outcome is
										// neither stored nor reported.
										requestPaySubscriptionCheck(item.getToken(),
												new GalvanoEventReceiver() {
													@Override
													public void onSuccessEvent(
															GalvanoEvent event,
															JSONObject response) {
													}

													@Override
													public void onFailedEvent(
															GalvanoEvent event,
															int statusCode,
															String message) {
													}
												});
									}
								}
							}

							if (useSaveReceipt) {
								retryPurchaseItem(item,
										new OnIabPurchaseFinishedListener() {

											@Override
											public void onIabPurchaseFinished(
													IabResult result,
													final IabPurchase purchaseInfo) {
												// For "inapp" items the purchase is consumed
												// whatever the result code.
												if (purchaseInfo.getItemType()
														.equals("inapp")) {
													// The consume call is posted to the activity's UI
													// thread rather than run on the thread that
													// delivered the server reply.
													mActivity
															.runOnUiThread(new Runnable() {

																@Override
																public void run() {
																	ArrayList<IabPurchase> purchaseList = new ArrayList<IabPurchase>();
																	purchaseList.add(purchaseInfo);
																	consumePurchaseItem(purchaseList);
																}
															});
												}
												else {
													// For other item types, code 0 stores the pair, and
													// -419 stores it and also sends a subscription
													// check. Any other code stores nothing, so the next
													// restore pass finds no local record and saves the
													// receipt again.
													if (result
															.getResponse() == 0) {
														saveLocalPayInfo(
																purchaseInfo.getPaymentKey(),
																purchaseInfo.getOrderId());
													}
													else if (result
															.getResponse() == -419) {
														saveLocalPayInfo(
																purchaseInfo.getPaymentKey(),
																purchaseInfo.getOrderId());
														requestPaySubscriptionCheck(
																purchaseInfo
																		.getToken(),
																new GalvanoEventReceiver() {
																	@Override
																	public void onSuccessEvent(
																			GalvanoEvent event,
																			JSONObject response) {
																	}

																	@Override
																	public void onFailedEvent(
																			GalvanoEvent event,
																			int statusCode,
																			String message) {
																	}
																});
													}
												}
											}
										});
							}
						}
					}
				}

				// Fires once after the whole loop, however many promotion items matched.
				if(hasPromotionItem && onPromotionItemCheckListener != null)
				{
					onPromotionItemCheckListener.onPromotionItemChecked();
				}
			}
		});
	}

    void saveLocalPayInfo(String paymentKey, String orderId) {
		// A null or empty payment key writes nothing.
		if (paymentKey != null && paymentKey.length() > 0) {
			SharedPreferences pref = Galvano.getCommonPreferences(mActivity);
			String strJsonPayInfo = pref.getString(LOCAL_SAVE_PAYINFO_KEY, "");
			JSONArray jsonPayInfo = null;
			JSONObject objInfo;
			try {
				if (strJsonPayInfo.length() == 0) {
					jsonPayInfo = new JSONArray();
				}
				else {
					jsonPayInfo = new JSONArray(strJsonPayInfo);
					// The scan runs from the newest entry backwards. The same key with the same
					// order id returns without writing. The same key with another order id removes
					// that entry, so one record per key remains. For example, [{PK1,O1}] saved as
					// (PK1,O2) becomes [{PK1,O2}].
					for (int i = jsonPayInfo.length() - 1; i >= 0; i--) {
						objInfo = jsonPayInfo.optJSONObject(i);
						if (objInfo != null) {
							String localPaymentKey = objInfo.getString("payment_key");
							String localOrderId = objInfo.getString("order_id");
							if (localPaymentKey.equals(paymentKey)) {
								if (!localOrderId.equals(orderId)) {
									jsonPayInfo.remove(i);
									break;
								}
								else {
									return;
								}
							}
						}
					}
				}
		
				// The new pair is appended at the end, which the backward scans treat as newest.
				objInfo = new JSONObject();
				objInfo.put("payment_key", paymentKey);
				objInfo.put("order_id", orderId);
				jsonPayInfo.put(objInfo);
			}
			catch (JSONException e) {
			}
			
			final SharedPreferences.Editor editor = pref.edit();
			editor.putString(LOCAL_SAVE_PAYINFO_KEY,jsonPayInfo.toString());
			// commit writes synchronously before returning, so a following getLocalPayInfo sees
			// the new record.
			editor.commit();
		}
	}

	LocalPayInfo getLocalPayInfo(String paymentKey) {
		LocalPayInfo payInfo = null;
		// Returns null for a null or empty key, no stored data, no matching entry or unparsable
		// JSON.
		if (paymentKey != null && paymentKey.length() > 0) {
			SharedPreferences pref = Galvano.getCommonPreferences(mActivity);
			String strJsonPayInfo = pref.getString(LOCAL_SAVE_PAYINFO_KEY, "");
			if (strJsonPayInfo.length() != 0) {
				Logger.d(TAG + "localPayInfo : " + strJsonPayInfo);
				try {
					JSONArray jsonPayInfo = new JSONArray(strJsonPayInfo);
					// Scanning from the end returns the newest record for the key when more than
					// one exists.
					for (int i = jsonPayInfo.length() - 1; i >= 0; i--) {
						JSONObject objInfo = jsonPayInfo.optJSONObject(i);
						if (objInfo != null) {
							String localPaymentKey = objInfo.getString("payment_key");
							if (localPaymentKey.equals(paymentKey)) {
								String localOrderId = objInfo.getString("order_id");
								payInfo = new LocalPayInfo(localPaymentKey,localOrderId);
								break;
							}
						}
					}
				}
				catch (JSONException e) {
				}
			}
		}
		
		return payInfo;
	}

	void queryInventoryAsync(boolean querySkuDetails,ArrayList<String> moreItemSkus, final OnQueryInventoryFinishedListener listener) {
		// Without a vendor, the listener gets code 6 and a null inventory at once, with no query.
		if (mBillingService == null) {
            String errMsg = "Cannot stop Google Service during async process. Will be stopped when async operation is finished.";
            IabResult iabResult = new IabResult(6, errMsg, mActivity);

            listener.onQueryInventoryFinished(iabResult, null);
        }
        else {
            mBillingService.queryInventoryAsync(querySkuDetails ,moreItemSkus ,new IIabCallback.OnQueryInventoryListener() {
                @Override
				public void success(IabInventory inventory) {
					Logger.d(TAG + "success Query Inventory");
					// A vendor success is reported as code 0 with message "success". Vendor
					// failures are passed on unchanged.
					IabResult iabResult = new IabResult(0, "success", mActivity);
					listener.onQueryInventoryFinished(iabResult, inventory);
				}

				@Override
				public void fail(IabResult result) {
					Logger.d(TAG + "failed Query Inventory");
					listener.onQueryInventoryFinished(result, null);
				}
			});
		}
	}

	void launchPurchaseFlow(String sku, int price, String skuType, final String extraData,final OnIabPurchaseFinishedListener listener) {

		// Needs the vendor from startService. extraData, the payment key (or "key,authCode" for
		// MYCARD), is handed to the vendor as the last argument.
		mBillingService.launchPurchaseFlow(mActivity, sku, price, skuType, new IIabCallback.OnPurchaseListener() {

			@Override
			public void success(IabPurchase purchaseInfo) {
				final String devPayload = purchaseInfo.getDeveloperPayload();
				final String orderId = purchaseInfo.getOrderId();

                Logger.d(TAG + "For Promo code payload:" + devPayload + " , orderId:" + orderId);

                //In case payload and orderId are empty, extra info is saved to store promotion product information.
                // The case that the orderid is handled nil, is in promotion product.
                if(ObjectUtils.isEmpty(devPayload) && ObjectUtils.isEmpty(orderId))
                {
                    Logger.d(TAG + "For Promo code");
                    purchaseInfo.setPaymentKey(extraData);

                    final String customOrderId = extraData + "." + mUserKey;
                    purchaseInfo.setCustomOrderId(customOrderId);
                }

				requestSaveReceipt(mUserKey, purchaseInfo,
						new GalvanoEventReceiver() {
							@Override
							public void onSuccessEvent(GalvanoEvent event, JSONObject response) {
								Logger.d(TAG + "requestSaveReceipt onSuccessEvent = %s, response = %s", event.name(),response);
								// The buyer hears of success before consumption or the local save
								// happens.
								listener.onIabPurchaseFinished(new IabResult( 0, "", mActivity), purchaseInfo);

								if (purchaseInfo.getItemType().equals("inapp")) {
									mActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ArrayList<IabPurchase> purchaseList = new ArrayList<IabPurchase>();
											purchaseList.add(purchaseInfo);
											consumePurchaseItem(purchaseList);
										}
									});
								} else {
									// Non-"inapp" purchases are recorded locally so that
									// restorePurchasedAsync can compare their order ids later.
									saveLocalPayInfo(purchaseInfo.getPaymentKey(), purchaseInfo.getOrderId());
								}
							}
							@Override
							public void onFailedEvent(GalvanoEvent event, int statusCode, String message) {
								Logger.d(TAG + "requestSaveReceipt onFailedEvent = %s, response = %s",event.name(), message);
								// A failed receipt save still returns the purchase object, so the
								// caller can pass it to retryPurchaseItem.
								listener.onIabPurchaseFinished(new IabResult(statusCode, message,mActivity),purchaseInfo);
							}
						});
				// Logged right after the receipt request is queued, before its reply arrives.
				Logger.d(TAG + "launchPurchaseFlow!!!");
			}

			@Override
			public void fail(IabResult result) {
				listener.onIabPurchaseFinished(result, null);
			}

			@Override
			public void cancelled(IabPurchase purchaseInfo) {
				Logger.d(TAG + "Cancelled!!!");
				// A cancelled flow is reported as code 1, and an already-owned item as code 7,
				// each with the vendor's purchase object.
				listener.onIabPurchaseFinished(new IabResult(1, "", mActivity),
								purchaseInfo);
			}

			@Override
			public void alreadyOwned(IabPurchase purchaseInfo) {
				listener.onIabPurchaseFinished(new IabResult(
						7, "",
						mActivity), purchaseInfo);
			}
		}, extraData);
	}

	/* GAME INTERFACE TEST */
	public void requestGameItemProvide(String userKey, final String paymentKey, final GalvanoEventReceiver receiver)
	{
		// Test endpoints are built from GalvanoConfig.getBillingTestServer rather than
		// GalvanoIabAPI constants.
		final String url = GalvanoConfig.getBillingTestServer() + "/item/provide";

		final AbstractRequest.Builder builder = new AbstractRequest.Builder(url)
				.method(HttpMethod.POST)
				.addParameters(CLIENT_SECRET_PARAMETER_KEY,Galvano.getClientSecret())
				.addParameters(USERKEY_PARAMETER_KEY, userKey)
                .addParameters("payment_key", paymentKey);

		final RequestRunner<JSONObject> runner = new JSONRequestRunner(builder);
		runner.call(new GalvanoResponseHandler(new GalvanoEvent[] {
				GalvanoEvent.GAME_ITEM_PROVIDE_TEST_IAB,
				GalvanoEvent.GAME_ITEM_PROVIDE_TEST_IAB_FAILED }, receiver));
	}

	public void requestGameItemInfo(String userKey, final GalvanoEventReceiver receiver)
	{
		final String url = GalvanoConfig.getBillingTestServer() + "/item/info";

		// No method is set, so this request uses whatever AbstractRequest.Builder defaults to,
		// while the other requests use POST.
		final AbstractRequest.Builder builder = new AbstractRequest.Builder(url)
				.addParameters(CLIENT_SECRET_PARAMETER_KEY,Galvano.getClientSecret())
				.addParameters(USERKEY_PARAMETER_KEY, userKey);

		final RequestRunner<JSONObject> runner = new JSONRequestRunner(builder);
		runner.call(new GalvanoResponseHandler(new GalvanoEvent[] {
				GalvanoEvent.GAME_ITEM_INFO_TEST_IAB,
				GalvanoEvent.GAME_ITEM_INFO_TEST_IAB_FAILED }, receiver));
	}
}
