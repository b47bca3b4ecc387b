package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import android.app.Dialog;
import android.provider.CalendarContract;
import android.widget.CheckBox;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** J25-J32: actions on records (server and local), reached from the dashboard's "My Event" tile. */
@RunWith(AppRunner.class)
public class ActionJobsTest
{
	AppHost host = new AppHost();

	@After
	public void close()
	{
		host.close();
	}

	/** Signs in as Anna and taps through the screens, each tap waiting for its text. */
	void open(String... taps)
	{
		if (host.top() == null)
			host.signIn("anna@mcaa.example", "anna2016");
		for (String tap : taps)
		{
			String t = tap;
			assertTrue(t + " not in " + host.texts() + rows(), shows(tap));
			ListView l = list();
			for (int i = 0; l != null && i < l.getAdapter().getCount(); i++)
			{
				View row = l.getAdapter().getView(i, null, l);
				if (texts(row, new ArrayList<>()).contains(t))
				{
					l.performItemClick(row, i, l.getAdapter().getItemId(i));
					host.step();
					t = null;
					break;
				}
			}
			if (t != null)
				tile(t);
		}
	}

	/** Taps a grid tile by its label (in grids other than the dashboard the tile's image takes the tap), else the view showing the text. */
	void tile(String label)
	{
		for (View v = host.find(label); v != null && !(v instanceof AbsListView); v = v.getParent() instanceof View ? (View) v.getParent() : null)
		{
			ImageView image = image(v);
			if (image != null)
			{
				image.performClick();
				host.step();
				return;
			}
		}
		host.click(label);
	}

