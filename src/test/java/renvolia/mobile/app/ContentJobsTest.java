package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import renvolia.mobile.framework.ConstantString;

/** Content jobs: polls, live polls, results, pages, the floor plan, links, addresses and documents. */
@RunWith(AppRunner.class)
public class ContentJobsTest
{
	/**
	 * Each test instance gets its own host, closed after the test.
	 */
	AppHost host = new AppHost();

	@After
	public void close()
	{
		host.close();
	}

	/** The survey question by question, Submit uploads the answers, the server stores them and its results page shows the tally. */
	@Test
	public void surveyIsAnsweredUploadedAndItsResultsShow()
	{
		host.signIn("anna@mcaa.example", "anna2016").open("Polls", "MCAA 2016 Attendee Survey");
		assertTrue(host.untilText("How would you rate MCAA 2016 overall?", 20000));
		host.click("Next");
		// Next with nothing picked keeps the question and only shows this toast.
		assertEquals("Please select a response before you proceed.", ShadowToast.getTextOfLatestToast());
		host.click("Good");
		host.click("Next");
		assertTrue(host.untilText("Which tracks did you attend?", 5000));
		host.click("Business");
		host.click("Technology");
		host.edits().get(0).setText("Also the BIM workshop");
		host.click("Next");
		assertTrue(host.untilText("How did you hear about MCAA 2016?", 5000));
		// Each tally below must stay at 1, so going back and forward must not add votes again.
		host.click("Previous");	// back and on again: the answers are kept, not repeated
		assertTrue(host.untilText("Which tracks did you attend?", 5000));
		host.click("Next");
		assertTrue(host.untilText("How did you hear about MCAA 2016?", 5000));
		// The selection's listener runs on the next step, so step before Next or the answer may be
		// missing.
		AppHost.first(host.root(), Spinner.class).setSelection(1);
		host.step();
		host.click("Next");
		assertTrue(host.untilText("What should we improve next year?", 5000));
		host.edits().get(0).setText("More exhibitors");
		host.click("Submit");
		host.toast("Thank you for your feedback.");
		// One vote per picked option, after the Previous and Next round trip included.
		assertEquals(1, host.server.votes(3611, 3622));
		assertEquals(1, host.server.votes(3612, 3624));
		assertEquals(1, host.server.votes(3612, 3625));
		assertEquals(1, host.server.votes(3613, 3628));
		// Free-text answers are stored as records, not as votes.
		assertEquals("Also the BIM workshop", host.server.record("QnResult", "4").optString("cOptionData"));
		assertEquals("More exhibitors", host.server.record("QnResult", "6").optString("cOptionData"));
		WebView results = AppHost.first(host.root(), WebView.class);
		String url = shadowOf(results).getLastLoadedUrl();
		// After Submit, the screen's WebView loads the poll's results page.
		assertTrue(url, url.endsWith("/PollResult.aspx?pollid=3601"));
		assertTrue(host.texts().toString(), host.texts().contains("Poll Results"));
	}

	/** A session's poll: its feedback poll from the program's long-press menu asks about each presenter by name, until the session ends. */
	@Test
	public void sessionFeedbackAsksAboutItsPresenter()
	{
		// Ticks here are seconds: now in milliseconds divided by 1000, plus 3600. The feedback
		// poll is offered only while the session has not ended.
		host.server.update("Agenda", "3101", "EndTimeTicks", System.currentTimeMillis() / 1000 + 3600);	// the keynote ends in an hour
		host.signIn("anna@mcaa.example", "anna2016").open("Program");
		assertTrue(host.shows("Opening Keynote: Building Minnesota"));
		host.longPress("Opening Keynote: Building Minnesota", "Session Feedback");
		assertTrue(host.texts().toString(), host.untilText("How useful was this session?", 20000));
		host.click("Very useful");
		host.click("Next");
		assertTrue(host.untilText("How would you rate Carla Nguyen?", 5000));
		host.click("Excellent");
		host.click("Submit");
		host.toast("Thank you for your feedback.");
		assertEquals(1, host.server.votes(3616, 3664));
	}

