/*
 * End-to-end Robolectric tests that drive the app the way a user does through AppHost: sign in,
 * tap through screens, run record actions, then check the toast, the app's SQL database, the fake
 * server's records and received requests, and the device calendar's content-resolver inserts.
 * JUnit makes a new instance for each test, so each test gets its own host, and @After closes it.
 * open signs in only when nothing is on screen, so later calls carry on from the current screen.
 * The helpers press, calendar and checkBox wait up to 20 seconds for text before acting or
 * reading.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import android.provider.CalendarContract;
import android.widget.CheckBox;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import renvolia.mobile.framework.Utilities;

/** Actions on records (server and local), reached from the dashboard's "My Event" tile. */
@RunWith(AppRunner.class)
public class ActionJobsTest
{
	AppHost host = new AppHost();

	/**
	 * Runs after every test, whether it passed or failed.
	 */
	@After
	public void close()
	{
		host.close();
	}

	/** Signs in as Anna and taps through the screens, each tap waiting for its text. */
	void open(String... taps)
	{
		// A null top means no screen is showing yet; later open calls, such as open("Ben Ortiz")
		// after back(), skip signing in and tap onward from where the test stands.
		if (host.top() == null)
			host.signIn("anna@mcaa.example", "anna2016");
		host.open(taps);
	}

	@Test
	public void sendMessageRunsOnTheServerAndSyncBringsIt()
	{
		open("My Event", "Attendees", "Ben Ortiz");
		// The failure message lists the visible texts and row texts, to show which screen the app
		// stopped on.
		assertTrue(host.texts() + " " + host.rowTexts(), host.untilText("Send Message", 20000));
		// The second editable field takes the message body.
		host.edits().get(1).setText("See you at the dinner?");
		host.click("Send Message");
		host.toast("Message sent to Ben Ortiz");
		// The action ran at the server: its inbox record 1 holds the typed body.
		assertEquals("See you at the dinner?", host.server.record("MessageInbox", "1").optString("Body"));
		// the follow-up sync of 23006/23007 brought the sent copy into the app's database
		assertTrue(host.until(() -> "(no subject)".equals(AppHost.sql("SELECT Subject FROM MessageSent WHERE ToId = 1002")), 20000));
	}

	/** Waits for the button (or any view) showing the text, then taps it. */
	void press(String text)
	{
		// Failing here names the text and everything that was visible instead.
		assertTrue(text + " not on " + host.texts(), host.untilText(text, 20000));
		host.click(text);
	}

	/** The titles and places of the events the app put in the device calendar. */
	static List<String> calendar()
	{
		List<String> out = new ArrayList<>();
		// Only inserts whose URI ends in "/events" count; each becomes "title @ location", the
		// form the tests compare against, such as "Drones on the Jobsite @ Room 102". The list
		// holds every insert since the test began.
		for (ShadowContentResolver.InsertStatement i : shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements())
			if (i.getUri().toString().endsWith("/events"))
				out.add(i.getContentValues().getAsString(CalendarContract.Events.TITLE) + " @ " + i.getContentValues().getAsString(CalendarContract.Events.EVENT_LOCATION));
		return out;
	}

	CheckBox checkBox()
	{
		assertTrue(host.untilText("Copy my schedule to the device calendar", 20000));
		// Breadth-first walk of the view tree: children of each ViewGroup are appended to the list
		// being walked, so the index loop reaches every view and returns the first CheckBox in
		// level order.
		List<View> views = new ArrayList<>(List.of(host.root()));
		for (int i = 0; i < views.size(); i++)
			if (views.get(i) instanceof CheckBox)
				return (CheckBox) views.get(i);
			else if (views.get(i) instanceof ViewGroup)
				for (int k = 0; k < ((ViewGroup) views.get(i)).getChildCount(); k++)
					views.add(((ViewGroup) views.get(i)).getChildAt(k));
		// Reached only when the whole tree has been walked without finding a CheckBox.
		throw new AssertionError("no check box on " + host.texts());
	}

