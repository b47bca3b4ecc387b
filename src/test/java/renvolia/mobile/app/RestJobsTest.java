/*
 * Covers in-app purchase, the live camera, the settings panel, the start-up check for external
 * storage, and recovery of the home screen after the process dies. Purchases go through
 * MarketBillingStandIn and are read back from the app's broadcast intents and from the
 * VerifyPurchaseAndroid requests the server received. The camera tests either set a subscription
 * on the server with paid or leave it unset, and they wait for the subscription poll before
 * opening a camera. signIn launches the app itself, and paid runs before it so the grant is
 * already on the server at launch.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import com.android.vending.billing.MarketBillingStandIn;

import renvolia.mobile.framework.Application;

/** Purchase, live camera, settings panel, missing storage and recovery after a process death. */
@RunWith(AppRunner.class)
public class RestJobsTest
{
	/**
	 * The pass's product id, which the purchase screen and the verification request both carry.
	 */
	static final String PASS = "mcaa2016.livecam.pass";

	AppHost host = new AppHost();

	@After
	public void close()
	{
		host.close();
	}

	/** Signs Anna in; a launch prompt to sync (when the server holds newer data for her) is answered Sync Now. */
	void signIn()
	{
		host.launch().typeSignIn("anna@mcaa.example", "anna2016");
		host.acceptTerms();
		// The sync prompt appears only when the server holds newer data, so the wait accepts
		// either the prompt or the home screen.
		assertTrue(host.until(() -> AppHost.dialogShows(SyncJobsTest.PROMPT) || host.top() instanceof ADDHomeScreenActivity && host.texts().contains("Program"), 60000));
		if (AppHost.dialogShows(SyncJobsTest.PROMPT))
			host.dialogButton("Sync Now");
		assertTrue(host.until(() -> host.top() instanceof ADDHomeScreenActivity && host.texts().contains("Program"), 60000));
		// Half a second more lets work started on arrival at the home screen settle.
		host.run(500);
	}

	/** Drawer, More, then the item. */
	void more(String item)
	{
		host.openDrawer();
		host.click("More");
		host.open(item);
	}

	/** The Live Cam Pass screen, then Buy. */
	void buy()
	{
		more("Live Cam Pass");
		// The screen shows the product id followed by a space. Waiting for it ensures the product
		// has loaded before Buy.
		assertTrue(host.texts().toString(), host.until(() -> host.texts().contains(PASS + " "), 20000));
		host.click("Buy");
		// The two seconds give the Market's answer time to arrive as a broadcast.
		host.run(2000);
	}

	/** How many times the Market answered the app's purchase requests "not purchased" (RESPONSE_CODE broadcasts, response_code 1). */
	static long notPurchased()
	{
		// Every broadcast the application has sent is scanned, so the count only grows during a
		// test.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.vending.billing.RESPONSE_CODE".equals(i.getAction()) && i.getIntExtra("response_code", -1) == 1).count();
	}

	@Test
	public void purchaseTheMarketDoesNotMakeEndsThePaymentOnTheScreen()
	{
		signIn();
		buy();
		// Without allowPurchase, the single request gets a single not-purchased answer.
		assertEquals(1, notPurchased());
		// the app ends the payment: its progress goes, the screen stays, and Buy goes to the Market again
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
		// The price still shows, so the purchase screen stayed open.
		assertTrue(host.texts().contains("$4.99 "));
		host.click("Buy");
		host.run(2000);
		// The second Buy reaches the Market again, which makes the count 2.
		assertEquals(2, notPurchased());
	}

	@Test
	public void serverRefusesAPurchaseItCannotVerify() throws Exception
	{
		signIn();
		// allowPurchase lets the Market approve this product, so the app goes on to ask the server
		// to verify it.
		MarketBillingStandIn.allowPurchase(PASS);
		buy();
		assertTrue(host.until(() -> !host.server.received("VerifyPurchaseAndroid").isEmpty(), 20000));
		JSONObject sent = host.server.received("VerifyPurchaseAndroid").get(0).getJSONObject("body");
		assertEquals(PASS, sent.getString("productId"));
		assertEquals(3, sent.getInt("providerId"));
		// The transaction id sent must equal the orderId of the first order inside the receipt
		// JSON that the app forwards.
		assertTrue(new JSONObject(sent.getString("receiptJson")).getJSONArray("orders").getJSONObject(0).getString("orderId").equals(sent.getString("transactionId")));
		host.run(1000);
		// The server does not confirm the purchase, so there is no thank-you toast and the
		// subscription status is not 1.
		assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Thank you for your purchase"));
		assertTrue(Application.getThePurchaseManager().getSubscriptionStatus() != 1);
	}

	/** The server holds a verified purchase for the phone's device id (the test's own grant). */
	void paid()
	{
		// Record 1 gets the phone's device id and Status 1, the value the purchase manager reports
		// for a subscriber in the camera test.
		host.server.update("DeviceSubscription", "1", "DeviceId", AppHost.IMEI);
		host.server.update("DeviceSubscription", "1", "Status", 1);
	}

