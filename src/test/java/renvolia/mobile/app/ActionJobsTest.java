package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J25-J28: actions on records (server actions, My Schedule, notes, messages and appointments), from the "My Event" tile. */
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

	void confirm()
	{
		assertTrue(host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.step();
	}

	void back()
	{
		host.top().onBackPressed();
		host.run(1500);
	}

	@Test
	public void sendMessageRunsOnTheServerAndSyncBringsIt()
	{
		open("My Event", "Attendees", "Ben Ortiz");
		assertTrue(host.texts() + " " + rows(), host.untilText("Send Message", 20000));
		host.edits().get(0).setText("Dinner");
		host.edits().get(1).setText("See you at the dinner?");
		host.click("Send Message");
		toast("Message sent to Ben Ortiz");
		assertEquals("See you at the dinner?", host.server.record("MessageInbox", "1").optString("Body"));
		back();
		back();
		open("Messages");
		assertTrue(host.texts() + " " + rows() + host.server.received("GetModifiedObjectsAfterTS").size(), shows("To Ben Ortiz: Dinner"));
	}
}
