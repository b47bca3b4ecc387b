/*
 * Tests sync through the drawer's Sync dialog, the sync prompt shown after sign-in, push messages,
 * periodic sync and the sponsor banners. Each test drives the UI through AppHost and judges the
 * result by the requests host.server recorded and by rows in the local store. The static helpers
 * are shared: options opens the dialog and presses a button, and settle runs the app until server
 * traffic stops. synced checks whether a GetModifiedObjectsAfterTS request named a given object
 * type, push broadcasts a push intent, and banner finds the tappable ad image. Tests call settle
 * before counting requests, so late sync traffic after sign-in does not skew the counts.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.StoreMgr;

/** The drawer's Sync item ("Synchronization Options"): sync now, periodic sync, work offline; the launch prompt. */
@RunWith(AppRunner.class)
public class SyncJobsTest
{
	/**
	 * The session title the Program list shows from the server's data.
	 */
	static final String KEYNOTE = "Opening Keynote: Building Minnesota";
	/**
	 * The dialog text expected when a sync is attempted while working offline.
	 */
	static final String OFFLINE = "Unable to connect to the server. Please try again when there is network coverage";

	AppHost host = new AppHost();

	@After
	public void close()
	{
		// Runs after every test, pass or fail.
		host.close();
	}

	/** Drawer, Sync, then the button of the "Synchronization Options" dialog. */
	static void options(AppHost host, String button)
	{
		host.openDrawer();
		host.click("Sync");
		// String.valueOf turns a missing title into "null" instead of throwing while the dialog is
		// not yet up.
		host.until(() -> "Synchronization Options".equals(String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle())), 10000);
		// until's result is dropped above, so this assert is what fails the test if the dialog
		// never showed.
		assertEquals("Synchronization Options", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		host.dialogButton(button);
	}

	/** Runs until the server has had no request for a second. */
	static void settle(AppHost host)
	{
		// -1 never equals a list size, so the loop runs at least once.
		int n = -1;
		// received(null) counts every request. For example, sizes of 12, then 15, then 15 stop the
		// loop after two one-second runs.
		while (n != host.server.received(null).size())
		{
			n = host.server.received(null).size();
			host.run(1000);
		}
	}

	/** The Program tile: the session list. */
	static boolean programShows(AppHost host, String title)
	{
		host.click("Program");
		// Returns whether the title appeared and leaves the assert to the caller.
		return host.untilText(title, 20000);
	}

	@Test
	public void syncNowBringsAChangeMadeAtTheServer()
	{
		host.signIn("anna@mcaa.example", "anna2016");
		// Changes the row after the sign-in sync, so only a new sync can bring it.
		host.server.update("Agenda", "3101", "Title", "Keynote moved to Hall B");
		options(host, "Sync Now");
		assertTrue(AppHost.dialogShows("You have chosen to synchronize your device with the latest information on the server. This may take several moments, do you want to continue?"));
		host.dialogButton("OK");
		// Lets the sync finish before the list is opened.
		settle(host);
		assertTrue(host.texts().toString(), programShows(host, "Keynote moved to Hall B"));
	}

	@Test
	public void syncNowCancelledAsksNothingOfTheServer()
	{
		host.signIn("anna@mcaa.example", "anna2016");
		// Settles first so requests left over from sign-in are not counted in n.
		settle(host);
		int n = host.server.received("GetMCSchema").size();
		options(host, "Sync Now");
		host.dialogButton("Cancel");
		host.run(1000);
		// An unchanged GetMCSchema count shows Cancel started no sync.
		assertEquals(n, host.server.received("GetMCSchema").size());
	}

	@Test
	public void workOfflineRefusesServerCallsButListsStillWork()
	{
		host.signIn("anna@mcaa.example", "anna2016");
		assertTrue(programShows(host, KEYNOTE));
		// The back key leaves the session list for the home screen.
		host.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(host.until(() -> host.top() instanceof ADDHomeScreenActivity, 20000));
		// Settles so no late sync request lands after n is taken below.
		settle(host);
		options(host, "Work Offline");
		assertEquals("You are now working offline", ShadowToast.getTextOfLatestToast());
		// Going offline sets config value 11 of the master event to "0".
		assertEquals("0", Application.getTheConfigMgr().getValue(11, Application.getMasterEventId()));
		int n = host.server.received(null).size();
		options(host, "Sync Now");
		host.dialogButton("OK");
		host.run(1000);
		// A sync attempted offline ends in this dialog instead of a request.
		assertTrue(AppHost.dialogShows(OFFLINE));
		host.dialogButton("OK");
		// The list still fills from local data.
		assertTrue(programShows(host, KEYNOTE));
		// The same request total shows nothing left the device while offline.
		assertEquals(n, host.server.received(null).size());
	}

