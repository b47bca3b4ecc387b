/*
 * Checks navigation from the signed-in home screen: the dashboard tiles with their icons and
 * targets, tile visibility per user, the tab row, the side drawer, back and home moves, and the
 * count badges beside tiles. The class registers its own shadows for TabHost and TabSpec through
 * @Config, and they apply to every test here. A tile is located from its label by climbing to the
 * first clickable parent. Screen changes are confirmed by text, by the top activity's class, or by
 * the size of the host's activity stack.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import renvolia.mobile.framework.ConstantString;

/** The dashboard grid, tabs, the drawer, home and back, and the badges, from the start. */
@RunWith(AppRunner.class)
@Config(shadows = {NavigationJobsTest.PhoneTabHost.class, NavigationJobsTest.PhoneTabSpec.class})
public class NavigationJobsTest
{
	/** The phone's own TabHost and TabSpec (Robolectric's stand-ins draw no tab bar). */
	@Implements(TabHost.class)
	public static class PhoneTabHost extends ShadowViewGroup
	{
	}

	// Like PhoneTabHost, this @Implements entry replaces Robolectric's default shadow. With an
	// empty body, calls go to the framework's own code.
	@Implements(TabHost.TabSpec.class)
	public static class PhoneTabSpec
	{
	}

	// Every test method gets a fresh host, and the @After method closes it.
	AppHost host = new AppHost();

	@After
	public void close()
	{
		host.close();
	}

	private void tap(String tag)
	{
		// A tagged view is clicked, and one step lets the click's effect happen before the next
		// check.
		host.root().findViewWithTag(tag).performClick();
		host.step();
	}

	/** The dashboard tile labelled with the text. */
	private View tile(String label)
	{
		// The climb stops at the first clickable ancestor of the label, which is the tile that
		// receives the tap.
		View v = host.find(label);
		while (!v.isClickable())
			v = (View) v.getParent();
		return v;
	}

	private Object icon(String label)
	{
		// The icon is read from the tile's menu item image, found through the app's generated id.
		return ((ImageView) tile(label).findViewById(ADDConstants.CustomR.id.menuItemImage())).getDrawable();
	}

	@Test
	public void dashboardTilesOpenTheirScreenOrTheWebPage()
	{
		host.signIn("anna@mcaa.example", "anna2016");
		assertTrue(host.texts().containsAll(java.util.List.of("Program", "Speakers", "Exhibitors", "Polls", "My Downloads", "Notifications", "Important", "MCAA Website", "Chair's Desk")));
		assertFalse(host.texts().contains("Web Site"));	// ConfMenuItem's label replaces the layout's

		// The server icon arrives after the screen shows, so the test waits until the top-left
		// pixel has the expected colour.
		assertTrue(host.until(() -> icon("MCAA Website") instanceof BitmapDrawable && ((BitmapDrawable) icon("MCAA Website")).getBitmap().getPixel(0, 0) == 0xff1f5fa8, 20000));	// ConfMenuItem's icon, from the server
		assertTrue(icon("Program") != null);	// the layout's drawable
		tile("MCAA Website").performClick();
		// The tile launches an external VIEW intent instead of an app screen.
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(ConstantString.STR_URL + "/pages/mcaa2016.html", browser.getDataString());	// ConfMenuItem's ItemData

		host.click("Notifications");
		// The All tab and a layout request mentioning this screen's id confirm which screen
		// loaded.
		assertTrue(host.shows("Exhibit hall reception"));
		assertTrue(host.texts().contains("All"));
		assertTrue(host.server.received("GetLayoutAndComposites2").toString().contains("12000610"));
	}

	@Test
	public void tileVisibilitySqlHidesTheChairsDeskFromOtherUsers()
	{
		// Another user sees the shared tiles, but the visibility query hides the restricted one.
		host.signIn("ben@mcaa.example", "ben2016");
		assertTrue(host.texts().contains("MCAA Website"));
		assertFalse(host.texts().contains("Chair's Desk"));
	}

	@Test
	public void tabsSwitchBetweenSiblingScreens()
	{
		host.signIn("anna@mcaa.example", "anna2016");
		host.click("Notifications");
		assertTrue(host.shows("Exhibit hall reception"));
		host.click("Important");
		assertTrue(host.shows("Room change"));
		assertFalse(host.texts().contains("Exhibit hall reception"));
		// The stack size is recorded before the tab switch so that a replaced screen can be told
		// from a pushed one.
		int screens = host.stack.size();
		host.click("All");
		assertTrue(host.shows("Exhibit hall reception"));
		assertEquals(screens, host.stack.size());	// the tab replaced its sibling
	}

	@Test
	public void drawerOpensScreensAndGoesHome()
	{
		host.signIn("anna@mcaa.example", "anna2016");
		host.openDrawer();
		// The drawer's items are checked before one is used, and the screen texts are the failure
		// message.
		assertTrue(host.texts().toString(), host.texts().containsAll(java.util.List.of("Home", "Change Password", "Sync", "Log Out")));
		host.click("Notifications");
		assertTrue(host.shows("Exhibit hall reception"));
		host.openDrawer();
		host.click("Home");
		// Home counts as reached only when the home activity is on top and the restricted tile
		// shows again.
		assertTrue(host.until(() -> host.top() instanceof ADDHomeScreenActivity && host.texts().contains("Chair's Desk"), 20000));
	}

	@Test
	public void homeIconBackKeyAndTheBackAndHomeTransforms()
	{
		host.signIn("anna@mcaa.example", "anna2016");
		host.click("Notifications");
		assertTrue(host.shows("Exhibit hall reception"));
		host.tapRow("Exhibit hall reception");
		// Close appears only on the announcement's detail screen, so finding it confirms the row
		// opened.
		assertTrue(host.shows("Close"));
		host.back();
		assertTrue(host.until(() -> host.texts().contains("All"), 20000));	// Back: the list again

		host.tapRow("Exhibit hall reception");
		assertTrue(host.shows("Close"));
		host.click("Close");	// transform 29
		assertTrue(host.shows("All"));
		host.tapRow("Exhibit hall reception");
		assertTrue(host.shows("Dashboard"));
		host.click("Dashboard");	// transform 35
		assertTrue(host.until(() -> host.top() instanceof ADDHomeScreenActivity, 20000));

		host.click("Important");
		assertTrue(host.shows("Room change"));
		host.tapRow("Room change");
		assertTrue(host.shows("Done"));
		host.click("Done");	// transform 33
		assertTrue(host.shows("Room change"));
		// The view tagged HOME goes straight to the home screen from the list.
		tap("HOME");
		assertTrue(host.until(() -> host.top() instanceof ADDHomeScreenActivity && host.texts().contains("Chair's Desk"), 20000));
	}

	@Test
	public void badgesCountTheEventsAnnouncements()
	{
		host.signIn("anna@mcaa.example", "anna2016");
		java.util.List<String> texts = host.texts();
		// A badge's count text, padded with spaces, comes directly before its tile label, so its
		// index is one less than the label's.
		assertEquals(texts.indexOf(" 3 ") + 1, texts.indexOf("Notifications"));	// GlobalConfig 2080 "ANC"
		assertEquals(texts.indexOf(" 1 ") + 1, texts.indexOf("Important"));	// "IMP"
		// The server-side change is picked up only through a manual sync, and the badge must show
		// 4 once the sync has run.
		host.server.update("Announcement", "5004", "Title", "Shuttle buses");
		SyncJobsTest.options(host, "Sync Now");
		host.dialogButton("OK");
		assertTrue(host.texts().toString(), host.until(() -> host.texts().contains(" 4 "), 30000));	// right after the sync
	}
}
