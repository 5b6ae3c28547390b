package com.galvano.platform.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStandInService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IabPromotionServiceTest {
	private static final String PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";
	private final List<String> reports = new ArrayList<String>();
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		InAppBillingStandInService.reset();
		InAppBillingStandInService.addProduct("promo_gem", "inapp", "promo gem", "$0.00");
		// Google Play's billing service on this device (the stand-in), found by the action the SDK binds
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"),
				Robolectric.setupService(InAppBillingStandInService.class).onBind(null));
	}

	private String getPromotionItem() {
		reports.clear();
		// Each report becomes sku:resultCode; the list is read as soon as the call returns, so
		// only reports made during the call count.
		IabPromotionService.GetPromotionItem((sku, resultCode, message) -> reports.add(sku + ":" + resultCode));
		return String.join(",", reports);
	}

	@Test
	public void registeredPromotionReportsPurchasesUpdatedUntilUnregistered() {
		IabPromotionService.RegisterPromotion(app, () -> reports.add("event"));
		shadowOf(Looper.getMainLooper()).idle();
		// Registering binds exactly one connection to the billing service.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

		app.sendBroadcast(new Intent(PURCHASES_UPDATED));
		shadowOf(Looper.getMainLooper()).idle();
		// After unregistering, the second broadcast adds nothing, leaving a single event.
		IabPromotionService.UnregisterPromotion();
		app.sendBroadcast(new Intent(PURCHASES_UPDATED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[event]", reports.toString());
	}

	@Test
	public void getPromotionItemConsumesTheOwnedPromotedItem() {
		IabPromotionService.RegisterPromotion(app, () -> { });
		// the store's billing service is not bound (yet, or any more)
		shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(null);
		// With the connection dropped, the call reports no sku and code 3.
		assertEquals("null:3", getPromotionItem());

		shadowOf(Looper.getMainLooper()).idle();
		// After the main looper runs, the code becomes 8 while the store owns nothing.
		assertEquals("null:8", getPromotionItem());

		// a promo code redeemed in the store
		InAppBillingStandInService.own("promo_gem", null);
		// The owned promo is reported with code 0 and consumed, so the store no longer owns it.
		assertEquals("promo_gem:0", getPromotionItem());
		assertFalse(InAppBillingStandInService.isOwned("promo_gem"));
		IabPromotionService.UnregisterPromotion();
	}
}