	@Test
	public void actionsCheckMandatoryFieldsAndAskFirst()
	{
		open("My Event", "Attendees", "Ben Ortiz");
		press("Send Message");
		// Send Message with an empty body is refused; the toast lists required fields numbered
		// from 1, and Message comes first.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Following fields are required:\n1: Message"));
		press("Request Appointment");
		assertTrue(AppHost.dialogShows("Are you sure you want to Request Appointment ?"));
		host.dialogButton("Cancel");
		// The 1000 ms run gives any wrongly sent request time to reach the server, so the zero
		// count means neither action was sent.
		host.run(1000);
		assertEquals(0, host.server.received("RequestAppointment").size() + host.server.received("SendMessage").size());
		// the actions keep their places (each has its own position) when the screen opens again
		List<String> shown = host.texts();
		host.back();
		open("Ben Ortiz");
		assertTrue(host.texts().toString(), host.until(() -> host.texts().equals(shown), 20000));
	}

	@Test
	public void addToScheduleShowsInMyScheduleAndSavedNotesReachTheServer()
	{
		open("My Event", "Sessions", "Safety Culture on the Jobsite");
		press("Add to My Schedule");
		host.toast("Event added to your schedule");
		host.back();
		host.back();
		open("My Schedule", "Safety Culture on the Jobsite");
		assertTrue(host.untilText("Save Notes", 20000));
		host.edits().get(0).setText("Bring the incident log");
		press("Save Notes");
		host.toast("Saved Successfully");
		// Sync Now is chosen through the helper in SyncJobsTest, and its dialog is confirmed with
		// OK.
		SyncJobsTest.options(host, "Sync Now");
		host.dialogButton("OK");
		// the forward sync uploads the row and the server stores the note
		assertTrue(host.until(() -> {
			// The server record is looked up by the Id of the local row for object 3102; the wait
			// is 60 seconds because the upload follows a full sync.
			JSONObject stored = host.server.record("CalendarEvent", AppHost.sql("SELECT Id FROM CalendarEvent WHERE ObjectId = 3102"));
			return stored != null && "Bring the incident log".equals(stored.optString("Notes"));
		}, 60000));
	}

	@Test
	public void appointmentsAreRequestedAndAnsweredAtTheServer()
	{
		open("My Event", "Calendar Sync");
		// Calendar sync is switched on first so that the appointment accepted later is copied to
		// the device calendar.
		checkBox().setChecked(true);
		press("Save");
		host.toast("Calendar sync enabled");
		host.back();
		open("Attendees", "Ben Ortiz");
		// meanwhile Ben's phone asked Anna for a meeting at his booth: his copy (1) and hers (2)
		String[] columns = { "AttendeeId", "OtherId", "OtherName", "PairId", "Requester", "Status", "Subject", "Start", "End", "Location" };
		// Each row's first entry is the record id and the rest line up with columns, so r[i + 1]
		// is the value for columns[i]. Start and End are JSON dates in ms, 1,800,000 ms apart,
		// half an hour.
		String[][] rows = { { "1", "1002", "1001", "Anna Keller", "2", "1002", "1", "Boiler retrofit bid", "/Date(1465898400000)/", "/Date(1465900200000)/", "Booth 102" },
				{ "2", "1001", "1002", "Ben Ortiz", "1", "1002", "1", "Boiler retrofit bid", "/Date(1465898400000)/", "/Date(1465900200000)/", "Booth 102" } };
		for (String[] r : rows)
			for (int i = 0; i < columns.length; i++)
				host.server.update("Appointment", r[0], columns[i], r[i + 1]);
		// Anna asks Ben for half an hour from 10:30 on 14 June, at the lobby bar
		assertTrue(host.untilText("Request Appointment", 20000));
		// Month 5 is the sixth month, as months count from 0. The expected Start below,
		// 1465900200000, equals the End of Ben's meeting, and the expected End is 1,800,000 ms
		// later.
		host.pickDateTime("Change Date Time", 2016, 5, 14, 10, 30);
		// The third editable field holds the location.
		host.edits().get(2).setText("Lobby bar");
		press("Request Appointment");
		// OK answers the "are you sure" question that every action asks first.
		host.dialogButton("OK");
		host.toast("Appointment requested with Ben Ortiz");
		JSONObject request = host.server.record("Appointment", "3");
		assertEquals("/Date(1465900200000)/ /Date(1465902000000)/ Lobby bar", request.optString("Start") + " " + request.optString("End") + " " + request.optString("Location"));
		host.back();
		host.back();
		open("Appointments");
		// The new request is listed by its default subject, with its status shown as Requested.
		assertTrue(host.rowTexts().toString(), host.shows("Ben Ortiz: Meeting with Anna Keller") && host.rowTexts().contains("Requested"));
		open("Ben Ortiz: Boiler retrofit bid");
		press("Accept");
		host.toast("Appointment accepted");
		// Accepting changes Ben's copy (record 1) at the server from status 1 to 2; Anna's copy
		// (record 2) takes the same status through sync.
		assertEquals(2, host.server.record("Appointment", "1").optInt("Status"));
		assertTrue(host.until(() -> "2".equals(AppHost.sql("SELECT Status FROM Appointment WHERE Id = 2")), 20000));
		// the accepted meeting is in the phone's calendar, at its place
		assertTrue(calendar().toString(), host.until(() -> calendar().contains("Appointment with: Ben Ortiz\nBoiler retrofit bid @ Booth 102"), 20000));
	}