	/** A live question's numbered buttons; the server tallies the vote; a second visit says it was answered. */
	@Test
	public void livePollVoteIsTalliedOnce()
	{
		host.signIn("anna@mcaa.example", "anna2016").open("Polls", "Which topic should the closing panel discuss?");
		assertTrue(host.untilText("Submit", 20000));
		host.click("Submit");
		assertEquals("Please select a response before you proceed.", ShadowToast.getTextOfLatestToast());
		GridView grid = AppHost.first(host.root(), GridView.class);
		// The cells are added after the grid shows, so wait for all 9 before clicking into the
		// second one.
		host.until(() -> grid.getChildCount() == 9, 5000);
		((ViewGroup) grid.getChildAt(1)).findViewById(1).performClick();
		host.click("Submit");
		host.toast("Thank you for your vote!");
		assertEquals(1, host.server.votes(3631, 2));
		// After the vote the app returns to the Polls list, so the second visit goes through the
		// list again.
		assertTrue(host.untilText("Polls", 10000));
		host.tapRow("Which topic should the closing panel discuss?");
		assertTrue(host.untilText("You have already responded to this question. Thank you for your vote!", 20000));
	}

	/** A page the server serves shows in the screen's WebView; a PDF link offers the Docs viewer. */
	@Test
	public void webPageShowsAndPdfOffersAViewer() 
	{
		host.signIn("anna@mcaa.example", "anna2016").open("Event Info", "Venue");
		assertTrue(host.until(() -> AppHost.first(host.root(), WebView.class) != null, 20000));
		String url = shadowOf(AppHost.first(host.root(), WebView.class)).getLastLoadedUrl();
		assertEquals(ConstantString.STR_URL + "/pages/venue.html", url);
		host.back();
		host.tapTile("Program Book");
		Intent viewer = host.outside(Intent.ACTION_VIEW);
		// A PDF opens outside the app, through the Docs viewer with the document's full URL as its
		// parameter.
		assertEquals("https://docs.google.com/gview?url=" + ConstantString.STR_URL + "/docs/program.pdf", viewer.getDataString());
	}

	/** The floor plan: the first visit downloads the plan; then snap.html shows it, a search highlights a booth, an unknown name says so, a booth tap shows its exhibitor. */
	@Test
	public void floorPlanDownloadsThenSearchesBooths()
	{
		host.signIn("anna@mcaa.example", "anna2016").open("Event Info", "Floor Plan");
		// The first visit only starts the download and goes back to the Event Info tiles.
		host.toast("The map is being downloaded for first time use, please try again after a few moments. Thank you.");
		assertTrue(host.untilText("Venue", 10000));
		// This gives the download time to finish before the second tap, which then shows the plan.
		host.run(2000);
		host.tapTile("Floor Plan");
		assertTrue(host.until(() -> AppHost.first(host.root(), WebView.class) != null, 20000));
		ShadowWebView plan = shadowOf(AppHost.first(host.root(), WebView.class));
		assertTrue(plan.getLastLoadDataWithBaseURL().data.contains("floorplan.svg"));
		EditText search = host.edits().get(0);
		search.setText("Badger");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search turns the exhibitor's name into its booth id and calls the page's search
		// function.
		assertEquals("javascript:search('booth102')", plan.getLastLoadedUrl());
		search.setText("Nobody");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.toast("No information available");
		// a booth tap (snap.html sends showdetails:<id>) shows its exhibitor's popup; its Details link (dummynav:) opens the exhibitor
		WebView view = AppHost.first(host.root(), WebView.class);
		// These calls stand in for the page. The client must handle its custom schemes instead of
		// loading them.
		plan.getWebViewClient().shouldOverrideUrlLoading(view, "showdetails:booth102");
		assertTrue(plan.getLastLoadedUrl(), plan.getLastLoadedUrl().startsWith("javascript:showObjDetails('<B>Badger Boilers</B><BR/>Booth 102<BR/>"));
		plan.getWebViewClient().shouldOverrideUrlLoading(view, "dummynav:details");
		assertTrue(host.texts().toString(), host.until(() -> host.texts().stream().anyMatch(t -> t.trim().equals("Badger Boilers: HVAC products and services for mechanical contractors.")), 20000));
	}

