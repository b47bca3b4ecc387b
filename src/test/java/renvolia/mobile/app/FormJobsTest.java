/*
 * Drives the session-detail and to-do form screens the way a user would: the AppHost signs in,
 * taps and waits, and each test then checks both what the screen shows and what the server
 * recorded or received. Each test gets a fresh host from the field initializer, and the @After
 * method closes it, so no screen or server state is shared between tests. The private helpers at
 * the end open the form, either blank through New To-do or filled by tapping a row of the to-do
 * list, and alertMessage reads the latest dialog after one host step.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.ase.widget.NumberPicker;

/** A session's details; create, edit and delete a to-do; its field widgets and checks. */
@RunWith(AppRunner.class)
public class FormJobsTest
{
	/**
	 * JUnit creates a new instance of the class for every test method, so each test starts with
	 * its own host and its own server records.
	 */
	AppHost host = new AppHost();

	@After
	public void close()
	{
		host.close();
	}

	@Test
	public void tappedSessionShowsItsDetails()
	{
		host.signIn("anna@mcaa.example", "anna2016");
		host.click("Program");
		// untilText returns a boolean that assertTrue checks. The limit is in milliseconds, so the
		// program list gets 30 seconds to load.
		assertTrue(host.untilText("Opening Keynote: Building Minnesota", 30000));
		host.tapRow("Opening Keynote: Building Minnesota");
		// The dump of every screen text is the failure message, so a timeout shows what the screen
		// held instead of the expected contact.
		assertTrue(host.texts().toString(), host.untilText("carla.nguyen@mcaa.example", 30000));
		List<String> t = host.texts();
		assertTrue(t.toString(), t.contains("Saint Paul RiverCentre, 175 W Kellogg Blvd, Saint Paul, MN 55102"));
		assertTrue(t.contains("www.mcaa.example/2016/keynote"));
		// The detail page embeds a WebView, and its image arrives later. The check therefore waits
		// for an ImageView whose drawable has become a bitmap exactly 64 px wide, instead of
		// testing once.
		assertNotNull(AppHost.first(host.root(), WebView.class));
		assertTrue(host.until(() -> AppHost.first(host.root(), ImageView.class, v -> ((ImageView) v).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getWidth() == 64) != null, 20000));
		TextView contact = (TextView) host.find("Questions: call +1 651 555 0142 or see http://www.mcaa.example/faq ");
		// Two or more URL spans show the label was linkified: one span for the phone number and
		// one for the web address.
		assertTrue(contact.getUrls().length >= 2);
		host.find("carla.nguyen@mcaa.example").performClick();
		// The next started activity is the one the tap on the contact launched. ACTION_CHOOSER
		// shows the mail intent is wrapped in a chooser.
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		// The detail data comes from a RunFilter2 request. Only the presence of this id in some
		// recorded request is checked, not the order or the number of requests.
		assertTrue(host.server.received("RunFilter2").toString().contains("12003410"));
	}

	@Test
	public void newToDoIsCreatedAtTheServer()
	{
		openNewToDo();
		// Edit fields are addressed by their position on the form. Field 0 is the title, and field
		// 1 is left empty here.
		host.edits().get(0).setText("Reserve a parking spot");
		// An email address is typed here, but the server stores OwnerId 1001, so the app resolves
		// this field to a record id before it saves.
		host.edits().get(2).setText("anna@mcaa.example");
		host.edits().get(3).setText("1234");
		host.edits().get(4).setText("3");
		host.click("Save");
		host.toast("Item created successfully.");
		assertTrue(host.untilText("My To-dos", 20000));
		host.click("My To-dos");
		assertTrue(host.until(() -> host.rowTexts().contains("Reserve a parking spot"), 20000));
		// The new record gets id 4 because records 1 and 2 are seeded and used by the other tests.
		// Priority is never set, so the value 2 comes from the form's default.
		JSONObject r = host.server.record("Todo", "4");
		assertEquals("Reserve a parking spot", r.optString("Title"));
		assertEquals(1001, r.optInt("OwnerId"));
		assertEquals("1234", r.optString("Pin"));
		assertEquals(3, r.optInt("Hours"));
		assertEquals(2, r.optInt("Priority"));
	}

	@Test
	public void editedToDoIsSavedAtTheServer()
	{
		openToDo("Book the hotel");
		// Field 1 holds the notes. Checking its preloaded text first proves the edit below
		// replaces a value that was really loaded.
		assertEquals("Ask for the MCAA rate.", host.edits().get(1).getText().toString());
		host.edits().get(1).setText("Ask for the MCAA rate; two nights.");
		host.click("Save");
		host.toast("Saved successfully.");
		assertTrue(host.untilText("My To-dos", 20000));
		assertEquals("Ask for the MCAA rate; two nights.", host.server.record("Todo", "1").optString("Notes"));
		// The untouched title is checked too, which shows that saving sends the unchanged fields
		// back with their old values.
		assertEquals("Book the hotel", host.server.record("Todo", "1").optString("Title"));
	}

	@Test
	public void cancelAfterAnEditAsksFirst()
	{
		openToDo("Book the hotel");
		host.click("Cancel");	// nothing changed: nothing to ask
		assertTrue(host.texts().toString(), host.until(() -> host.rowTexts().contains("Book the hotel") && host.edits().isEmpty(), 20000));
		host.tapRow("Book the hotel");
		assertTrue(host.until(() -> host.edits().size() > 0 && "Book the hotel".equals(host.edits().get(0).getText().toString()), 20000));
		// Only a real change to a field makes Cancel ask for confirmation, as the first Cancel
		// above shows.
		host.edits().get(0).setText("Book two hotels");
		host.click("Cancel");
		assertEquals("This action will ignore all the changes made. Do you want to continue?", alertMessage());
		host.dialogButton("OK");
		assertTrue(host.untilText("My To-dos", 20000));
		// OK on the confirmation discards the edit, so the server still holds the original title.
		assertEquals("Book the hotel", host.server.record("Todo", "1").optString("Title"));
	}