	static ImageView image(View v)
	{
		if (v instanceof ImageView && v.isClickable())
			return (ImageView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (image(((ViewGroup) v).getChildAt(i)) != null)
				return image(((ViewGroup) v).getChildAt(i));
		return null;
	}

	ListView list()
	{
		List<View> views = new ArrayList<>(List.of(host.root()));
		for (int i = 0; i < views.size(); i++)
			if (views.get(i) instanceof ListView && views.get(i).getVisibility() == View.VISIBLE)
				return (ListView) views.get(i);
			else if (views.get(i) instanceof ViewGroup)
				for (int k = 0; k < ((ViewGroup) views.get(i)).getChildCount(); k++)
					views.add(((ViewGroup) views.get(i)).getChildAt(k));
		return null;
	}

	/** Every text the rows of the list show, in order. */
	List<String> rows()
	{
		List<String> out = new ArrayList<>();
		ListView l = host.top() == null ? null : list();
		for (int i = 0; l != null && i < l.getAdapter().getCount(); i++)
			out.addAll(texts(l.getAdapter().getView(i, null, l), new ArrayList<>()));
		return out;
	}

	static List<String> texts(View v, List<String> out)
	{
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	boolean shows(String text)
	{
		return host.until(() -> host.texts().contains(text) || rows().contains(text), 20000);
	}

	/** Waits for a toast with the text. */
	void toast(String text)
	{
		assertTrue("toast " + ShadowToast.getTextOfLatestToast() + " on " + host.texts(), host.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 20000));
	}

	static String sql(String query)
	{
		DAOInstanceData d = StoreMgr.FilterResultStore.GetRowsForRawSQL(query, null, 2016);
		return d == null || d.RecordList == null || d.RecordList.isEmpty() ? null : ((DAOPropertyData) ((DAOInstanceData) d.RecordList.elementAt(0)).DataList.elementAt(0)).Value;
	}

	@Test
	public void sendMessageRunsOnTheServerAndSyncBringsIt()
	{
		open("My Event", "Attendees", "Ben Ortiz");
		assertTrue(host.texts() + " " + rows(), host.untilText("Send Message", 20000));
		host.edits().get(1).setText("See you at the dinner?");
		host.click("Send Message");
		toast("Message sent to Ben Ortiz");
		assertEquals("See you at the dinner?", host.server.record("MessageInbox", "1").optString("Body"));
		// the follow-up sync of 23006/23007 brought the sent copy into the app's database
		assertTrue(host.until(() -> "(no subject)".equals(sql("SELECT Subject FROM MessageSent WHERE ToId = 1002")), 20000));
	}

	/** Waits for the button (or any view) showing the text, then taps it. */
	void press(String text)
	{
		assertTrue(text + " not on " + host.texts(), host.untilText(text, 20000));
		host.click(text);
	}

	void back()
	{
		host.top().onBackPressed();
		host.step();
	}

	/** The titles of the events the app put in the device calendar. */
	static List<String> calendar()
	{
		List<String> out = new ArrayList<>();
		for (ShadowContentResolver.InsertStatement i : shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements())
			if (i.getUri().toString().endsWith("/events"))
				out.add(i.getContentValues().getAsString(CalendarContract.Events.TITLE));
		return out;
	}

	CheckBox checkBox()
	{
		assertTrue(host.untilText("Copy my schedule to the device calendar", 20000));
		List<View> views = new ArrayList<>(List.of(host.root()));
		for (int i = 0; i < views.size(); i++)
			if (views.get(i) instanceof CheckBox)
				return (CheckBox) views.get(i);
			else if (views.get(i) instanceof ViewGroup)
				for (int k = 0; k < ((ViewGroup) views.get(i)).getChildCount(); k++)
					views.add(((ViewGroup) views.get(i)).getChildAt(k));
		throw new AssertionError("no check box on " + host.texts());
	}

	void dialogButton(String text)
	{
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue("no dialog", d != null && d.isShowing());
		host.run(300);
		SyncJobsTest.tap(host, text);
	}

	@Test
	public void actionsCheckMandatoryFieldsAndAskFirst()
	{
		open("My Event", "Attendees", "Ben Ortiz");
		press("Send Message");
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Following fields are required:\n1: Message"));
		press("Request Appointment");
		assertTrue(SyncJobsTest.dialogShows("Are you sure you want to Request Appointment ?"));
		dialogButton("Cancel");
		host.run(1000);
		assertEquals(0, host.server.received("RequestAppointment").size() + host.server.received("SendMessage").size());
	}

	@Test
	public void addToScheduleShowsInMyScheduleAndSavedNotesReachTheServer()
	{
		open("My Event", "Sessions", "Safety Culture on the Jobsite");
		press("Add to My Schedule");
		toast("Event added to your schedule");
		back();
		back();
		open("My Schedule", "Safety Culture on the Jobsite");
		assertTrue(host.untilText("Save Notes", 20000));
		host.edits().get(0).setText("Bring the incident log");
		press("Save Notes");
		toast("Saved Successfully");
		SyncJobsTest.options(host, "Sync Now");
		SyncJobsTest.tap(host, "OK");
		// the forward sync uploads the row and the server stores the note
		assertTrue(host.until(() -> {
			JSONObject stored = host.server.record("CalendarEvent", sql("SELECT Id FROM CalendarEvent WHERE ObjectId = 3102"));
			return stored != null && "Bring the incident log".equals(stored.optString("Notes"));
		}, 60000));
	}

	@Test
	public void appointmentsAreRequestedAndAnsweredAtTheServer()
	{
		open("My Event", "Attendees", "Ben Ortiz");
		// meanwhile Ben's phone asked Anna for a meeting: his copy (1) and hers (2)
		String[] columns = { "AttendeeId", "OtherId", "OtherName", "PairId", "Requester", "Status", "Subject" };
		String[][] rows = { { "1", "1002", "1001", "Anna Keller", "2", "1002", "1", "Boiler retrofit bid" }, { "2", "1001", "1002", "Ben Ortiz", "1", "1002", "1", "Boiler retrofit bid" } };
		for (String[] r : rows)
			for (int i = 0; i < columns.length; i++)
				host.server.update("Appointment", r[0], columns[i], r[i + 1]);
		press("Request Appointment");
		dialogButton("OK");
		toast("Appointment requested with Ben Ortiz");
		back();
		back();
		open("Appointments");
		assertTrue(rows().toString(), shows("Ben Ortiz: Meeting with Anna Keller") && rows().contains("Requested"));
		open("Ben Ortiz: Boiler retrofit bid");
		press("Accept");
		toast("Appointment accepted");
		assertEquals(2, host.server.record("Appointment", "1").optInt("Status"));
		assertTrue(host.until(() -> "2".equals(sql("SELECT Status FROM Appointment WHERE Id = 2")), 20000));
	}

	@Test
	public void calendarSyncCopiesTheScheduleToTheDeviceCalendarUntilTurnedOff()
	{
		open("My Event", "Sessions", "Drones on the Jobsite");
		press("Add to My Schedule");
		toast("Event added to your schedule");
		back();
		back();
		open("Calendar Sync");
		checkBox().setChecked(true);
		press("Save");
		toast("Calendar sync enabled");
		assertTrue(calendar().toString(), calendar().contains("Drones on the Jobsite"));
		checkBox().setChecked(false);
		press("Save");
		toast("Calendar sync disabled");
		back();
		open("Sessions", "Mobile Apps for Field Crews");
		press("Add to My Schedule");
		toast("Event added to your schedule");
		assertTrue(calendar().toString(), !calendar().contains("Mobile Apps for Field Crews"));
	}

	@Test
	public void badgeScanCapturesALeadAndAnUnreadableCodeIsRefused()
	{
		open("My Event", "Scan Badge");
		host.scan("ID=1002^Ben^Ortiz^ben@mcaa.example^555-0102^Project Manager^Ortiz Mechanical");
		assertTrue(host.until(() -> "128".equals(sql("SELECT cOrigin FROM Lead WHERE cRegId = '1002'")), 20000));
		open("My Leads");
		assertTrue(rows().toString(), host.until(() -> rows().contains("Ben Ortiz") && rows().contains("Ortiz Mechanical"), 20000));
		back();
		open("Scan Exhibitor");
		host.scan("hello");
		toast("Unable to retrieve information. Please check the code you are scanning.");
	}

	@Test
	public void leadsAreEmailedSavedAndUploaded()
	{
		open("My Event", "Attendees", "Ben Ortiz");
		press("Capture as Lead");
		assertTrue(host.until(() -> "256".equals(sql("SELECT cOrigin FROM Lead WHERE cAttendeeId = '1002'")), 20000));
		back();
		back();
		open("Lead Retrieval");
		press("E-mail Leads");
		toast("Email composed");
		press("Save Leads");
		toast("File saved in Renvolia folder");
		press("Upload Leads");
		toast("Uploaded");
		assertTrue(host.until(() -> "0".equals(sql("SELECT cDirty FROM Lead WHERE cAttendeeId = '1002'")), 20000));
		assertEquals("Ortiz", host.server.record("Lead", sql("SELECT cid FROM Lead WHERE cAttendeeId = '1002'")).optString("cLastName"));
	}

	@Test
	public void leadByRegistrationIdIsListedAndAnUnknownExhibitorIsNotFound()
	{
		open("My Event", "Lead Retrieval");
		assertTrue(host.untilText("Capture by Registration ID", 20000));
		host.edits().get(0).setText("1002");
		press("Capture by Registration ID");
		assertTrue(rows().toString(), host.until(() -> rows().contains("Ben Ortiz") && rows().contains("Registration ID"), 20000));
		assertEquals("128", sql("SELECT cOrigin FROM Lead WHERE cRegId = '1002' AND cAttendeeId = '1002'"));
		back();
		back();
		open("Find Exhibitor");
		assertTrue(host.untilText("Find", 20000));
		host.edits().get(0).setText("Zeppelin Pumps");
		host.click("Find");
		toast("No exhibitor found");
	}

	@Test
	public void leadByNameIsSavedWithTheTypedNamesAndListed()
	{
		open("My Event", "Lead Retrieval");
		assertTrue(host.untilText("Capture by Name", 20000));
		host.edits().get(1).setText("Clara");
		host.edits().get(2).setText("Nguyen");
		press("Capture by Name");
		assertTrue(rows().toString(), host.until(() -> rows().contains("Clara Nguyen") && rows().contains("Name"), 20000));
		assertEquals("512", sql("SELECT cOrigin FROM Lead WHERE cFirstName = 'Clara' AND cLastName = 'Nguyen'"));
	}

	@Test
	public void anActionOnAnEditedFormAsksToSaveFirst()
	{
		open("My Event", "Attendees", "Ben Ortiz");
		assertTrue(host.untilText("Send My Card", 20000));
		host.edits().get(1).setText("Draft not yet saved");
		press("Send My Card");
		toast("Please click save before performing this action.");
		assertEquals(0, host.server.received("SendContactCard").size());
	}
}