	@Test
	public void periodicSyncOffHoldsAcrossARestart()
	{
		host.signIn("anna@mcaa.example", "anna2016");
		options(host, "Disable periodic sync");
		assertEquals("Periodic sync disabled", ShadowToast.getTextOfLatestToast());
		assertTrue(!Application.isAutoSyncEnabled());
		// The setting must survive a restart of the app.
		host.restart();
		assertTrue(host.until(() -> host.top() instanceof ADDHomeScreenActivity && host.texts().contains("Program"), 60000));
		assertTrue(!Application.isAutoSyncEnabled());
		// The stored GlobalConfig setting also reads 0.
		assertEquals(0, StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetMCAutoSync());
		options(host, "Enable periodic sync");
		assertEquals("Periodic sync enabled", ShadowToast.getTextOfLatestToast());
		assertTrue(Application.isAutoSyncEnabled());
	}

	/**
	 * The prompt text shown when the server holds data the device lacks.
	 */
	static final String PROMPT = "Some data in the server is not synchronized with your device. This may take a few moments. You can choose to synchronize later by tapping on the icon on the top right.";

	/** A message for Anna arrives at the server (MessageInbox is not among the types the first sign-in syncs), then she signs in. */
	void signInAfterAServerChange()
	{
		host.server.update("MessageInbox", "9001", "AttendeeId", 1001);
		host.server.update("MessageInbox", "9001", "Subject", "Welcome to MCAA 2016");
		host.launch().typeSignIn("anna@mcaa.example", "anna2016");
		host.acceptTerms();
		// The prompt comes up after the terms have been accepted.
		assertTrue(host.until(() -> AppHost.dialogShows(PROMPT), 60000));
	}

	static boolean synced(AppHost host, int objectType)
	{
		// Scans the recorded sync requests; each body's "ot" field holds an object type.
		for (org.json.JSONObject r : host.server.received("GetModifiedObjectsAfterTS"))
			if (r.optJSONObject("body").optInt("ot") == objectType)
				return true;
		return false;
	}

	@Test
	public void enteringTheEventAfterAServerChangeAsksToSync()
	{
		signInAfterAServerChange();
		host.dialogButton("Sync Now");
		assertTrue(host.until(() -> host.top() instanceof ADDHomeScreenActivity && host.texts().contains("Program"), 60000));
		// Sync Now requested type 23007, and the new message's row is now stored locally.
		assertTrue(synced(host, 23007));
		assertEquals("Welcome to MCAA 2016", AppHost.sql("SELECT Subject FROM MessageInbox WHERE Id = 9001"));
	}

	@Test
	public void launchPromptSkipGoesHomeWithoutSyncing()
	{
		signInAfterAServerChange();
		host.dialogButton("Skip");
		assertTrue(host.until(() -> host.top() instanceof ADDHomeScreenActivity && host.texts().contains("Program"), 60000));
		host.run(1000);
		// Even after an extra second, Skip sent no request for type 23007.
		assertTrue(!synced(host, 23007));
	}

	/** The push service delivers a message to the app's receiver. */
	static void push(AppHost host, String collapseKey, String title, String message)
	{
		// Addresses the intent to the app's own package, with title, message, count "1" and
		// conference "2016" as extras.
		Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("collapse_key", collapseKey).putExtra("title", title).putExtra("message", message).putExtra("conference", "2016").putExtra("count", "1");
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		host.step();
	}

	/** A new announcement at the server, pushed with its object type as collapse key. */
	void announce()
	{
		// Stores the new row at the server first, so the sync the push triggers can find it.
		host.server.update("Announcement", "5004", "Title", "Shuttle buses");
		host.server.update("Announcement", "5004", "Message", "Buses leave at 18:00 from the main entrance.");
		push(host, "23016", "Shuttle buses", "Buses leave at 18:00 from the main entrance.");
	}

