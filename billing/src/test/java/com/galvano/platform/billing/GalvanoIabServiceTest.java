/*
 * Exercises GalvanoIabService under Robolectric on the GOOGLE, ONESTORE and MYCARD markets. Each
 * test chooses a market through the manifest meta-data, starts billing, and then drives purchases,
 * inventory queries, restores and item provision. StandIn.waitFor blocks until the asynchronous
 * callbacks have filled the collecting lists. setUp returns InAppBillingStandInService, IapPlugin
 * and MyCardSDK to unpaid, each with its product, and binds Google Play's billing intent. Each
 * helper clears the list it reads before making its call, so element 0 is the first callback of
 * that call.
 */
package com.galvano.platform.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStandInService;
import com.galvano.platform.Galvano;
import com.galvano.platform.GalvanoEvent;
import com.galvano.platform.GalvanoEventReceiver;
import com.galvano.platform.StandIn;
import com.galvano.platform.permission.JoyplePermissionHelper;
import com.skplanet.dodo.IapPlugin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import tw.com.mycard.paymentsdk.MyCardSDK;

@RunWith(RobolectricTestRunner.class)
public class GalvanoIabServiceTest {
	/**
	 * Every helper drives this one instance. useMarket clears its static mBillingService, so a
	 * market switch inside one test sets up the new store.
	 */
	private final GalvanoIabService iab = GalvanoIabService.getInstance();
	/**
	 * A random user key for each test instance keeps the payment keys that restore() compares
	 * under a user of its own.
	 */
	private final String user = "user-" + UUID.randomUUID();
	/**
	 * These lists collect callback results and are read at index 0 after the helper that fills
	 * them has cleared them.
	 */
	private final List<IabResult> results = new ArrayList<IabResult>();
	private final List<IabPurchase> purchases = new ArrayList<IabPurchase>();
	/**
	 * Each element is one payment-key list delivered by restoreItems.
	 */
	private final List<List<String>> keys = new ArrayList<List<String>>();
	private Application app;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each store starts unpaid. Google Play lists gem_10, and ONE store lists the consumable
		// 0900001 at 1200, which the ONE store tests buy and query.
		InAppBillingStandInService.reset();
		InAppBillingStandInService.addProduct("gem_10", "inapp", "10 gems", "$0.99");
		IapPlugin.reset();
		IapPlugin.registerProduct("0900001", "10 gems", "consumable", 1200);
		MyCardSDK.setPaid(false);
		// Empties the promotion list and listener that
		// setupWithConsumableMarketRestoresOwnedItemsAndChecksPromotion sets, so its promotion
		// check does not carry over.
		iab.setPromotionItems(new ArrayList<String>(), null);
		// Google Play's billing service on this device (the stand-in), found by the action the SDK binds
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"),
				Robolectric.setupService(InAppBillingStandInService.class).onBind(null));
		// ONE store's setup asks for RECEIVE_SMS. Granting it here lets every ONE store setup
		// return 0, except in the one test that denies it.
		shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
	}

	/** The game's manifest names the market; the billing service the SDK kept from another market is dropped. */
	private void useMarket(String market) throws Exception {
		// The market value is written into the installed package's meta-data before
		// Galvano.initialize runs, so initialization reads the new market.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("com.galvano.platform.market", market);
		Galvano.initialize(app);
		// Field.set with a null target works because mBillingService is static. Clearing it makes
		// the next startService build the chosen market's service.
		Field service = GalvanoIabService.class.getDeclaredField("mBillingService");
		service.setAccessible(true);
		service.set(null, null);
		// Cleared here so that setup's results.get(0) is the result of this market's start.
		results.clear();
	}

	/**
	 * Returns the response code of the first setup result, where 0 is success.
	 */
	private int setup(String market) throws Exception {
		useMarket(market);
		iab.startService(user, activity, results::add);
		StandIn.waitFor(() -> !results.isEmpty());
		return results.get(0).getResponse();
	}

	/**
	 * Queries with SKU details plus the given extra SKUs. It fails the test inside the callback
	 * unless the query returns 0, and returns the inventory. With no arguments it passes an empty
	 * list.
	 */
	private IabInventory query(String... skus) {
		final List<IabInventory> inventories = new ArrayList<IabInventory>();
		iab.queryInventoryItems(true, new ArrayList<String>(Arrays.asList(skus)), (result, inventory) -> {
			assertEquals(0, result.getResponse());
			inventories.add(inventory);
		});
		StandIn.waitFor(() -> !inventories.isEmpty());
		return inventories.get(0);
	}

	/** buyItem; a store screen it opens runs as on a device, and its result comes back as the game's onActivityResult hands it on. */
	private int buy(int requestCode, String sku, String skuType) throws Exception {
		results.clear();
		purchases.clear();
		iab.buyItem(sku, 100, skuType, (result, purchase) -> {
			results.add(result);
			purchases.add(purchase);
		});
		// Waits for whichever comes first: a result reported without a screen, or a store activity
		// the purchase flow started.
		StandIn.waitFor(() -> !results.isEmpty() || shadowOf(app).peekNextStartedActivity() != null);
		// getNextStartedActivity removes the intent from the shadow's queue, so a later buy does
		// not find this screen again.
		Intent screen = shadowOf(app).getNextStartedActivity();
		if (screen != null) {
			// The store screen is built from the intent's component class and only created. The
			// result code and intent it set during create are then read back.
			Activity store = Robolectric.buildActivity(
					Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).create().get();
			// The caller's request code is passed through. The tests use GOOGLE_PAYMENT_RC_CODE
			// for Google, 0 for ONE store and REQUEST_CODE_MYCARD_PAYMENT for MyCard.
			iab.handleActivityResult(requestCode, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
			StandIn.waitFor(() -> !results.isEmpty());
		}
		return results.get(0).getResponse();
	}

	/** A payment key the server issues for a purchase (whose receipt is then never saved). */
	private String paymentKey() {
		final List<String> issued = new ArrayList<String>();
		// Any failure to issue a key raises an AssertionError carrying the server's message.
		iab.requestPaymentIabToken(user, "", "", new GalvanoEventReceiver() {
			public void onSuccessEvent(GalvanoEvent event, JSONObject response) {
				issued.add(response.optString("payment_key"));
			}

			public void onFailedEvent(GalvanoEvent event, int code, String message) {
				throw new AssertionError(message);
			}
		});
		StandIn.waitFor(() -> !issued.isEmpty());
		return issued.get(0);
	}

	/**
	 * Returns the payment-key list from the first restoreItems callback. Tests compare it before
	 * and after a purchase to see which keys remain unsaved.
	 */
	private List<String> restore() {
		keys.clear();
		iab.restoreItems((result, paymentKeyList) -> keys.add(paymentKeyList));
		StandIn.waitFor(() -> !keys.isEmpty());
		return keys.get(0);
	}

	@Test
	public void startServiceSetsUpTheStoreOfTheMarket() throws Exception {
		assertEquals(0, setup("GOOGLE"));
		assertEquals(0, setup("ONESTORE"));
		assertEquals(0, setup("MYCARD"));
		// A market name other than the three gives a non-zero setup code, here 9.
		assertEquals(9, setup("NSTORE"));

		// ONE store asks for RECEIVE_SMS first; the user denies it
		useMarket("ONESTORE");
		shadowOf(app).denyPermissions(Manifest.permission.RECEIVE_SMS);
		iab.startService(user, activity, results::add);
		// The denial goes straight to the permission helper, as an activity's
		// onRequestPermissionsResult would pass it. The assertion below reads results without
		// waitFor, so the result must arrive during this call.
		JoyplePermissionHelper.OnRequestPermissionsResult(JoyplePermissionHelper.PERMISSION_REQUEST_CODE,
				new String[] { Manifest.permission.RECEIVE_SMS }, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(14, results.get(0).getResponse());
	}

	@Test
	public void queryInventoryListsTheStoresProducts() throws Exception {
		assertEquals(0, setup("GOOGLE"));
		// gem_unknown was never added to InAppBillingStandInService, so the inventory holds no
		// details for it.
		IabInventory google = query("gem_10", "gem_unknown");
		assertEquals("$0.99", google.getSkuDetails("gem_10").getPrice());
		assertNull(google.getSkuDetails("gem_unknown"));
		// the game's activity is destroyed and created again: billing stops, then starts on the new one
		iab.stopService();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		results.clear();
		iab.startService(user, activity, results::add);
		StandIn.waitFor(() -> !results.isEmpty());
		assertEquals(0, results.get(0).getResponse());
		assertEquals("$0.99", query("gem_10").getSkuDetails("gem_10").getPrice());

		// The subscription is registered before setup so that ONE store's product listing includes
		// it.
		IapPlugin.registerProduct("0900002", "monthly pass", "subscription", 5000);
		assertEquals(0, setup("ONESTORE"));
		IabInventory onestore = query();
		// The price registered as the int 1200 comes back as the string "1200", while the
		// subscription 0900002 gets no details.
		assertEquals("1200", onestore.getSkuDetails("0900001").getPrice());
		assertNull(onestore.getSkuDetails("0900002"));
	}

	@Test
	public void googlePurchaseIsSavedAndConsumedOnlyWhenPaid() throws Exception {
		assertEquals(0, setup("GOOGLE"));
		// While unpaid, the buy reports 6 and hands the listener a null purchase.
		assertEquals(6, buy(GalvanoIabService.GOOGLE_PAYMENT_RC_CODE, "gem_10", "inapp"));
		assertNull(purchases.get(0));
		// The unpaid buy was still issued a payment key, and restore lists that key as unsaved.
		String unpaidKey = restore().get(0);

		InAppBillingStandInService.setPaid(true);
		assertEquals(0, buy(GalvanoIabService.GOOGLE_PAYMENT_RC_CODE, "gem_10", "inapp"));
		assertEquals("gem_10", purchases.get(0).getSku());
		// Once the paid gem_10 is no longer owned in the store, the purchase has been consumed.
		StandIn.waitFor(() -> !InAppBillingStandInService.isOwned("gem_10"));
		// purchase data that Google Play did not sign is refused
		results.clear();
		// The signature extra does not verify against this purchase data, and the result is -1003.
		iab.handleActivityResult(GalvanoIabService.GOOGLE_PAYMENT_RC_CODE, Activity.RESULT_OK, new Intent()
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem_10\"}").putExtra("INAPP_DATA_SIGNATURE", "c2ln"));
		assertEquals(-1003, results.get(0).getResponse());
		// the paid purchase's payment key is saved; the unpaid one's is not
		assertEquals(Arrays.asList(unpaidKey), restore());
	}

	@Test
	public void gameItemServerProvidesAPaidPurchasesItemOnce() throws Exception {
		assertEquals(0, setup("GOOGLE"));
		InAppBillingStandInService.setPaid(true);
		assertEquals(0, buy(GalvanoIabService.GOOGLE_PAYMENT_RC_CODE, "gem_10", "inapp"));
		// This is the key of the paid purchase that the requests below provide.
		String key = purchases.get(0).getPaymentKey();
		final List<GalvanoEvent> events = new ArrayList<GalvanoEvent>();
		final List<JSONObject> replies = new ArrayList<JSONObject>();
		GalvanoEventReceiver receiver = new GalvanoEventReceiver() {
			public void onSuccessEvent(GalvanoEvent event, JSONObject response) {
				replies.add(response);
				events.add(event);
			}

			public void onFailedEvent(GalvanoEvent event, int code, String message) {
				events.add(event);
			}
		};
		iab.requestGameItemProvide(user, key, receiver);
		StandIn.waitFor(() -> events.size() == 1);
		// Providing the same key a second time must fail, so the item is given only once.
		iab.requestGameItemProvide(user, key, receiver);
		StandIn.waitFor(() -> events.size() == 2);
		iab.requestGameItemInfo(user, receiver);
		StandIn.waitFor(() -> events.size() == 3);
		assertEquals(Arrays.asList(GalvanoEvent.GAME_ITEM_PROVIDE_TEST_IAB, GalvanoEvent.GAME_ITEM_PROVIDE_TEST_IAB_FAILED,
				GalvanoEvent.GAME_ITEM_INFO_TEST_IAB), events);
		// replies holds only success replies: element 0 comes from the first provide and element 1
		// from the item info, whose first item is the provided purchase.
		JSONObject item = replies.get(1).getJSONArray("items").getJSONObject(0);
		assertEquals(key, item.getString("payment_key"));
		assertEquals("gem_10", item.getString("product_id"));
	}

	@Test
	public void oneStorePurchaseIsSavedAndConsumedOnlyWhenPaid() throws Exception {
		assertEquals(0, setup("ONESTORE"));
		// An unpaid ONE store buy reports 1 and leaves 0900001 unowned.
		assertEquals(1, buy(0, "0900001", "inapp"));
		assertFalse(IapPlugin.isOwned("0900001"));
		// a plugin error (-2: a product the app never registered) is reported remapped
		assertEquals(-2202, buy(0, "0900099", "inapp"));
		// Both failed buys were issued payment keys, so two keys remain unsaved.
		List<String> unsaved = restore();
		assertEquals(2, unsaved.size());

		IapPlugin.setPaid(true);
		assertEquals(0, buy(0, "0900001", "inapp"));
		assertEquals("0900001", purchases.get(0).getSku());
		// The paid 0900001 leaves the plugin's owned set once it has been consumed.
		StandIn.waitFor(() -> !IapPlugin.isOwned("0900001"));
		// the paid purchase's payment key is saved; the others' are not
		assertEquals(unsaved, restore());
	}

	@Test
	public void myCardPurchaseResultComesThroughHandleActivityResult() throws Exception {
		assertEquals(0, setup("MYCARD"));
		// The third argument here is a label rather than "inapp", and the unpaid MyCard result is
		// 6.
		assertEquals(6, buy(MyCardIabService.REQUEST_CODE_MYCARD_PAYMENT, "mc_100", "100 points"));
		List<String> unsaved = restore();
		assertEquals(1, unsaved.size());

		MyCardSDK.setPaid(true);
		assertEquals(0, buy(MyCardIabService.REQUEST_CODE_MYCARD_PAYMENT, "mc_100", "100 points"));
		assertEquals("mc_100", purchases.get(0).getSku());
		// The unsaved list is unchanged after the paid buy, so only the paid purchase's key was
		// saved.
		assertEquals(unsaved, restore());
	}

	@Test
	public void restoreItemsListsUnsavedPaymentKeysAndRetrySavesOne() throws Exception {
		assertEquals(0, setup("GOOGLE"));
		// A fresh user starts with no unsaved payment keys.
		assertTrue(restore().isEmpty());
		// A key issued without any purchase counts as unsaved.
		String key = paymentKey();
		assertEquals(Arrays.asList(key), restore());

		// the store completed that payment after all; the game finds it and saves its receipt again
		InAppBillingStandInService.own("gem_10", key);
		IabPurchase owned = query().getAllPurchases().get(0);
		// The same owned purchase is retried twice: the first save returns 0 and the second
		// returns -419.
		for (int expected : new int[] { 0, -419 }) {
			results.clear();
			iab.retryPurchaseItem(owned, (result, purchase) -> results.add(result));
			StandIn.waitFor(() -> !results.isEmpty());
			assertEquals(expected, results.get(0).getResponse());
		}
		assertTrue(restore().isEmpty());
	}

	@Test
	public void setupWithConsumableMarketRestoresOwnedItemsAndChecksPromotion() throws Exception {
		// the store completed a payment whose receipt never reached the server, and a promo code was
		// redeemed in the store
		useMarket("GOOGLE");
		// Owning gem_10 with a freshly issued key leaves a completed payment whose receipt is
		// unsaved when setup runs.
		InAppBillingStandInService.own("gem_10", paymentKey());
		InAppBillingStandInService.addProduct("promo_gem", "inapp", "promo gem", "$0.00");
		// promo_gem is owned with no payload, like an item redeemed in the store.
		InAppBillingStandInService.own("promo_gem", null);
		final List<String> checked = new ArrayList<String>();
		iab.setPromotionItems(new ArrayList<String>(Arrays.asList("promo_gem")), () -> checked.add("checked"));

		// the game starts again
		assertEquals(0, setup("GOOGLE"));
		// Setup on GOOGLE must both run the promotion listener and consume gem_10, after which the
		// key is no longer unsaved.
		StandIn.waitFor(() -> !checked.isEmpty() && !InAppBillingStandInService.isOwned("gem_10"));
		assertTrue(restore().isEmpty());
		// The promotion item is left owned in the store and is not consumed.
		assertTrue(InAppBillingStandInService.isOwned("promo_gem"));

		// ONE store's restore queries with no SKU list and runs through; its store lists products, not
		// purchases, so it finds no promotion item
		assertEquals(0, setup("ONESTORE"));
		// Idling the main looper lets queued work finish before the count is read. A count still
		// at 1 shows that ONE store's setup did not call the listener.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, checked.size());
	}
}
