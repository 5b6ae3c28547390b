/*
 * Connects a billing interface to the ONE store in-app payment plugin. Every public operation
 * first calls startIabService, which creates the shared static plugin on the UI thread and then
 * runs the operation's own callback. Purchases go through onestoreSendPayment. Inventory queries
 * and consumption go through onestoreSendCommand, which builds a JSON command and turns the
 * plugin's asynchronous reply into IabResult codes. Command outcomes are reported to the static
 * inventory listener, and intermediate results are passed between calls through instance fields
 * such as mProductIds, iabInventory and consumePurchase.
 */
package com.galvano.platform.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvano.android.utils.Logger;
import com.galvano.platform.JR;
import com.galvano.platform.billing.tstoreutil.helper.CommandBuilder;
import com.galvano.platform.billing.tstoreutil.helper.ConverterFactory;
import com.galvano.platform.billing.tstoreutil.helper.ParamsBuilder;
import com.galvano.platform.billing.tstoreutil.pdu.Command;
import com.galvano.platform.billing.tstoreutil.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skplanet.dodo.helper.PaymentParams;

import java.util.ArrayList;
import java.util.List;

class OneStoreIabService implements IIabService {
	
	/**
	 * Result code that parsed responses carry on success; it is compared by string equality, so
	 * only exactly these four characters count as success.
	 */
	private final String RESPONSE_SUCCESS_CODE = "0000";
	
	/**
	 * Static, so one plugin is shared by every instance; iabPluginExit clears it, and the next
	 * startIabService on an uninitialized instance creates a new one.
	 */
	private static IapPlugin mIapPlugin;
	
	/**
	 * Filled only by a successful request_product_info reply, and then reused by later command
	 * replies that reach the success path.
	 */
	private IabInventory iabInventory;
	
	private IabPurchase paymentPurchase;
	/**
	 * Set from the first product of a successful change_product_properties reply; consume hands it
	 * to its listener.
	 */
	private IabPurchase consumePurchase;
	
	private int sendPaymentResCode;
	/**
	 * Written by both payment and command callbacks; it holds the last code and is mostly logged.
	 */
	private int sendCommandResCode;
	
	private String sendPaymentResMsg;
	private String sendCommandResMsg;
	
	private boolean mInitialized;
	
	/**
	 * onestoreSendCommand reports every outcome here, but only queryInventoryAsync assigns it, so
	 * command results from consume go to the listener of the most recent inventory query.
	 */
	private static IIabCallback.OnQueryInventoryListener mQueryInventoryListener;
	
	private static final String TAG = "[OneStoreIabService]";
	private final Activity mActivity;
	private final String mAppId;
	
	private String mRequestId;
	/**
	 * Sku list that makeCommandRequestParams sends with every command except request_product_info;
	 * callers must fill it before sending the command.
	 */
	private String[] mProductIds;
	private CommandBuilder mBuilder = new CommandBuilder();
	
	
	/**
	 * The onResponse branches compare methodParam against these strings, while
	 * makeCommandRequestParams matches it against Command method names, so both must stay equal
	 * for a request to be built and its reply handled.
	 */
	private final String COMMAND_METHOD_REQUEST_PRODUCT_INFO = "request_product_info";
	private final String COMMAND_METHOD_REQUEST_PURCHASE_HISTORY = "request_purchase_history";
	private final String COMMAND_METHOD_CHANGE_PRODUCT_PROPERTIES = "change_product_properties";
	private final String COMMAND_METHOD_CHECK_PURCHASABILITY = "check_purchasability";
	
	private final String COMMAND_ACTION_CANCEL_SUBSCRIPTION = "cancel_subscription";
	private final String COMMAND_ACTION_SUBTRACT_POINTS = "subtract_points";
	
	public OneStoreIabService(Activity activity, String appId) {
		mActivity = activity;
		mAppId = appId;
	}
	
	private String getIabPluginMode(){
		// Reads a boolean resource through JR: true selects the plugin's "release" mode, and false
		// selects "development".
		boolean isRealMode = mActivity.getResources().getBoolean(JR.bool("use_onestore_release_server"));

		return isRealMode ? "release" : "development";
	}
	
