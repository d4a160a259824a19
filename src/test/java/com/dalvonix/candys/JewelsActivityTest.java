/*
 * Robolectric tests of JewelsActivity. They cover its views and ad service at start, purchases
 * that end unpaid, crediting of consumed hyper purchases and their survival across a restart, the
 * hand-over into JewelsState on render, banner visibility, and the rating link. Each test launches
 * its own activity. bindPlayBilling, which JewelsStart also calls, makes the billing bind succeed;
 * without it, billing is unavailable.
 */
package com.dalvonix.candys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.PlayBillingStandIn;
import com.appbeatsa.revmodule.AdView;
import com.badlogic.gdx.AdsService;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.dalvonix.candys.billing.IabResult;
import com.dalvonix.candys.billing.Purchase;
import com.dalvonix.candys.states.JewelsState;
import com.jumptop.dalvonix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class JewelsActivityTest {
	private static final String INTERRUPTED = "Purchase interrupted. If money charged, reopen the game.";

	@Before
	public void disableNatives() {
		// Set before each test so that libGDX skips loading its native libraries when the activity
		// starts.
		GdxNativesLoader.disableNativesLoading = true;
	}

	/** Binds the Play billing stand-in as the host would, before the activity starts. */
	static void bindPlayBilling() {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// The ResolveInfo lets queryIntentServices find a billing service, and the shadow then
		// connects binds of that intent to PlayBillingStandIn.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, new ResolveInfo());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "BillingService"), new PlayBillingStandIn(app));
	}

	private static ActivityController<JewelsActivity> launch() {
		return Robolectric.buildActivity(JewelsActivity.class).setup();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int hypers(JewelsActivity activity) {
		// The activity's pending hyper count. After render it reads 0, because render moves the
		// count into JewelsState.
		return activity.getPurchased(Doodle.TYPE_HYPER_COUNT, AtomicInteger.class).get();
	}

	private static boolean adFree(JewelsActivity activity) {
		return activity.getPurchased(Doodle.TYPE_AD_FREE, AtomicBoolean.class).get();
	}

	private static void consume(JewelsActivity activity, String sku) throws Exception {
		// Calls the consume callback directly with a success result (code 0), without going
		// through Play; the token is arbitrary.
		activity.onConsumeFinished(new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t\"}"),
				new IabResult(0, "ok"));
	}

	private static View banner(Activity activity) {
		// The banner is the first child of the adView container.
		return ((ViewGroup) activity.findViewById(R.id.adView)).getChildAt(0);
	}

	@Test
	public void startsWithGameViewBannerAndAdsService() {
		JewelsActivity activity = launch().get();
		View view = ((AndroidGraphics) activity.getGraphics()).getView();
		// The game's view must be the first child of the surface layout, the banner must be an
		// AdView, and the first service started must be AdsService.
		assertSame(view, ((ViewGroup) activity.findViewById(R.id.surface)).getChildAt(0));
		assertTrue(banner(activity) instanceof AdView);
		assertEquals(AdsService.class.getName(),
				shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void purchaseEndsUnpaid() {
		JewelsActivity activity = launch().get();
		// Without bindPlayBilling in this test, billing is unavailable, so purchase only shows a
		// toast.
		activity.purchase(Doodle.SKU_HYPER_199);
		idle();
		assertEquals("Purchase not supported.", ShadowToast.getTextOfLatestToast());

		// Binding first and then launching a new activity gives that activity a working billing
		// setup.
		bindPlayBilling();
		activity = launch().get();
		activity.purchase(Doodle.SKU_HYPER_199);
		idle();
		// The flow goes out with request code 10001, and a canceled result for that code shows
		// INTERRUPTED.
		assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		activity.onActivityResult(10001, Activity.RESULT_CANCELED, null);
		assertEquals(INTERRUPTED, ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		activity.purchase(Doodle.SKU_HYPER_9999);
		idle();
		// A RESULT_OK answer whose signature was not made with the app's key must also end as
		// INTERRUPTED, with nothing credited.
		Intent forged = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"hyper_9999\",\"purchaseToken\":\"t\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
		activity.onActivityResult(10001, Activity.RESULT_OK, forged);
		assertEquals(INTERRUPTED, ShadowToast.getTextOfLatestToast());
		assertEquals(0, hypers(activity));
		assertFalse(adFree(activity));
	}

	@Test
	public void consumedPurchaseCreditsHypersAndAdFree() throws Exception {
		JewelsActivity activity = launch().get();
		// Each tier adds its count to a running total: 10, 40, 110, 270, 720, 1720. hyper_199
		// alone leaves ads on, and every later tier makes the game ad-free.
		String[] prices = { "199", "499", "999", "1999", "4999", "9999" };
		int[] counts = { 10, 30, 70, 160, 450, 1000 };
		for (int i = 0, total = 0; i < prices.length; i++) {
			consume(activity, "hyper_" + prices[i]);
			assertEquals(total += counts[i], hypers(activity));
			assertEquals(i > 0, adFree(activity));
		}
		// An unknown SKU credits nothing, so the total stays at 1720.
		consume(activity, "hyper_1");
		assertEquals(1720, hypers(activity));
	}

	@Test
	public void consumedPurchaseSurvivesRestart() throws Exception {
		ActivityController<JewelsActivity> controller = launch();
		consume(controller.get(), "hyper_499");
		// Pausing must keep the credit: a fresh activity still reads 30 hypers and ad-free.
		controller.pause();
		JewelsActivity next = launch().get();
		assertEquals(30, hypers(next));
		assertTrue(adFree(next));
	}

	@Test
	public void renderMovesPurchasesIntoStateAndHidesAds() throws Exception {
		JewelsActivity activity = launch().get();
		// Sets Jewels.state from Preferences before render runs.
		JewelsState.load();
		consume(activity, "hyper_499");
		Jewels game = (Jewels) activity.getApplicationListener();
		// One render moves the 30 pending hypers and the ad-free flag into the state and hides the
		// banner; loading again checks what was saved.
		game.render();
		idle();
		JewelsState.load();
		assertEquals(30, Jewels.state.hyperCount);
		assertEquals(30, Jewels.state.hyperCountBought);
		assertTrue(Jewels.state.adFree);
		assertEquals(0, hypers(activity));
		assertEquals(View.GONE, banner(activity).getVisibility());
	}

	@Test
	public void adsShowAndHide() {
		JewelsActivity activity = launch().get();
		// The banner can be hidden and shown again by ad id, and hideAllAds hides it whatever the
		// id.
		activity.hideAd(Doodle.MAIN_MENU_AD);
		idle();
		assertEquals(View.GONE, banner(activity).getVisibility());
		activity.showAd(Doodle.MAIN_MENU_AD);
		idle();
		assertEquals(View.VISIBLE, banner(activity).getVisibility());
		activity.hideAllAds();
		idle();
		assertEquals(View.GONE, banner(activity).getVisibility());
	}

	@Test
	public void ratingOpensMarketPage() {
		JewelsActivity activity = launch().get();
		activity.rating();
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// rating must open the market details link for the app's package.
		assertEquals("market://details?id=com.jumptop.dalvonix", intent.getDataString());
	}
}
