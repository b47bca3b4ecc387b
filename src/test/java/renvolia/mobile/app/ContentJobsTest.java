package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import renvolia.mobile.framework.ConstantString;

/** Content jobs J33-J40: polls, live polls, results, pages, the floor plan, links, addresses and documents. */
@RunWith(AppRunner.class)
public class ContentJobsTest
{
	AppHost host = new AppHost();

	@After
	public void close()
	{
		host.close();
	}

	private void open(String tile, String shows)
	{
		host.signIn("anna@mcaa.example", "anna2016");
		host.click(tile);
		assertTrue(host.texts().toString(), host.untilText(shows, 30000));
	}

	private boolean toast(String text)
	{
		return host.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 20000);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T first(View v, Class<T> type)
	{
		if (type.isInstance(v) && v.getVisibility() == View.VISIBLE)
			return (T) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			T f = first(((ViewGroup) v).getChildAt(i), type);
			if (f != null)
				return f;
		}
		return null;
	}

	/** Taps the list row showing the text, as a finger does (the list's item click). */
	private void row(String text)
	{
		View v = host.find(text);
		while (!(v.getParent() instanceof AdapterView))
			v = (View) v.getParent();
		AdapterView<?> list = (AdapterView<?>) v.getParent();
		int pos = list.getPositionForView(v);
		list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		host.step();
	}

	/** The next Intent the app sent to another app (browser, viewer, mail, maps) with this action. */
	private Intent outside(String action)
	{
		Intent[] found = new Intent[1];
		host.until(() ->
		{
			ShadowActivity.IntentForResult i;
			while (found[0] == null && (i = shadowOf(host.top()).getNextStartedActivityForResult()) != null)
				if (action.equals(i.intent.getAction()))
					found[0] = i.intent;
			return found[0] != null;
		}, 20000);
		return found[0];
	}

	/** Taps the button of the latest dialog that shows the text. */
	private void dialogButton(String text)
	{
		Dialog d = ShadowDialog.getLatestDialog();
		host.until(() -> d.isShowing(), 5000);
		View b = findText(d.getWindow().getDecorView(), text);
		assertTrue("no " + text + " in the dialog", b != null);
		b.performClick();
		host.step();
	}

	private static View findText(View v, String text)
	{
		if (v instanceof Button && v.getVisibility() == View.VISIBLE && text.equals(((Button) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			View f = findText(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	private static String get(String url) throws Exception
	{
		try (InputStream in = new URL(url).openStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** J33 + J35: the survey question by question, Submit uploads the answers, the server stores them and its results page shows the tally. */
	@Test
	public void surveyIsAnsweredUploadedAndItsResultsShow() throws Exception
	{
		open("Polls", "MCAA 2016 Attendee Survey");
		row("MCAA 2016 Attendee Survey");
		assertTrue(host.untilText("How would you rate MCAA 2016 overall?", 20000));
		host.click("Next");
		assertEquals("Please select a response before you proceed.", ShadowToast.getTextOfLatestToast());
		host.click("Good");
		host.click("Next");
		assertTrue(host.untilText("Which tracks did you attend?", 5000));
		host.click("Business");
		host.click("Technology");
		host.click("Next");
		assertTrue(host.untilText("How did you hear about MCAA 2016?", 5000));
		first(host.root(), Spinner.class).setSelection(1);
		host.step();
		host.click("Next");
		assertTrue(host.untilText("What should we improve next year?", 5000));
		host.edits().get(0).setText("More exhibitors");
		host.click("Submit");
		assertTrue(toast("Thank you for your feedback."));
		assertEquals(1, host.server.votes(3611, 3622));
		assertEquals(1, host.server.votes(3612, 3625));
		assertEquals(1, host.server.votes(3613, 3628));
		assertEquals("More exhibitors", host.server.record("QnResult", "5").getString("cOptionData"));
		WebView results = first(host.root(), WebView.class);
		String url = shadowOf(results).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/PollResult.aspx?pollid=3601"));
		assertTrue(get(url).contains("Good: 1"));
	}

	/** J34: a live question's numbered buttons; the server tallies the vote; a second visit says it was answered. */
	@Test
	public void livePollVoteIsTalliedOnce()
	{
		open("Polls", "Which topic should the closing panel discuss?");
		row("Which topic should the closing panel discuss?");
		assertTrue(host.untilText("Submit", 20000));
		host.click("Submit");
		assertEquals("Please select a response before you proceed.", ShadowToast.getTextOfLatestToast());
		GridView grid = first(host.root(), GridView.class);
		host.until(() -> grid.getChildCount() == 9, 5000);
		((ViewGroup) grid.getChildAt(1)).findViewById(1).performClick();
		host.click("Submit");
		assertTrue(toast("Thank you for your vote!"));
		assertEquals(1, host.server.votes(3631, 2));
		assertTrue(host.untilText("Polls", 10000));
		row("Which topic should the closing panel discuss?");
		assertTrue(host.untilText("You have already responded to this question. Thank you for your vote!", 20000));
	}

	/** J36: a page the server serves shows in the screen's WebView; a PDF link offers the Docs viewer. */
	@Test
	public void webPageShowsAndPdfOffersAViewer() throws Exception
	{
		open("Event Info", "Venue");
		host.click("Venue");
		assertTrue(host.until(() -> first(host.root(), WebView.class) != null, 20000));
		String url = shadowOf(first(host.root(), WebView.class)).getLastLoadedUrl();
		assertEquals(ConstantString.STR_URL + "/pages/venue.html", url);
		assertTrue(get(url).contains("Minneapolis Convention Center"));
		host.top().onBackPressed();
		host.step();
		host.click("Program Book");
		Intent viewer = outside(Intent.ACTION_VIEW);
		assertEquals("https://docs.google.com/gview?url=" + ConstantString.STR_URL + "/docs/program.pdf", viewer.getDataString());
	}

	/** J37: the first visit downloads the plan; then snap.html shows it, a search highlights a booth, an unknown name says so. */
	@Test
	public void floorPlanDownloadsThenSearchesBooths()
	{
		open("Event Info", "Floor Plan");
		host.click("Floor Plan");
		assertTrue(toast("The map is being downloaded for first time use, please try again after a few moments. Thank you."));
		assertTrue(host.untilText("Venue", 10000));
		host.run(2000);
		host.click("Floor Plan");
		assertTrue(host.until(() -> first(host.root(), WebView.class) != null, 20000));
		ShadowWebView plan = shadowOf(first(host.root(), WebView.class));
		assertTrue(plan.getLastLoadDataWithBaseURL().data.contains("floorplan.svg"));
		EditText search = host.edits().get(0);
		search.setText("Badger");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("javascript:search('booth102')", plan.getLastLoadedUrl());
		search.setText("Nobody");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(toast("No information available"));
	}

	/** J40: a served document is downloaded to My Downloads, e-mailed and deleted there. */
	@Test
	public void documentIsDownloadedMailedAndDeleted()
	{
		open("Event Info", "Documents");
		host.click("Documents");
		assertTrue(host.untilText("Program Book", 20000));
		row("Program Book");
		dialogButton("Download");
		assertTrue(host.until(() -> host.server.received(null).size() > 0 && ShadowDialog.getLatestDialog() != null, 5000));
		host.run(2000);
		host.top().onBackPressed();
		host.step();
		host.top().onBackPressed();
		host.step();
		host.click("My Downloads");
		assertTrue(host.texts().toString(), host.untilText("Downloaded", 20000));
		assertTrue(host.texts().contains("program.pdf"));
		row("program.pdf");
		dialogButton("Email");
		assertTrue(outside(Intent.ACTION_SEND) != null);
		row("program.pdf");
		dialogButton("Delete");
		assertTrue(host.untilText("No downloads yet", 10000));
	}
}