	@Test
	public void pushedMessageSyncsNotifiesAndCounts() throws Exception
	{
		host.signIn("anna@mcaa.example", "anna2016");
		settle(host);
		// The home screen shows a count of 3 before the push; after the announcement it should
		// read 4.
		assertTrue(host.texts().contains(" 3 "));
		// Pausing and stopping the top activity puts the app in the background, so the push should
		// become a notification rather than the in-app alert of the next test.
		host.stack.get(host.stack.size() - 1).pause().stop();	// the user leaves the app
		announce();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits for both the notification and a sync request for type 23016.
		assertTrue(host.until(() -> !shadowOf(nm).getAllNotifications().isEmpty() && synced(host, 23016), 20000));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Shuttle buses", shadowOf(n).getContentTitle().toString());
		assertEquals(1, n.number);	// the pushed count, once
		// Lets that sync finish before the notification is tapped.
		settle(host);
		// Tapping the notification opens the app, which should now show the count of 4.
		n.contentIntent.send();
		assertTrue(host.until(() -> host.top() instanceof ADDHomeScreenActivity && host.texts().contains(" 4 "), 60000));
	}

	@Test
	public void pushWhileTheAppShowsIsAnInAppAlert()
	{
		host.signIn("anna@mcaa.example", "anna2016");
		settle(host);
		announce();
		assertTrue(host.until(() -> AppHost.dialogShows("Shuttle buses\nBuses leave at 18:00 from the main entrance."), 20000));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// While the app is on screen, the push shows a dialog and posts no notification.
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	/** The sponsor banner of the screen on top: the ad's image, tappable. */
	static ImageView banner(View v)
	{
		// ImageButton also extends ImageView, so it is excluded; only plain images with a click
		// listener count.
		if (v instanceof ImageView && !(v instanceof ImageButton) && v.hasOnClickListeners())
			return (ImageView) v;
		// Searches depth first and returns the first match in child order; a view that is not a
		// ViewGroup ends the loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			ImageView f = banner(((ViewGroup) v).getChildAt(i));
			if (f != null)
				return f;
		}
		return null;
	}

	@Test
	public void sponsorBannersRotateAndOpenTheirTargets()
	{
		host.signIn("anna@mcaa.example", "anna2016");
		host.openDrawer();
		host.click("Sponsors");
		assertTrue(host.until(() -> host.texts().contains("Our Sponsors") && banner(host.root()) != null, 30000));
		ImageView first = banner(host.root());
		// Checking the colour of pixel (1, 1) shows the server's image was decoded and displayed.
		assertEquals(Color.rgb(200, 30, 30), ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(1, 1));	// Acme's image from the server
		first.performClick();
		// The tap started an activity whose data is the sponsor's target address.
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("http://www.acme-piping.example/mcaa2016", browser.getDataString());
		// The tap adds an Audit row with ActionId 108 and ObjectType 20012.
		assertTrue(host.until(() -> "20012".equals(AppHost.sql("SELECT ObjectType FROM Audit WHERE ActionId = 108")), 10000));	// the tap is audited
		// The != comparison checks object identity, so a different ImageView must now be showing.
		assertTrue(host.until(() -> banner(host.root()) != null && banner(host.root()) != first, 15000));	// the ad timer shows the next ad
		banner(host.root()).performClick();
		// The next ad's target opens a screen that lists the keynote.
		assertTrue(host.untilText(KEYNOTE, 30000));
	}

	@Test
	public void periodicSyncBringsAServerChangeWithoutATap()
	{
		// A short interval lets periodic sync fire well inside the 30000 wait below.
		host.server.update("GlobalConfig", "2043", "cValue", "2");	// MCAutoSyncInterval, seconds
		host.signIn("anna@mcaa.example", "anna2016");
		settle(host);
		host.server.update("Agenda", "3101", "Title", "Keynote moved to Hall B");
		// The local row changes without any tap.
		assertTrue(host.until(() -> "Keynote moved to Hall B".equals(AppHost.sql("SELECT Title FROM Agenda WHERE Id = 3101")), 30000));
		// The change came through a sync request for type 23003.
		assertTrue(synced(host, 23003));
		assertTrue(programShows(host, "Keynote moved to Hall B"));
	}
}