	/** A served document is downloaded to My Downloads, e-mailed and deleted there. */
	@Test
	public void documentIsDownloadedMailedAndDeleted()
	{
		host.signIn("anna@mcaa.example", "anna2016").open("Event Info", "Documents");
		assertTrue(host.untilText("Exhibitor Guide", 20000));
		// The expected URL is lower-cased, since that is how the list's relative path comes back
		// once resolved.
		String guide = ConstantString.STR_URL.toLowerCase() + "/docs/exhibitor-guide.pdf";	// the list's "./docs/exhibitor-guide.pdf" as prepareImageUrl resolves it
		host.tapRow("Exhibitor Guide");
		host.dialogButton("Open");
		String viewer = host.outside(Intent.ACTION_VIEW).getDataString();
		assertTrue(viewer, viewer.endsWith("url=" + guide));
		host.tapRow("Exhibitor Guide");
		host.dialogButton("Email");
		assertEquals(guide, host.outside(Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT));
		host.tapRow("Program Book");
		host.dialogButton("Download");
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.AlertDialog
				&& "This file will be downloaded. Please check My Tote Bag.".equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage()))));
		// Once the download has finished, the row offers Open and no longer Download.
		host.run(2000);
		host.tapRow("Program Book");
		assertTrue(host.until(() -> AppHost.dialogShows("Open"), 10000) && !AppHost.dialogShows("Download"));
		host.dialogButton("Cancel");
		// Two steps back reach the screen with My Downloads.
		host.back();
		host.back();
		host.click("My Downloads");
		assertTrue(host.texts().toString(), host.untilText("Downloaded", 20000));
		assertTrue(host.texts().contains("program.pdf"));
		host.tapRow("program.pdf");
		host.dialogButton("Email");
		assertTrue(host.outside(Intent.ACTION_SEND) != null);
		host.tapRow("program.pdf");
		host.dialogButton("Delete");
		// Deleting the only download leaves the empty-list text.
		assertTrue(host.untilText("No downloads yet", 10000));
	}

	/** Web, e-mail and video links leave the app with their intents; a map link shows its marker in MapActivity. */
	@Test
	public void linksLeaveTheAppAndMapShowsMarker()
	{
		host.signIn("anna@mcaa.example", "anna2016").open("Event Info", "Links");
		assertTrue(host.untilText("MCAA Web Site", 20000));
		host.tapTile("MCAA Web Site");
		assertEquals("http://www.mcaa.org", host.outside(Intent.ACTION_VIEW).getDataString());
		host.tapTile("E-mail the Organizers");
		assertEquals("info@mcaa.example", host.outside(Intent.ACTION_SEND).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		host.tapTile("Welcome Video");
		Intent video = host.outside(Intent.ACTION_VIEW);
		assertEquals("video/*", video.getType());
		assertEquals("http://www.mcaa.org/videos/welcome-2016.mp4", video.getDataString());
		host.tapTile("Venue Map");
		assertTrue(host.until(() -> host.top() instanceof MapActivity, 10000));
		com.google.android.gms.maps.model.Marker marker = ((com.google.android.gms.maps.SupportMapFragment) ((MapActivity) host.top())
				.getSupportFragmentManager().findFragmentById(com.tordetec.MCAA2016.R.id.map)).getMap().getMarkers().get(0);
		// The marker takes the venue's coordinates from the link.
		assertEquals(44.9695, marker.getPosition().latitude, 1e-6);
		assertEquals("Minneapolis Convention Center", marker.getTitle());
	}

	/**
	 * This signs in, opens the named venue and waits for its address to show.
	 */
	private void venue(String name, String address)
	{
		host.signIn("anna@mcaa.example", "anna2016").open("Event Info", "Venues");
		assertTrue(host.untilText(name, 20000));
		host.tapRow(name);
		assertTrue(host.untilText(address, 20000));
	}

	/**
	 * The map button is the image button beside the address, in the same parent. Step so the
	 * options dialog is shown before its title is read.
	 */
	private void mapButton(String address, String choice)
	{
		View field = host.find(address);
		ViewGroup line = (ViewGroup) field.getParent();
		AppHost.first(line, android.widget.ImageButton.class).performClick();
		host.step();
		assertEquals("Map Options", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		host.dialogButton(choice);
	}

	/** The address's map button shows the geocoded point in ADDLocator, directions between the address and the phone's place, and Cancel no map. */
	@Test
	@Config(shadows = ContentPhoneGeocoder.class)
	public void addressShowsOnMapAndGivesDirections()
	{
		String address = "1301 2nd Avenue South, Minneapolis, MN 55403";
		venue("Minneapolis Convention Center", address);
		mapButton(address, "Location");
		assertTrue(host.until(() -> host.top() instanceof renvolia.mobile.app.ui.ADDLocator, 10000));
		assertTrue(host.texts().contains(address));
		host.back();
		android.location.Location here = new android.location.Location("gps");
		here.setLatitude(44.98);
		here.setLongitude(-93.27);
		android.location.LocationManager lm = (android.location.LocationManager) host.top().getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled("gps", true);
		shadowOf(lm).setLastKnownLocation("gps", here);
		mapButton(address, "Direction");
		// saddr is the phone's last known place, and daddr is the point the geocoder gives for the
		// address.
		assertEquals("http://maps.google.com/maps?saddr=44.98,-93.27&daddr=44.9695,-93.2738", host.outside(Intent.ACTION_VIEW).getDataString());
		// This drains the activities started so far, so the check after Cancel sees only what
		// Cancel starts.
		while (shadowOf(host.top()).getNextStartedActivityForResult() != null)
			continue;	// what the app started so far
		mapButton(address, "Cancel");
		// Even two seconds after Cancel, nothing may have been started.
		host.run(2000);
		assertTrue(shadowOf(host.top()).getNextStartedActivityForResult() == null);
	}

	/**
	 * The app may show a message as a toast or in an alert dialog, so either counts. The wait
	 * gives up after 10 s.
	 */
	private boolean shown(String message)
	{
		return host.until(() -> message.equals(ShadowToast.getTextOfLatestToast()) || ShadowDialog.getShownDialogs().stream().anyMatch(d ->
				d instanceof android.app.AlertDialog && message.equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage()))), 10000);
	}

	/** An address the geocoder does not know gives the error. */
	@Test
	@Config(shadows = ContentPhoneGeocoder.class)
	public void addressUnknownPlaceFails()
	{
		venue("Closing Reception Rooftop", "Rooftop Terrace, Mill City Quarter");
		mapButton("Rooftop Terrace, Mill City Quarter", "Location");
		// The geocoder returns no place for this address, and the app reports it with this
		// message.
		assertTrue(shown("An error occured."));
	}

	/** A download while offline says so. */
	@Test
	public void downloadOfflineSaysUnableToConnect()
	{
		host.signIn("anna@mcaa.example", "anna2016").open("Event Info", "Documents");
		assertTrue(host.untilText("Exhibitor Guide", 20000));
		// the push registration that follows sign-in, and the purchase manager's first subscription poll (filter 12001332, 5 s after start;
		// the next comes minutes later), would find the phone offline and say so in a dialog over the documents dialog
		assertTrue(host.until(() -> host.server.received("HandlePNRegistration").stream().anyMatch(r -> r.optJSONObject("body").optString("regId").equals(host.registrationId)), 20000));
		assertTrue(host.until(() -> host.server.received("RunFilter2").stream().anyMatch(r -> r.optInt("user") == 1001 && r.optJSONObject("body").optJSONObject("runInfo").optInt("FilterId") == 12001332), 20000));
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) host.top().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// With no active network the app treats the phone as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		host.tapRow("Exhibitor Guide");
		host.dialogButton("Download");
		assertTrue(shown("Unable to connect to the server. Please try again when there is network coverage"));
	}
}