	@Test
	public void calendarSyncCopiesTheScheduleToTheDeviceCalendarUntilTurnedOff()
	{
		open("My Event", "Sessions", "Drones on the Jobsite");
		press("Add to My Schedule");
		host.toast("Event added to your schedule");
		host.back();
		host.back();
		open("Calendar Sync");
		checkBox().setChecked(true);
		press("Save");
		host.toast("Calendar sync enabled");
		// The session added before sync was switched on is copied as soon as sync is enabled.
		assertTrue(calendar().toString(), calendar().contains("Drones on the Jobsite @ Room 102"));
		checkBox().setChecked(false);
		press("Save");
		host.toast("Calendar sync disabled");
		host.back();
		open("Sessions", "Mobile Apps for Field Crews");
		press("Add to My Schedule");
		host.toast("Event added to your schedule");
		// Earlier inserts stay in the list, so only the absence of the session added after
		// disabling is checked.
		assertTrue(calendar().toString(), !calendar().toString().contains("Mobile Apps for Field Crews"));
	}

	@Test
	public void badgeScanCapturesALeadAndAnUnreadableCodeIsRefused()
	{
		open("My Event", "Scan Badge");
		// Badge text is one string of "^"-separated fields; the lead is matched by the
		// registration id 1002 that follows "ID=".
		host.scan("ID=1002^Ben^Ortiz^ben@mcaa.example^555-0102^Project Manager^Ortiz Mechanical");
		// Each capture path stores its own cOrigin: 128 here and for capture by registration id,
		// 32 for an exhibitor link, 256 for an attendee, 512 for capture by name.
		assertTrue(host.until(() -> "128".equals(AppHost.sql("SELECT cOrigin FROM Lead WHERE cRegId = '1002'")), 20000));
		open("My Leads");
		assertTrue(host.rowTexts().toString(), host.until(() -> host.rowTexts().contains("Ben Ortiz") && host.rowTexts().contains("Ortiz Mechanical"), 20000));
		host.back();
		open("Scan Exhibitor");
		// Text that is neither badge data nor an exhibitor link is refused with a toast.
		host.scan("hello");
		host.toast("Unable to retrieve information. Please check the code you are scanning.");
		open("Scan Exhibitor");
		// The l parameter names exhibitor 3202, the one named Badger Boilers.
		host.scan("http://www.mcaa.example/ResolveExhibitor.aspx?l=3202");
		assertTrue(host.until(() -> "32".equals(AppHost.sql("SELECT cOrigin FROM Lead WHERE cCompany = 'Badger Boilers'")), 20000));
		assertTrue(host.rows().toString(), host.until(() -> host.rows().contains("Badger Boilers | Exhibitor visit"), 20000));	// My Leads labels the visit
	}