	boolean polled()
	{
		// Every RunFilter2 request is scanned for the filter id that the camera tests wait on
		// before they open a camera.
		for (JSONObject r : host.server.received("RunFilter2"))
			if (r.optJSONObject("body").optJSONObject("runInfo").optInt("FilterId") == 12001332)
				return true;
		return false;
	}

	static boolean fail(String why)
	{
		// It is declared boolean so it can stand on the right of ||. It runs only when the wait
		// fails, and it throws with a message instead of returning.
		throw new AssertionError(why);
	}

	static ImageView picture(AppHost host)
	{
		// The picture is the first child of the first child of the activity's content view.
		return (ImageView) ((android.view.ViewGroup) ((android.view.ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	@Test
	public void liveCameraShowsTheServersPictureToASubscriber()
	{
		paid();
		signIn();
		assertTrue(host.until(this::polled, 20000));
		more("Live Cameras");
		assertTrue(host.untilText("Exhibit Hall A", 20000));
		host.tapRow("Exhibit Hall A");
		// On timeout, fail reports the top activity and the RunFilter2 requests, and the regex
		// strips the ProfileGUID objects to shorten the message.
		assertTrue(host.until(() -> host.top() instanceof ADDCameraViewActivity && picture(host).getBackground() instanceof BitmapDrawable, 20000)
				|| fail(host.top() + " " + host.server.received("RunFilter2").toString().replaceAll("\\{\"ProfileGUID[^}]*\\]\\}", "")));
		assertEquals(Color.rgb(30, 120, 200), ((ADDCameraViewActivity) host.top()).bitmap.getPixel(1, 1));	// the server's camera picture, shown scaled
		assertEquals(1, Application.getThePurchaseManager().getSubscriptionStatus());
	}

	@Test
	public void liveCameraClosesForAnUnpaidDevice()
	{
		signIn();
		assertTrue(host.until(this::polled, 20000));
		// Without a grant, the status settles at 0 before the camera is tried.
		assertTrue(host.until(() -> Application.getThePurchaseManager().getSubscriptionStatus() == 0, 5000));
		more("Live Cameras");
		assertTrue(host.untilText("Exhibit Hall A", 20000));
		host.tapRow("Exhibit Hall A");
		// Opening a camera while unpaid sends a check with filter id 10325, and the camera screen
		// then closes back to the list.
		assertTrue(host.until(() -> host.server.received("RunFilter2").stream().anyMatch(r -> r.optJSONObject("body").optJSONObject("runInfo").optInt("FilterId") == 10325), 20000));
		assertTrue(host.until(() -> !(host.top() instanceof ADDCameraViewActivity) && host.texts().contains("Exhibit Hall A"), 20000));
	}

	@Test
	public void settingsPanelSetsTheServerUrlAndResetsTheCache()
	{
		signIn();
		more("App Settings");
		assertTrue(host.untilText("End Application", 20000));
		// The typed URL is the server's own with a slash added, so the app keeps talking to the
		// same server after Set. The config must hold exactly this text.
		String url = host.server.url() + "/";
		host.edits().get(host.edits().size() - 1).setText(url);
		host.click("Set");
		assertEquals("Now your URL is :" + url, ShadowToast.getTextOfLatestToast());
		assertEquals(url, Application.getTheConfig().getUrl());
		host.click("Reset cache");
		assertEquals("Reset Successful", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutStorageTheAppSaysSoAndEnds()
	{
		// With external storage marked as removed, the database cannot open and the start-up check
		// fails.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		host.launch();
		host.step();
		assertEquals("Could not open Database. Please check if SDCard is present. Exiting application...", ShadowToast.getTextOfLatestToast());
		// The process is not killed at once but only after the main looper idles three seconds,
		// which leaves the toast time to show.
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void afterTheProcessDiedTheHomeScreenComesBack()
	{
		signIn();
		// The running home screen's intent is kept so the screen can be rebuilt from it, as the
		// system would after restarting the process.
		Intent restored = host.top().getIntent();
		assertTrue(host.top() instanceof ADDHomeScreenActivity);
		// the process dies: its activities and in-memory screens are gone, the storage stays
		while (!host.stack.isEmpty())
			host.stack.remove(host.stack.size() - 1).pause().stop().destroy();
		// Clearing the static screen lookup and the init flag removes the in-memory state that a
		// new process would not have.
		ADDMainScreen.Lookup.clear();
		ADDApp.setInit(false);
		// The rebuilt home screen must reload its tiles from storage alone.
		host.stack.add(Robolectric.buildActivity(ADDHomeScreenActivity.class, restored).setup());
		assertTrue(host.texts().toString(), host.until(() -> host.texts().contains("Program"), 60000));
	}
}