	@Override
	public boolean isIabServiceInitialized() {
	Logger.d(TAG + " isIabServiceInitialized : " + (mIapPlugin != null));
	// Checks the static plugin reference rather than mInitialized; stopIabService exits the plugin
	// without clearing the reference.
	return (mIapPlugin != null);
	}


	@Override
	public void startIabService(final IIabCallback.OnInitListener initListener) {
		Logger.d(TAG + " : startIabService : mInitialized : " + mInitialized);
		// mInitialized is an instance field while mIapPlugin is static, so a second instance may
		// recreate the plugin even though one already exists.
		if (mInitialized) {
			// Once initialized, success is delivered synchronously on the caller's thread;
			// otherwise the listener runs later on the UI thread.
			initListener.success(new IabResult(0, "", mActivity));
			return;
		}

		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// The plugin is created on the UI thread, so the success and fail callbacks below
				// also run there, after startIabService has already returned. Fail uses code 6,
				// and success uses code 0 with an empty message.
				mIapPlugin = IapPlugin.getPlugin(mActivity, getIabPluginMode());
				Logger.d(TAG + " : startIabService : mIapPlugin : "+ mIapPlugin);
				if (mIapPlugin == null) {
					initListener.fail(new IabResult(6, "BILLING_RESPONSE_RESULT_ERROR", mActivity));
					mInitialized = false;
				}else{
					initListener.success(new IabResult(0, "", mActivity));
					mInitialized = true;
				}
			}
		});
	
	}

	@Override
	public void stopIabService(IIabCallback.OnInitListener onInitListener) {
		Logger.d(TAG + " : stopIabService : mInitialized : " + mInitialized);
		// Unlike iabPluginExit, this leaves mIapPlugin set and only resets this instance's flag.
		if (mIapPlugin != null)
			mIapPlugin.exit();
		mInitialized = false;
	}

	@Override
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final IIabCallback.OnQueryInventoryListener queryInventoryListener) {
		startIabService(new IIabCallback.OnInitListener() {
			public void success(IabResult initResult) {
				// The listener is stored before the command is sent, because the command's
				// callbacks report only through this static field.
				mQueryInventoryListener = queryInventoryListener;
				Logger.d(TAG + " queryInventoryAsync success : IabResult :"
						+ initResult);
				// A null or empty moreSkus sends the product info request with no ids.
				int length = moreSkus == null ? 0 : moreSkus.size();
				mProductIds = new String[length];
				for(int i=0; i<length; i++) {
					mProductIds[i] = moreSkus.get(i);
				}
				Logger.d(TAG + " queryInventoryAsync success : mProductIds :" + mProductIds);
				// request_product_info is built from the app id alone, so the copied skus are not
				// part of this request.
				onestoreSendCommand(COMMAND_METHOD_REQUEST_PRODUCT_INFO, "");
				
			}
			public void fail(IabResult initResult) {
				
				Logger.d(TAG + " queryInventoryAsync fail : IabResult :" + initResult);
				// Any initialization failure is reported as code 3, whatever code the init result
				// carried.
				queryInventoryListener.fail(new IabResult(3,
						"BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE", mActivity));
			}
		});
	}

	@Override
	public void launchPurchaseFlow(Activity activity, 
			String sku, int price, String itemType, 
			final IIabCallback.OnPurchaseListener purchaseListener, final String extraData) {
		// The activity and price are not used; the service's own activity and plugin carry the
		// request.
		launchPurchaseFlow(sku, itemType, purchaseListener, extraData);
	}
	
	public void launchPurchaseFlow(final String sku, final String itemType, final IIabCallback.OnPurchaseListener purchaseListener, final String extraData) {
		Logger.d(TAG +"launchPurchaseFlow sku =" + sku);
		Logger.d(TAG +"launchPurchaseFlow extraData =" + extraData);
		startIabService(new IIabCallback.OnInitListener() {
			
			public void success(IabResult initResult) {
				// Sending only starts the request; the purchase result reaches purchaseListener
				// later through the plugin callback, so the code logged next is the value from an
				// earlier payment.
				onestoreSendPayment(sku, itemType, extraData, initResult, purchaseListener);
				Logger.d(TAG + "launchPurchaseFlow sendPaymentResCode =" + sendPaymentResCode);
			}
			
			public void fail(IabResult initResult) {
				purchaseListener.fail(new IabResult(3,
						"BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE", mActivity));
			}
		});
	}
	@Override
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Always returns false; payment results arrive through the plugin callbacks in
		// onestoreSendPayment, not through activity results.
		return false;
	}

	public void consume(IabPurchase iabPurchaseItem) {
	}
	
	@Override
	public void consume(final List<IabPurchase> purchaseList, final IIabCallback.OnConsumeListener consumeListener) {
		startIabService(new IIabCallback.OnInitListener() {
			public void success(IabResult initResult) {
				Logger.d(TAG + " consume success : IabResult :"
						+ initResult);
				// Unlike moreSkus in queryInventoryAsync, purchaseList is dereferenced directly,
				// so it must not be null.
				int length = purchaseList.size();
				mProductIds = new String[length];
				for(int i=0; i<length; i++) {
					mProductIds[i] = purchaseList.get(i).getSku();
				}
				Logger.d(TAG + " consume success : mProductIds :" + mProductIds);
				onestoreSendCommand(COMMAND_METHOD_CHANGE_PRODUCT_PROPERTIES, COMMAND_ACTION_SUBTRACT_POINTS);
				
				// The listener is called right after the command is sent, with consumePurchase as
				// it stands at this moment and with the init result, not the command's reply.
				ArrayList<IabPurchase> purchases = new ArrayList<IabPurchase>();
				purchases.add(consumePurchase);
				
				ArrayList<IabResult> results = new ArrayList<IabResult>();
				results.add(initResult);
				
				consumeListener.OnConsumeFinishedListener(purchases, results);
			}
			
			public void fail(IabResult initResult) {
				
				Logger.d(TAG + " consume fail : IabResult :" + initResult);
				// On init failure the purchase list passed on is null, while the result list holds
				// the single init result.
				ArrayList<IabPurchase> purchases = null;
				
				ArrayList<IabResult> results = new ArrayList<IabResult>();
				results.add(initResult);
				consumeListener.OnConsumeFinishedListener(purchases, results);
			}
		});
	}

	@Override
	public void callThirdpartyAPI(Activity activity) {
	}
	
	//////////////////
	// IAPPlugin exit
	//////////////////
	private void iabPluginExit(){
		// Clearing the static reference and resetting mInitialized makes the next startIabService
		// create a new plugin.
		if (mIapPlugin != null){	
			mIapPlugin.exit();
			mIapPlugin = null;
			mInitialized = false;

		}
	}
	
	private String makePaymentRequestParams(String _itemId, String _name, String _tid, String _bpinfo) {
		// Each of product_name, tid and bpinfo is always written; a null or empty argument becomes
		// an empty string, so the built parameters always have all five keys.
		ParamsBuilder pb = new ParamsBuilder();
		pb.put("appid", mAppId)
			.put("product_id", _itemId);
		if(!TextUtils.isEmpty(_name)){
			pb.put("product_name", _name);
		}else{
			pb.put("product_name", "");
		}
		if(!TextUtils.isEmpty(_tid)){
			pb.put("tid", _tid);
		}else{
			pb.put("tid", "");
		}
		if(!TextUtils.isEmpty(_bpinfo)){
			pb.put("bpinfo", _bpinfo);
		}else{
			pb.put("bpinfo", "");
		}
			
		return pb.build();
	}
	
	private String makeCommandRequestParams(String methodParam, String actionParam) {

		// Compares methodParam with each Command's method name in turn and builds the matching
		// JSON. Only the product info request omits mProductIds; change_product_properties also
		// sends actionParam. An unmatched method yields null.
		return Command.request_product_info.method().equals(methodParam) ? 
				mBuilder.requestProductInfo(mAppId) : 
				Command.request_purchase_history.method().equals(methodParam) ? 
						mBuilder.requestPurchaseHistory(mAppId, mProductIds) : 
				Command.change_product_properties.method().equals(methodParam) ?
						mBuilder.changeProductProperties(mAppId, actionParam, mProductIds) : 
				Command.check_purchasability.method().equals(methodParam) ?
						mBuilder.checkPurchasability(mAppId, mProductIds) : null;

	}

	
	/////////////////////////
	// onestoreSendPayment()
	/////////////////////////
	/**
	 * Send Payment Request To Onestore server
	 * And Set Payment purchase Information
	 * 
	 * @param sku Product Id
	 * @param itemType Item type
	 * @param extraData passed as the payment tid
	 */
	private void onestoreSendPayment(String sku, String itemType,
			final String extraData, IabResult result, final IIabCallback.OnPurchaseListener purchaseListener) {
		// extraData is sent as the payment tid and is later stored in the IabPurchase, which ties
		// the store's reply to the caller's data.
		PaymentParams params = new PaymentParams.Builder(mAppId, sku).addTid(extraData).build();
		
		String requestId = mIapPlugin.sendPaymentRequest(new IapPlugin.RequestCallback(){

	           @Override
	           public void onResponse(IapResponse data) {
	               // A reply with content is parsed as JSON into a Response; a null reply or one
	               // with zero length is reported as -2011, and that branch does not exit the
	               // plugin.
	               if(data != null && data.getContentLength() > 0) {
	            	   Response response = ConverterFactory.getConverter().fromJson(data.getContentToString());
	            	   if(response == null){
	            		   Logger.d(TAG + " launchPurchaseFlow : invaild response data");
	            		   purchaseListener.fail(new IabResult(-2012,
									"ONESTORE_INVAILD_RESPONSE_DATA", mActivity));
						}else {
							if(response.result.code.equals(RESPONSE_SUCCESS_CODE)){
								Logger.d(TAG + " launchPurchaseFlow : response.result.txid : " + response.result.txid);
								Logger.d(TAG +" launchPurchaseFlow : response.result.receipt : " + response.result.receipt);
								// The purchase takes its kind and id from the first product in the
								// reply, so a successful reply is expected to list at least one
								// product.
								paymentPurchase = new IabPurchase(response.result.product.get(0).kind, response.result.product.get(0).id,
										response.identifier, response.result.txid, response.result.receipt, extraData);
								Logger.d(TAG + " onestoreSendPayment onResponse: sendPaymentResCode : " + sendPaymentResCode);
								purchaseListener.success(paymentPurchase);
							}else {
								Logger.d(TAG + " launchPurchaseFlow : response.result.code : " + response.result.code);
								// A non-success code is parsed as a decimal integer and passed on;
								// code 9100 alone is remapped, to 1.
								sendPaymentResCode = Integer.parseInt(response.result.code);
								sendPaymentResMsg = response.result.message;
								
								if(sendPaymentResCode == 9100){
									sendPaymentResCode = 1;
								}
								
								purchaseListener.fail(new IabResult(sendPaymentResCode
										, sendPaymentResMsg, mActivity));
								
							}
		            	   //Close Onestore IAP Plugin
		            	   iabPluginExit();
						}
	               }else{
						Logger.d(TAG + " launchPurchaseFlow : Unusual error case");
	            	   purchaseListener.fail(new IabResult(-2011,
								"ONESTORE_UNUSUAL_ERROR_CASE", mActivity));
				} 
	           }
	           
	           @Override
	           public void onError(String identifier, String code, String msg) {
					Logger.d(TAG + " launchPurchaseFlow onError() identifier:" + identifier
							+ " code:" + code + " msg:" + msg);
					// Payment errors also write sendCommandResCode, the field shared with the
					// command callbacks.
					sendCommandResCode = Integer.parseInt(code);

					// Plugin error codes from -1 to -6 become -2201 to -2206, codes below -6 get
					// 2000 taken off (-10 becomes -2010); non-negative codes pass unchanged.
					if(sendCommandResCode <= -1 && -7 < sendCommandResCode){
						sendCommandResCode = sendCommandResCode - 2200;
					}else if(sendCommandResCode < -6){
						sendCommandResCode = sendCommandResCode - 2000;
					}
					sendPaymentResMsg = msg;
					
					// A remapped plugin error is reported as it is; anything else as -2000.
					if(-2207 < sendCommandResCode && sendCommandResCode < -2000){
						// This range covers -2206 up to -2001: -10 becomes -2010 and is passed
						// through, while -300 becomes -2300 and 5 stays 5, and both of those are
						// reported as -2000.
						purchaseListener.fail(new IabResult(sendCommandResCode, sendPaymentResMsg,
								mActivity));
					}else{
						purchaseListener.fail(new IabResult(-2000, sendPaymentResMsg,
								mActivity));
					}
					//Close Onestore IAP Plugin
	            	iabPluginExit();				
	           }
	       },params);
		
		// A null request id means the payment was not sent, so no callback will follow; the
		// failure is reported here with -2013 and the plugin is closed at once.
		if (requestId == null){
			Logger.d(TAG + " launchPurchaseFlow Bundle req null");
			purchaseListener.fail(new IabResult(-2013, "ONESTORE_REQUEST_FAILED_BUNDLE_NULL", mActivity));
			iabPluginExit();
		}
		else{			
			Logger.d(TAG + " launchPurchaseFlow requestId : " +requestId);
		}

	}
	
	////////////////////////////
	// onestoreSendCommand()
	////////////////////////////
	private void onestoreSendCommand(final String methodParam, final String actionParam) {
		
		// The JSON may be null when methodParam matches no Command; it is still logged and handed
		// to the plugin.
		String json = makeCommandRequestParams(methodParam, actionParam);
		Logger.d(TAG + " onestoreSendCommand : json :" +json);
		// Reported to the static listener with -2000 when the plugin has not been created.
		if (mIapPlugin == null) {
			mQueryInventoryListener.fail(new IabResult(-2000,
					"ONESTORE_DEFAULT_ERROR(IapPlugin null)", mActivity));
		}else{
		
		Bundle req = mIapPlugin.sendCommandRequest(json, new IapPlugin.RequestCallback(){

	           @Override
	           public void onResponse(IapResponse data) {
	               // An empty or missing reply gives -2011, and a reply that does not parse gives
	               // -2012; all command outcomes go to mQueryInventoryListener.
	               if(data != null && data.getContentLength() != 0) {
	            	   Response response = ConverterFactory.getConverter().fromJson(data.getContentToString()); 	            	  
	            	   if(response == null){
	            		   Logger.d(TAG + " onestoreSendCommand : invaild response data");
	            		   sendCommandResCode = -2012;
	            		   mQueryInventoryListener.fail(new IabResult(sendCommandResCode, "ONESTORE_INVAILD_RESPONSE_DATA", mActivity));
						}else if(response.result.code.equals(RESPONSE_SUCCESS_CODE)){
							if(methodParam.equals(COMMAND_METHOD_REQUEST_PRODUCT_INFO)){
								iabInventory = new IabInventory();
								// only consumables without validity period are listed
								for(Response.Product product : response.result.product){
									// For example, a product with kind "consumable" and validity 0
									// is listed, while one with validity 30 or with another kind
									// is skipped; the price is turned into a string.
									if(product.validity == 0 && "consumable".equals(product.kind)) {
										IabSkuDetails iabSkuDetail= new IabSkuDetails(product.type, product.id, product.name, product.kind, ""+product.price, product.validity );
										iabInventory.addSkuDetails(iabSkuDetail);
									}
								}
							}else if(methodParam.equals(COMMAND_METHOD_CHANGE_PRODUCT_PROPERTIES)){
								consumePurchase = new IabPurchase(response.result.product.get(0).kind, response.result.product.get(0).id, "", "", "", "");
								// The consume path returns here without notifying any listener;
								// consume has already called its own listener.
								return;
							}
							sendCommandResCode = 1;
							sendCommandResMsg = response.result.message;
							// Methods other than product info and change_product_properties fall
							// through to here, so they report whatever inventory an earlier
							// product info query left, or -2000 when none exists.
							if(iabInventory == null){
								mQueryInventoryListener.fail(new IabResult(-2000, "ONESTORE_DEFAULT_ERROR", mActivity));
							}
							else{
								Logger.d(TAG + " onestoreSendCommand queryInventoryAsync success : sendCommandResCode :" + sendCommandResCode);
								Logger.d(TAG + " onestoreSendCommand success json data ::" + data.getContentToString());
								mQueryInventoryListener.success(iabInventory);
							}
						}else {
							Logger.d(TAG + " onestoreSendCommand : response.result.code : " + response.result.code);
							sendCommandResCode = Integer.parseInt(response.result.code);
							sendCommandResMsg = response.result.message;
							// A store error code is parsed as an integer and passed on unchanged,
							// together with the store's message.
							mQueryInventoryListener.fail(new IabResult(sendCommandResCode, sendCommandResMsg, mActivity));
						}
	            	   }else{
						Logger.d(TAG + " launchPurchaseFlow : Unusual error case");
						sendCommandResCode = -2011;
						mQueryInventoryListener.fail(new IabResult(sendCommandResCode, "ONESTORE_UNUSUAL_ERROR_CASE", mActivity));
	            	   }
	           }
	            
	           
	           @Override
	           public void onError(String identifier, String code, String msg) {
	               Logger.d(TAG + " onestoreSendCommand : error : onError() identifier:" + identifier 
	            		   + " code:" + code + " msg:" + msg);
	               // Here -1 to -6 get 2200 added (-3 becomes 2197), and every other code gets
	               // 2000 added (-4011 becomes -2011). Only the sums -2011 to -2014 are given the
	               // fixed messages below; any other sum keeps the plugin's message.
	               sendCommandResCode = Integer.parseInt(code);

					if(sendCommandResCode <= -1 && -7 < sendCommandResCode){
						sendCommandResCode = sendCommandResCode + 2200;
					}else{
						sendCommandResCode = sendCommandResCode + 2000;
					}
					sendCommandResMsg = msg;
					if(sendCommandResCode == -2011) {
						mQueryInventoryListener.fail(new IabResult(sendCommandResCode, "ONESTORE_UNUSUAL_ERROR_CASE", mActivity));
					}else if(sendCommandResCode == -2012) {
						mQueryInventoryListener.fail(new IabResult(sendCommandResCode, "ONESTORE_INVAILD_RESPONSE_DATA", mActivity));
					}else if(sendCommandResCode == -2013) {
						mQueryInventoryListener.fail(new IabResult(sendCommandResCode, "ONESTORE_REQUEST_FAILED_BUNDLE_NULL", mActivity));						
					}else if(sendCommandResCode == -2014) {						
						mQueryInventoryListener.fail(new IabResult(sendCommandResCode, "ONESTORE_REQUEST_FAILED_REQUEST_ID_NULL", mActivity));
					}else{
						mQueryInventoryListener.fail(new IabResult(sendCommandResCode, sendCommandResMsg, mActivity));
					}
	           }
		});
		
		
		
		// A null bundle means the command was not sent, so no callback will follow and the failure
		// is reported here as -2013.
		if (req == null){
			Logger.d(TAG + " onestoreSendCommand : req == null");
			sendCommandResCode = -2013;
			mQueryInventoryListener.fail(new IabResult(sendCommandResCode, "ONESTORE_REQUEST_FAILED_BUNDLE_NULL", mActivity));
		}
		else{
			String requestId = req.getString("req.id");
			// A bundle without a non-empty "req.id" is reported as -2014; otherwise the request is
			// pending and its result arrives through the callback above.
			if(requestId == null || requestId.length() == 0){
				Logger.d(TAG + " onestoreSendCommand : id null");
				sendCommandResCode = -2014;
				mQueryInventoryListener.fail(new IabResult(sendCommandResCode, "ONESTORE_REQUEST_FAILED_REQUEST_ID_NULL", mActivity));
			}
			else{
				Logger.d(TAG + " onestoreSendCommand : requestId :" + requestId);
				Logger.d(TAG + " onestoreSendCommand : resCodeStr :" + req.get("req.rescode"));
				Logger.d(TAG + " onestoreSendCommand : ResMsg :" + req.getString("req.resmsg"));
		}
		}
	}
	}
}