	@Test
	public void leadsAreEmailedSavedAndUploaded() throws Exception
	{
		open("My Event", "Attendees", "Ben Ortiz");
		press("Capture as Lead");
		assertTrue(host.rowTexts().toString(), host.until(() -> host.rowTexts().contains("Ben Ortiz") && host.rowTexts().contains("Attendee"), 20000));
		assertEquals("256", AppHost.sql("SELECT cOrigin FROM Lead WHERE cAttendeeId = '1002'"));
		host.back();
		host.back();
		host.back();
		open("Lead Retrieval");
		press("E-mail Leads");
		host.toast("Email composed");
		Intent send = host.outside(Intent.ACTION_SEND);
		Uri attachment = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The attachment is a content URI, and the read-grant flag lets the mail app open it.
		assertEquals("content", attachment.getScheme());	// the file stays private: the mail app is let read it through this address
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Reading the URI through the content resolver proves the lead file was written and
		// contains the captured lead.
		assertTrue(attachment.toString(), new String(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(attachment).readAllBytes()).contains("Ortiz"));	// the file written
		press("Save Leads");
		host.toast("File saved in Renvolia folder");
		press("Upload Leads");
		host.toast("Uploaded");
		// cDirty drops to 0 once the upload is done, and the server record is keyed by the lead's
		// local cid.
		assertTrue(host.until(() -> "0".equals(AppHost.sql("SELECT cDirty FROM Lead WHERE cAttendeeId = '1002'")), 20000));
		assertEquals("Ortiz", host.server.record("Lead", AppHost.sql("SELECT cid FROM Lead WHERE cAttendeeId = '1002'")).optString("cLastName"));
	}

	/** Ids given ahead of the clock (many rows saved in one second) are not given again after a restart. */
	@Test
	public void leadIdIsNewAfterARestart() throws Exception
	{
		open();
		int last = 0;
		// Calls within one second count past the clock: if the first gives T seconds, the
		// hundredth gives T + 99, each stored in preferences.
		for (int i = 0; i < 100; i++)
			last = Utilities.getNumericId(2016);
		// Clearing the static field by reflection (null target, as it is static) makes the next
		// call reload the last id from preferences, as a new process would.
		Field counter = Utilities.class.getDeclaredField("_lastNumericId");	// a new process starts without it
		counter.setAccessible(true);
		counter.setInt(null, 0);
		host.restart();
		open("My Event", "Attendees", "Ben Ortiz");
		press("Capture as Lead");
		assertTrue(host.until(() -> AppHost.sql("SELECT cid FROM Lead WHERE cAttendeeId = '1002'") != null, 20000));
		// After the restart the next id counts on from the stored T + 99, so it exceeds last even
		// if the clock has not caught up.
		assertTrue(Integer.parseInt(AppHost.sql("SELECT cid FROM Lead WHERE cAttendeeId = '1002'")) > last);
	}

	@Test
	public void leadByRegistrationIdIsListedAndAnUnknownExhibitorIsNotFound()
	{
		open("My Event", "Lead Retrieval");
		assertTrue(host.untilText("Capture by Registration ID", 20000));
		host.edits().get(0).setText("1002");
		press("Capture by Registration ID");
		assertTrue(host.rowTexts().toString(), host.until(() -> host.rowTexts().contains("Ben Ortiz") && host.rowTexts().contains("Registration ID"), 20000));
		// Capture by registration id stores the same cOrigin, 128, as a scanned badge.
		assertEquals("128", AppHost.sql("SELECT cOrigin FROM Lead WHERE cRegId = '1002' AND cAttendeeId = '1002'"));
		host.back();
		host.back();
		open("Find Exhibitor");
		assertTrue(host.untilText("Find", 20000));
		host.click("Find");
		host.toast("Please enter a valid name");
		// The extra second of running shows the empty-name refusal does not open another screen
		// afterwards.
		host.run(1000);
		assertTrue(host.texts().toString(), host.texts().contains("Find Exhibitor"));	// no next screen
		host.edits().get(0).setText("Zeppelin Pumps");
		host.click("Find");
		host.toast("No exhibitor found");
	}

