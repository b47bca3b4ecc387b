/*
 * Exercises the list screens (program, speakers and exhibitors) by signing in, opening a screen
 * and driving its ListView directly with taps, hand-built touch events, and measure and layout
 * calls. Most checks read the visible rows as text through the host. Several also inspect the
 * requests the server received, which tells local filtering and search apart from server-side
 * paging and search. Some tests change the local store with raw SQL and then force a reload, so
 * what appears afterwards can only come from re-reading that store.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import renvolia.mobile.framework.StoreMgr;

/** List jobs: browse and open, filter, day strip, A-Z index, pull to refresh, paging, multi-select, search. */
@RunWith(AppRunner.class)
public class ListJobsTest
{
	AppHost host = new AppHost();

	@After
	public void close()
	{
		host.close();
	}

	private boolean rowsShow(String text)
	{
		// The rows are matched as one joined string, so a partial title can match any row. The
		// wait allows for rows that fill in asynchronously.
		return host.until(() -> host.rows().toString().contains(text), 20000);
	}

	private View tagged(String tag)
	{
		// The filter and day-strip controls are found by their view tags.
		return host.root().findViewWithTag(tag);
	}

	private void touch(View v, int action, float x, float y)
	{
		// The down time and the event time are both now, so each event stands on its own. The
		// event is recycled because MotionEvent.obtain takes it from a shared pool.
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void programListsTheFirstDayAndATapOpensTheSession()
	{
		host.signIn("anna@mcaa.example", "anna2016").open("Program");
		assertTrue(rowsShow("Drones on the Jobsite"));
		// The first day lists exactly four sessions.
		assertEquals(4, host.rows().size());
		host.tapRow("BIM for Mechanical Contractors");
		// The session is known to have opened when a layout request mentioning its id reaches the
		// server, not from anything drawn.
		assertTrue(host.until(() -> host.server.received("GetLayoutAndComposites2").toString().contains("12002411"), 20000));
	}

	@Test
	public void longPressOffersOpenAndTheActionsWhoseConditionHolds()
	{
		host.signIn("anna@mcaa.example", "anna2016").open("Program");
		assertTrue(rowsShow("Drones on the Jobsite"));
		ListView l = host.list();
		// The list is laid out first so that it has child views. Without a layout, getChildAt
		// would find no rows.
		l.layout(0, 0, 320, 800);
		// The long press targets the last visible row. Its menu must offer only the actions whose
		// condition holds for that row, so Join Online is absent.
		assertTrue(l.showContextMenuForChild(l.getChildAt(l.getChildCount() - 1)));
		host.step();
		List<String> items = new ArrayList<>();
		// The context menu shows as a dialog, so its item texts are collected from that dialog's
		// decor view.
		AppHost.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), items);
		assertTrue(items.toString(), items.contains("Open") && items.contains("Speaker Profile") && !items.contains("Join Online"));
	}

	@Test
	public void aListWithNoRowsSaysSo()
	{
		host.signIn("anna@mcaa.example", "anna2016").open("Program");
		assertTrue(rowsShow("Drones on the Jobsite"));
		// Every Agenda row is deleted from the local store. Refreshing the table object kept in
		// the list's tag then leaves nothing to show.
		StoreMgr.FilterResultStore.GetRowsForRawSQL("DELETE FROM Agenda", null, 2016);
		host.list().setSelection(0);
		((renvolia.mobile.app.ui.ADDTable) host.list().getTag()).refresh();
		assertTrue(host.untilText("No information available", 20000));
	}

	@Test
	public void filterByTrackReloadsTheList()
	{
		host.signIn("anna@mcaa.example", "anna2016").open("Program");
		assertTrue(rowsShow("Drones on the Jobsite"));
		tagged("VPfilter").performClick();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView options = (ListView) pw.getContentView();
		// Each option view is built from the adapter, and performItemClick runs only for the
		// option whose text contains Technology.
		for (int i = 0; i < options.getAdapter().getCount(); i++)
		{
			View v = options.getAdapter().getView(i, null, options);
			if (AppHost.texts(v, new ArrayList<>()).contains("Technology"))
				options.performItemClick(v, i, 0);
		}
		assertTrue(host.until(() -> host.rows().size() == 2, 20000));
		// Each row string joins the title, time, room and speaker with vertical bars. Only the two
		// sessions of the chosen track remain.
		assertEquals("[BIM for Mechanical Contractors | 10:00 - 11:00 | Room 102 | Elena Petrov, Drones on the Jobsite | 13:30 - 14:30 | Room 102 | Frank Haugen]", host.rows().toString());
	}

	@Test
	public void dayStripStepsThroughTheDays()
	{
		host.signIn("anna@mcaa.example", "anna2016").open("Program");
		assertTrue(host.shows("Mon, June 13"));
		// Next moves one day forward, and each step reloads that day's rows.
		tagged("VPnext").performClick();
		assertTrue(host.untilText("Tue, June 14", 5000));
		assertTrue(rowsShow("Mobile Apps for Field Crews"));
		assertEquals(3, host.rows().size());
		tagged("VPprevious").performClick();
		assertTrue(rowsShow("Opening Keynote"));
		// The strip wraps around: a Previous press from the first day lands on the last day.
		tagged("VPprevious").performClick();
		assertTrue(host.untilText("Wed, June 15", 5000));
		assertTrue(rowsShow("Closing Session: Looking Ahead"));
		assertEquals(3, host.rows().size());
	}

	@Test
	public void pullingTheListDownReloadsIt()
	{
		host.signIn("anna@mcaa.example", "anna2016").open("Program");
		assertTrue(rowsShow("Drones on the Jobsite"));
		// The title is changed in the store directly, so only a reload can bring the new text onto
		// the screen.
		StoreMgr.FilterResultStore.GetRowsForRawSQL("UPDATE Agenda SET Title = 'Drones and Robots' WHERE Id = 3104", null, 2016);
		ListView l = host.list();
		// A downward drag from the top edge: down at y 5, then move and up at y 300, which is a
		// 295 px pull that triggers the reload.
		touch(l, MotionEvent.ACTION_DOWN, 100, 5);
		touch(l, MotionEvent.ACTION_MOVE, 100, 300);
		touch(l, MotionEvent.ACTION_UP, 100, 300);
		assertTrue(rowsShow("Drones and Robots"));
	}

	@Test
	public void exhibitorsComeFromTheServerPageByPage()
	{
		host.signIn("anna@mcaa.example", "anna2016").open("Exhibitors");
		assertTrue(host.shows("Acme Piping Supply"));
		// The first page holds five exhibitors.
		assertTrue(host.until(() -> host.rows().size() == 5, 20000));
		ListView l = host.list();
		// Measuring and laying the list out 4000 px tall brings the last row into view, which
		// requests the next page. Ten rows and a PageNumber 2 request show the page came from the
		// server.
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 4000);
		assertTrue(host.until(() -> host.rows().size() == 10, 20000));
		assertTrue(host.rows().get(9).startsWith("Jackson Fire Protection"));
		assertTrue(host.server.received("RunFilter2").toString().contains("\"PageNumber\":2"));
	}

	/** Ticks a row of a multi-select list: a touch near its right edge, then the tap. */
	private void tick(String row)
	{
		// The down event lands 5 px from the display's right edge, so the tap that follows ticks
		// the row.
		touch(host.list(), MotionEvent.ACTION_DOWN, host.top().getWindowManager().getDefaultDisplay().getWidth() - 5, 5);
		host.tapRow(row);
	}

	private void speakers()
	{
		host.signIn("anna@mcaa.example", "anna2016");
		host.click("Speakers");
		assertTrue(host.texts().toString(), rowsShow("Adeyemi, Henry"));
	}

	private void search(String text)
	{
		host.edits().get(0).setText(text);
		// The search is started with the image button, found through the app's generated id.
		host.root().findViewById(ADDConstants.CustomR.id.image_btn_search()).performClick();
		host.step();
	}

	@Test
	public void ticksRowsAndAddsThemToMySchedule()
	{
		host.signIn("anna@mcaa.example", "anna2016").open("Program");
		assertTrue(rowsShow("Drones on the Jobsite"));
		host.click("Add to My Schedule");
		// With nothing ticked, the action refuses with a toast and adds nothing.
		assertEquals("Please select at least one record.", ShadowToast.getTextOfLatestToast());
		tick("BIM for Mechanical Contractors");
		tick("Drones on the Jobsite");
		host.click("Add to My Schedule");
		host.toast("2 sessions added to your schedule");
		// The two ticked sessions become ScheduledSession records 1 and 2, holding session ids
		// 3103 and 3104, and both carry the signed-in user's attendee id 1001.
		assertEquals("3103 3104", host.server.record("ScheduledSession", "1").optInt("SessionId") + " " + host.server.record("ScheduledSession", "2").optInt("SessionId"));
		assertEquals(1001, host.server.record("ScheduledSession", "2").optInt("AttendeeId"));
	}

	@Test
	public void speakersShowInLetterSectionsAndTheIndexJumps()
	{
		speakers();
		// Each row string starts with the letter of its section, and in this data every speaker
		// opens a new letter.
		assertEquals("[A | Adeyemi, Henry | FieldSoft, B | Berg, Ivan | Berg & Moe LLP, H | Haugen, Frank | SkyView Surveys, L | Lindqvist, Grace | North Star Trades Council, N | Nguyen, Carla | Nguyen Builders, O | Olsen, David | Olsen Safety Group, P | Petrov, Elena | Petrov Engineering]", host.rows().toString());
		ListView l = host.list();
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(278, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 278);
		// the index bar: 27 cells of 10 px from y 4 (#, A-Z); N is the 15th, its row the 5th (after A, B, H, L)
		touch(l, MotionEvent.ACTION_DOWN, 470, 4 + 10 * 14.5f);
		touch(l, MotionEvent.ACTION_UP, 470, 4 + 10 * 14.5f);
		// The list is measured and laid out again so that the jump takes effect before the first
		// visible position is read.
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(278, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 278);
		// Zero-based position 4 is the fifth row, the first in section N.
		assertEquals(4, l.getFirstVisiblePosition());
	}

	@Test
	public void searchFindsSpeakersLocally()
	{
		speakers();
		// A lowercase query still finds the capitalised entry, and only that one row remains.
		search("petrov");
		assertTrue(host.until(() -> host.rows().toString().equals("[P | Petrov, Elena | Petrov Engineering]"), 20000));
	}

	@Test
	public void searchFindsExhibitorsAtTheServer()
	{
		host.signIn("anna@mcaa.example", "anna2016").open("Exhibitors");
		assertTrue(host.shows("Acme Piping Supply"));
		// For exhibitors, the term is sent to the server as the filter's Value in a RunFilter2
		// request, and the list shows only the one match the server returns.
		search("Fire");
		assertTrue(host.until(() -> host.rows().toString().equals("[Jackson Fire Protection | Booth 110 | Fire Protection]"), 20000));
		assertTrue(host.server.received("RunFilter2").toString().contains("\"Value\":\"Fire\""));
	}
}