	@Test
	public void deletedToDoIsGoneAtTheServer()
	{
		openToDo("Print the badges");
		host.click("Delete");
		// Delete asks before it sends anything. The message must match exactly, including the
		// space before the question mark.
		assertEquals("Are you sure you want to Delete ?", alertMessage());
		host.dialogButton("OK");
		host.toast("Deleted successfully.");
		assertTrue(host.untilText("My To-dos", 20000));
		assertTrue(host.until(() -> !host.rowTexts().contains("Print the badges"), 20000));
		// record returns null once the row is gone, and a single DeleteInstance request shows the
		// delete was sent only once.
		assertNull(host.server.record("Todo", "2"));
		assertEquals(1, host.server.received("DeleteInstance").size());
	}

	@Test
	public void dateAndTimeAsksTheDateThenTheTime()
	{
		openNewToDo();
		// pickDateTime fills the date dialog and then the time dialog. The month argument is
		// zero-based, as the month name in the shown text bears out.
		host.pickDateTime("Change Date Time", 2016, 5, 14, 10, 30);
		assertTrue(host.texts().toString(), host.texts().contains("Tuesday, 14 June 2016, 10:30"));
		host.edits().get(0).setText("Meet the board");
		host.click("Save");
		host.toast("Item created successfully.");
		// The start is stored as /Date(ms)/, where ms is epoch milliseconds for the picked day at
		// 10:30 read as UTC: 1465862400 s for midnight plus 37800 s equals 1465900200 s.
		assertEquals("/Date(1465900200000)/", host.server.record("Todo", "4").optString("StartsAt"));
	}

	@Test
	public void pickedTimeShowsAgainOutsideGmt()
	{
		TimeZone zone = TimeZone.getDefault();
		// A zone with an offset from GMT makes a time stored as GMT ticks show shifted if it were
		// converted the wrong way. The finally block restores the old zone because
		// TimeZone.setDefault is JVM-wide.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try
		{
			openNewToDo();
			host.click("Change Time");
			// The latest dialog is the time picker that Change Time opened. It is set to 9:00 and
			// confirmed with the positive button, as a user would.
			TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
			time.updateTime(9, 0);
			time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// One step lets the form update its time label before the label is looked up by that
			// text.
			host.step();
			host.click("09:00 AM");	// the picked time, stored as GMT ticks, is offered again
			// Reopening the picker from the label must offer hour 9 again, not an hour moved by
			// the New York offset.
			assertEquals(9, shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog()).getHourOfDay());
		}
		finally
		{
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void blankFormShowsItsWidgetsAndSaveNeedsTheMandatoryField()
	{
		openNewToDo();
		assertTrue(host.texts().containsAll(List.of("Title:", "*", "Change Date", "Change Time", "Change Date Time", "Normal", "Done", "Cancel")));
		assertNotNull(AppHost.first(host.root(), NumberPicker.class));
		// Only the optional field 1 is filled, so Save must refuse locally with a toast that lists
		// Title, and no CreateInstance request may reach the server.
		host.edits().get(1).setText("no title yet");
		host.click("Save");
		assertEquals("Following fields are required:\n1: Title", ShadowToast.getTextOfLatestToast());
		assertTrue(host.server.received("CreateInstance").isEmpty());
	}

	@Test
	public void serverChecksAnswerPerField()
	{
		openNewToDo();
		// This title differs from an existing to-do only in case. The server's unique check
		// rejects it, and no record 4 appears.
		host.edits().get(0).setText("book the HOTEL");
		host.click("Save");
		// The rejection comes back as a later toast, so the test waits for its prefix before it
		// compares the full text.
		assertTrue(host.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Following Field(s)"), 20000));
		assertEquals("Following Field(s) are invalid\n1: Title: Unique field", ShadowToast.getTextOfLatestToast());
		assertNull(host.server.record("Todo", "4"));
	}

	// ---------------------------------------------------------------- the screens

	private void openNewToDo()
	{
		host.signIn("anna@mcaa.example", "anna2016");
		host.click("New To-do");
		// The Save button's text appearing is the sign that the blank form has loaded.
		assertTrue(host.texts().toString(), host.untilText("Save", 20000));
	}

	private void openToDos()
	{
		host.signIn("anna@mcaa.example", "anna2016");
		host.click("My To-dos");
		// Waiting for a known seeded row makes sure the list data has loaded, not just the screen,
		// before any row is tapped.
		assertTrue(host.texts().toString(), host.until(() -> host.rowTexts().contains("Book the hotel"), 30000));
	}

	private void openToDo(String title)
	{
		openToDos();
		host.tapRow(title);
		// The first edit field holding the title proves that the tapped row's record opened and
		// not another.
		assertTrue(host.texts().toString(), host.until(() -> host.edits().size() > 0 && title.equals(host.edits().get(0).getText().toString()), 20000));
	}

	private String alertMessage()
	{
		// The step lets the dialog come up before getLatestDialog reads it and the shadow returns
		// its message.
		host.step();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		return shadowOf(d).getMessage().toString();
	}
}