	@Test
	public void leadByNameIsSavedWithTheTypedNamesAndListed()
	{
		open("My Event", "Lead Retrieval");
		assertTrue(host.untilText("Capture by Name", 20000));
		host.edits().get(1).setText("Clara");
		host.edits().get(2).setText("Nguyen");
		press("Capture by Name");
		assertTrue(host.rowTexts().toString(), host.until(() -> host.rowTexts().contains("Clara Nguyen") && host.rowTexts().contains("Name"), 20000));
		assertEquals("512", AppHost.sql("SELECT cOrigin FROM Lead WHERE cFirstName = 'Clara' AND cLastName = 'Nguyen'"));
		host.back();
		assertTrue(host.untilText("Capture for My Booth", 20000));
		host.edits().get(1).setText("Dora");
		host.edits().get(2).setText("Lind");
		press("Capture for My Booth");
		assertTrue(host.rowTexts().toString(), host.until(() -> host.rowTexts().contains("Dora Lind"), 20000));
		// A booth capture stores cObjectType 10062, the object type that exhibitor rows in
		// CalendarEvent use.
		assertEquals("10062", AppHost.sql("SELECT cObjectType FROM Lead WHERE cFirstName = 'Dora' AND cOrigin = 512"));
	}

	@Test
	public void anActionOnAnEditedFormAsksToSaveFirst()
	{
		open("My Event", "Attendees", "Ben Ortiz");
		assertTrue(host.untilText("Send My Card", 20000));
		// Editing a field without saving leaves the form changed, so the action is refused and
		// nothing reaches the server.
		host.edits().get(1).setText("Draft not yet saved");
		press("Send My Card");
		host.toast("Please click save before performing this action.");
		assertEquals(0, host.server.received("SendContactCard").size());
	}

	@Test
	public void exhibitorAndContactAreAddedToAndRemovedFromMyLists()
	{
		open("Exhibitors", "Badger Boilers");
		press("Add to My Schedule");
		// Checked at once, before the toast, so the screen must not switch to Remove while the
		// action runs.
		assertFalse(host.texts().contains("Remove from My Schedule"));
		host.toast("Exhibitor added to your schedule");
		// Removal sets Deleted to 1 and leaves the row, so the same query is reused before and
		// after.
		String exhibitor = "SELECT Deleted FROM CalendarEvent WHERE ObjectType = 10062 AND ObjectId = 3202";
		assertEquals("0", AppHost.sql(exhibitor));
		host.back();
		host.back();
		// My Schedule lists the exhibitor, whose screen now offers only Remove; Remove goes back to the refreshed list
		open("My Event", "My Schedule");
		assertTrue(host.shows("Exhibitor, Booth 102"));
		open("Badger Boilers");
		assertTrue(host.untilText("Remove from My Schedule", 20000));
		assertFalse(host.texts().contains("Add to My Schedule"));
		host.click("Remove from My Schedule");
		host.toast("Exhibitor removed from your schedule");
		assertEquals("1", AppHost.sql(exhibitor));
		assertTrue(host.untilText("Your schedule is empty.", 20000));
		host.back();
		open("Attendees", "Ben Ortiz");
		press("Add to My Contacts");
		host.toast("Attendee added to My Contacts");
		press("Remove from My Contacts");
		host.toast("Attendee removed from My Contacts");
		assertEquals("1", AppHost.sql("SELECT Deleted FROM CalendarEvent WHERE ObjectType = 23001 AND ObjectId = 1002"));
	}

	@Test
	public void speakerIsScheduledWithNotesAndKeptAsAFavoriteWithNotes()
	{
		open("Speakers", "Nguyen, Carla");
		press("Add to My Schedule");
		// paper notes and the removals are offered only for a speaker in My Schedule and My Favorites
		assertTrue(host.texts().toString(), !host.texts().contains("Save Notes") && !host.texts().contains("Remove from My Schedule") && !host.texts().contains("Remove from Favorites"));
		host.toast("Presenter added to your schedule");
		host.back();
		open("Nguyen, Carla");
		assertTrue(host.untilText("Save Notes", 20000));
		host.edits().get(0).setText("Ask about the stadium job");
		press("Save Notes");
		host.toast("Saved Successfully");
		// Schedule notes for a speaker go to CalendarEvent; favorite notes go to the Favorite
		// table, checked further down.
		assertEquals("Ask about the stadium job", AppHost.sql("SELECT Notes FROM CalendarEvent WHERE ObjectType = 12003301 AND ObjectId = 3001"));
		press("Remove from My Schedule");
		host.toast("Presenter removed from your schedule");
		assertEquals("1", AppHost.sql("SELECT Deleted FROM CalendarEvent WHERE ObjectType = 12003301 AND ObjectId = 3001"));
		open("Nguyen, Carla");
		press("Add to Favorites");
		host.toast("Presenter added to your favorites");
		host.back();
		host.back();
		open("My Event", "My Favorites", "Carla Nguyen");
		assertTrue(host.untilText("Save Notes", 20000));
		host.edits().get(0).setText("Keynote: bring questions");
		press("Save Notes");
		host.toast("Saved Successfully");
		assertEquals("Keynote: bring questions", AppHost.sql("SELECT Notes FROM Favorite WHERE EventId = 3001"));
		press("Remove from Favorites");
		host.toast("Presenter removed from your favorites");
		assertTrue(host.untilText("No favorites yet.", 20000));
	}

	@Test
	public void toDoJoinsMyScheduleIsEditedThereAndRemoved()
	{
		open("My To-dos", "Book the hotel");
		press("Add to My Schedule");
		host.toast("Item added to your schedule");
		host.back();
		host.back();
		open("My Event", "My Schedule", "Book the hotel");
		assertTrue(host.untilText("Remove from My Schedule", 20000));
		host.edits().get(1).setText("Two nights at the MCAA rate");
		press("Save");
		host.toast("Saved Successfully");
		assertEquals("Two nights at the MCAA rate", AppHost.sql("SELECT Notes FROM ScheduleItem WHERE Title = 'Book the hotel'"));
		press("Remove from My Schedule");
		host.toast("Item removed from your schedule");
		assertTrue(host.untilText("Your schedule is empty.", 20000));
		// Removing a to-do deletes its ScheduleItem row, so the query finds no row and gives null.
		assertEquals(null, AppHost.sql("SELECT Id FROM ScheduleItem"));
	}

	/** A message's archive, then a filter action: the list's long-press "Archive All" runs a local filter and refreshes the list. */
	@Test
	public void messageIsArchivedThenArchiveAllEmptiesTheInbox()
	{
		host.signIn("anna@mcaa.example", "anna2016");
		for (String[] m : new String[][] { { "7", "Dinner?" }, { "8", "Booth tour" } })
		{
			// Records 7 and 8 go to attendee 1001, Anna, and reach the app with the sync below.
			host.server.update("MessageInbox", m[0], "AttendeeId", 1001);
			host.server.update("MessageInbox", m[0], "FromName", "Ben Ortiz");
			host.server.update("MessageInbox", m[0], "Subject", m[1]);
		}
		SyncJobsTest.options(host, "Sync Now");
		host.dialogButton("OK");
		open("My Event", "Messages", "From Ben Ortiz: Dinner?");
		press("Archive");
		host.toast("Message is archived");
		assertEquals("1", AppHost.sql("SELECT Archived FROM MessageInbox WHERE Id = 7"));
		assertTrue(host.rowTexts().toString(), host.until(() -> host.rowTexts().contains("From Ben Ortiz: Booth tour") && !host.rowTexts().contains("From Ben Ortiz: Dinner?"), 20000));
		// Archive All marks the remaining message as archived as well, so the list ends up empty.
		host.longPress("From Ben Ortiz: Booth tour", "Archive All");
		assertTrue(host.texts().toString(), host.untilText("No messages.", 20000));
		assertEquals("1", AppHost.sql("SELECT Archived FROM MessageInbox WHERE Id = 8"));
	}
}
