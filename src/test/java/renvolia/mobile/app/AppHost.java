package renvolia.mobile.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.android.vending.billing.MarketBillingStandIn;

import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import server.StandInServer;

/**
 * The phone's part, for the host runner and the tests: starts the stand-in server, points the app at it,
 * launches ADDActivity, starts each Activity the app asks for, finishes those it ends, and lets the main
 * looper run while the app's worker threads talk to the server.
 */
public class AppHost
{
	/**
	 * The device id the app reads from the TelephonyManager.
	 */
	public static final String IMEI = "356938035643809";
	public final StandInServer server;
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** The registration id the push service gave the app, once it asked. */
	public String registrationId;

	public AppHost()
	{
		// The data folder is relative to the working directory of the test run.
		server = StandInServer.start(new File("stubs/server/data"));
		// A static the app reads for its requests, so it has to be set before launch.
		ConstantString.STR_URL = server.url();
		// Mounted external storage gives the app's file saves, such as the leads file, a place to
		// go.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		try
		{
			// install-time grants, as a phone gives an app that targets API 22
			shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
		// the phone's device id, as its TelephonyManager reports it
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		// the Market's billing service, where the app binds to it
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "com.android.vending.billing.MarketBillingService"), new MarketBillingStandIn(app));
	}

	/** Launches the app's launcher Activity and runs until the Sign In or home screen shows. */
	public AppHost launch()
	{
		push(Robolectric.buildActivity(ADDActivity.class));
		return this;
	}

	private void push(ActivityController<? extends Activity> c)
	{
		// The screen below is paused and stopped before the new one is created, in the order a
		// phone uses.
		if (!stack.isEmpty())
			stack.get(stack.size() - 1).pause().stop();
		stack.add(c);
		// setup takes the Activity through its whole start, up to resumed and visible.
		c.setup();
	}

	/** One step of the phone: main looper, started and finished activities. */
	public void step()
	{
		// Work posted to the main thread runs first, so the Activities and services it starts are
		// in the queues read next.
		shadowOf(Looper.getMainLooper()).idle();
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null)
			start(next);
		while ((next = shadowOf(app).getNextStartedService()) != null)
		{
			// A C2DM registration request is answered here, since no push service runs.
			if ("com.google.android.c2dm.intent.REGISTER".equals(next.getAction()))
			{
				// the push service answers with a registration id for the app, broadcast to the app's package
				registrationId = "standin-" + java.util.UUID.randomUUID();
				app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(app.getPackageName()).putExtra("registration_id", registrationId));
			}
			else if (next.getComponent() != null && next.getComponent().getClassName().equals(ADDGCMIntentService.class.getName()))
				Robolectric.buildService(ADDGCMIntentService.class, next).create().startCommand(0, 1);
		}
		// Walks from the top down, so removing index i leaves the indices still to visit
		// unchanged.
		for (int i = stack.size() - 1; i >= 0; i--)
		{
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing())
			{
				stack.remove(i);
				c.pause().stop().destroy();
				// The Activity now on top comes back only when the finished one was the top, and
				// not if it is finishing too.
				if (i == stack.size() && i > 0 && !stack.get(i - 1).get().isFinishing())
					stack.get(i - 1).restart().resume();
			}
		}
		// Runs what the lifecycle calls above posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void start(Intent intent)
	{
		try
		{
			Thread.sleep(50);	// the system's round trip: the thread that asked for the screen goes on meanwhile, as on a phone
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		Class<? extends Activity> cls;
		try
		{
			// An implicit Intent has no component and throws here. The catch covers it like any
			// class outside this app.
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		}
		catch (Exception e)
		{
			return;	// an Activity of another app (browser, mail, scanner): nothing to host here
		}
		// With CLEAR_TOP the nearest earlier instance of the class and everything above it are
		// destroyed. A new instance is always built; the old one is never reused.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
			for (int i = stack.size() - 1; i >= 0; i--)
				if (stack.get(i).get().getClass() == cls)
				{
					while (stack.size() > i)
						stack.remove(stack.size() - 1).pause().stop().destroy();
					break;
				}
		push(Robolectric.buildActivity(cls, intent));
	}

	/** Runs the phone until the condition holds or the time is up; returns the condition. */
	public boolean until(BooleanSupplier cond, long timeoutMs)
	{
		// Wall-clock time, since the app's worker threads run for real.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true)
		{
			// A step comes before each check, so a condition met in the last step before the
			// deadline still counts.
			step();
			if (cond.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try
			{
				// The pause lets the worker threads get on.
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				// An interrupt ends the wait as if the condition had failed.
				return false;
			}
		}
	}

	public boolean untilText(String text, long timeoutMs)
	{
		return until(() -> texts().contains(text), timeoutMs);
	}

	public void run(long ms)
	{
		// The condition never holds, so this runs the phone for the whole time.
		until(() -> false, ms);
	}

	public Activity top()
	{
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	public View root()
	{
		// Needs an Activity on the stack, since top() is null before launch.
		return top().getWindow().getDecorView();
	}

	/** The texts the top screen shows. */
	public List<String> texts()
	{
		List<String> out = new ArrayList<>();
		collect(root(), out);
		return out;
	}

	private static void collect(View v, List<String> out)
	{
		// A hidden view hides its whole subtree. Empty texts are left out.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** The first visible view showing the text. */
	public View find(String text)
	{
		return find(root(), text);
	}

	private static View find(View v, String text)
	{
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Taps the view showing the text: the first button, else the first clickable, else the first with a clickable parent. */
	public void click(String text)
	{
		click(root(), text);
	}

	private void click(View root, String text)
	{
		List<View> all = new ArrayList<>();
		findAll(root, text, all);
		View target = null;
		// Buttons win over other clickables, which win over a text inside a clickable parent such
		// as a row or tile.
		for (View v : all)
			if (target == null && v instanceof Button)
				target = v;
		for (View v : all)
			if (target == null && v.isClickable())
				target = v;
		for (int i = 0; target == null && i < all.size(); i++)
			for (View v = all.get(i); v != null && target == null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
				if (v.isClickable())
					target = v;
		if (target == null)
			throw new AssertionError("nothing to tap shows \"" + text + "\" in " + texts(root, new ArrayList<>()));
		target.performClick();
		// One step, so the tap's posted work and any Activity it starts follow at once.
		step();
	}

	private static void findAll(View v, String text, List<View> out)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				findAll(((ViewGroup) v).getChildAt(i), text, out);
	}

	/** The visible text fields of the top screen, in order. */
	public List<EditText> edits()
	{
		List<EditText> out = new ArrayList<>();
		edits(root(), out);
		return out;
	}

	private static void edits(View v, List<EditText> out)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof EditText)
			out.add((EditText) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				edits(((ViewGroup) v).getChildAt(i), out);
	}

	/** Starts the app and signs in on the Sign In screen; returns when the dashboard shows. */
	public AppHost signIn(String login, String password)
	{
		launch().typeSignIn(login, password);
		acceptTerms();
		// && binds before ||: any ADDScreenActivity counts except the Sign In screen, known by its
		// Reset Password text.
		if (!until(() -> top() instanceof ADDHomeScreenActivity || top() instanceof ADDScreenActivity && !texts().contains("Reset Password"), 60000))
			throw new AssertionError("still on " + texts() + " toast " + ShadowToast.getTextOfLatestToast() + " server " + server.received(null));
		// Half a second for the work that follows the dashboard's first showing.
		run(500);
		return this;
	}

	/** Types the login and password on the Sign In screen, once it shows, and taps Sign In. */
	public void typeSignIn(String login, String password)
	{
		if (!untilText("Reset Password", 60000))
			throw new AssertionError("no Sign In screen: " + texts());
		// The first text field is the login, the second the password.
		edits().get(0).setText(login);
		edits().get(1).setText(password);
		click("Sign In");
	}

	/** Accepts the terms and conditions that each sign-in shows (the app keeps no acceptance: config 9 is never written). */
	public void acceptTerms()
	{
		if (!until(() -> top() instanceof renvolia.mobile.app.ui.ADDTAndC, 60000))
			throw new AssertionError("no terms and conditions: " + texts());
		click("Accept");
	}

	public void savePng(File file) throws Exception
	{
		View v = root();
		// A view never laid out is measured and laid out to at least 320 by 470, so the picture is
		// not empty.
		if (v.getWidth() == 0 || v.isLayoutRequested())
		{
			// a frame the phone would have drawn by now
			int w = Math.max(v.getWidth(), 320), h = Math.max(v.getHeight(), 470);
			v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, w, h);
		}
		// At least 1 by 1, since createBitmap refuses a zero size.
		Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Ends the run as the end of the app's process would: the server goes, and the app's sync timer with it. */
	public void close()
	{
		server.stop();
		// The sync timer is static and would outlive the host, running on into the next test.
		renvolia.mobile.framework.Application.cancelSchedulers();
	}

	/** The badge scanner (an app of its own) answers ADDCamera's SCAN request with a QR code's text, or cancels when null. */
	public void scan(String content)
	{
		if (!until(() -> top() instanceof ADDCamera, 20000))
			throw new AssertionError("no scan requested: " + texts());
		// A short run first, so ADDCamera's start has settled before the answer.
		run(300);
		// The answer ADDCamera gets; a null content is passed as RESULT_CANCELED.
		Intent answer = new Intent().putExtra("SCAN_RESULT", content).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
		((ADDCamera) top()).onActivityResult(0, content == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
		step();
	}

	/** Opens the drawer with the header's slide-menu button, drawing frame after frame until it has slid open. */
	public void openDrawer()
	{
		root().findViewWithTag("SLIDEMENU").performClick();
		// At most 100 rounds of 50 ms of looper time, about 5 seconds. Each round draws a frame,
		// which moves the slide on.
		for (int i = 0; i < 100 && !texts().contains("Log Out"); i++)
		{
			step();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			root().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		}
	}

	// ---------------------------------------------------------------- what the tests do on the screen

	/** The first visible view of the type under v. */
	public static <T extends View> T first(View v, Class<T> type)
	{
		// Null when there is no such view, since type.cast lets null through.
		return type.cast(first(v, type, x -> true));
	}

	/** The first visible view of the type under v that passes the test. */
	public static View first(View v, Class<? extends View> type, Predicate<View> test)
	{
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (type.isInstance(v) && test.test(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			View f = first(((ViewGroup) v).getChildAt(i), type, test);
			if (f != null)
				return f;
		}
		return null;
	}

	/** The texts of a view and its children, shown or not (a row its list's adapter makes). */
	public static List<String> texts(View v, List<String> out)
	{
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	/** The first visible list of the top screen. */
	public ListView list()
	{
		return top() == null ? null : first(root(), ListView.class);
	}

	/** The rows the list holds (its adapter), each row's texts joined by " | ". */
	public List<String> rows()
	{
		List<String> out = new ArrayList<>();
		ListView l = list();
		for (int i = 0; l != null && l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
		{
			// A fresh row is made per position with no view to reuse, so rows off the screen count
			// too. Rows without text are left out.
			List<String> t = texts(l.getAdapter().getView(i, null, l), new ArrayList<>());
			if (!t.isEmpty())
				out.add(String.join(" | ", t));
		}
		return out;
	}

	/** Every text the rows of the list show, in order. */
	public List<String> rowTexts()
	{
		List<String> out = new ArrayList<>();
		ListView l = list();
		for (int i = 0; l != null && l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
			texts(l.getAdapter().getView(i, null, l), out);
		return out;
	}

	/** Waits until the top screen or the rows of its list show the text. */
	public boolean shows(String text)
	{
		return until(() -> texts().contains(text) || rowTexts().contains(text), 20000);
	}

	/** The shown list (or grid) item that shows the text. */
	public View item(String text)
	{
		View v = find(text);
		// Climbs to the direct child of the AdapterView, the item itself. Null when the text is
		// not shown inside one.
		while (v != null && !(v.getParent() instanceof AdapterView))
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		return v;
	}

	/** Taps the list row showing the text, as a finger does (the list's item click); a row not drawn yet is made by the list's adapter. */
	public void tapRow(String text)
	{
		View v = item(text);
		if (v != null)
		{
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			// The position comes from the list, so a scrolled list still reports the right item.
			int pos = list.getPositionForView(v);
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
			step();
			return;
		}
		ListView l = list();
		// A row not on the screen yet is built from the adapter and clicked at its position.
		for (int i = 0; l != null && i < l.getAdapter().getCount(); i++)
		{
			View row = l.getAdapter().getView(i, null, l);
			if (texts(row, new ArrayList<>()).contains(text))
			{
				l.performItemClick(row, i, l.getAdapter().getItemId(i));
				step();
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + rows());
	}

	/** Long-presses the list row showing the text and picks the item of its menu. */
	public void longPress(String text, String menuItem)
	{
		View v = item(text);
		// Throws when no context menu comes up for the row.
		if (!((ViewGroup) v.getParent()).showContextMenuForChild(v))
			throw new AssertionError("no menu for " + text);
		step();
		// The context menu is the latest dialog. Every item whose label matches is clicked.
		AdapterView<?> menu = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AdapterView.class);
		for (int i = 0; i < menu.getCount(); i++)
			if (menuItem.equals(String.valueOf(menu.getItemAtPosition(i))))
				menu.performItemClick(null, i, i);
		step();
	}

	/** Taps a grid tile by its label: grids other than the dashboard take the tap on the tile's image; else the view showing the text. */
	public void tapTile(String label)
	{
		View item = item(label);
		View image = item == null ? null : first(item, ImageView.class, View::isClickable);
		if (image == null)
		{
			click(label);
			return;
		}
		image.performClick();
		step();
	}

	/** Taps each text in turn, once it shows: a list row, a grid tile or a button. */
	public AppHost open(String... taps)
	{
		for (String tap : taps)
		{
			if (!shows(tap))
				throw new AssertionError(tap + " not in " + texts() + rowTexts());
			// A text found in the list's rows is tapped as a row, ahead of any tile or button with
			// the same text.
			if (rowTexts().contains(tap))
				tapRow(tap);
			else
				tapTile(tap);
		}
		return this;
	}

	/** The Back key. */
	public void back()
	{
		// A full key press, down then up.
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		step();
	}

	/** Waits for a toast with the text. */
	public void toast(String text)
	{
		// Only the latest toast counts, so a toast replaced by another before the check is missed.
		if (!until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 20000))
			throw new AssertionError("toast " + ShadowToast.getTextOfLatestToast() + " on " + texts());
	}

	/** The next Intent the app sent to another app (browser, viewer, mail, maps) with this action. */
	public Intent outside(String action)
	{
		Intent[] found = new Intent[1];
		until(() ->
		{
			ShadowActivity.IntentForResult i;
			// Drains the top Activity's started Intents, skipping those with other actions. A
			// chooser is unwrapped to the Intent it offers. Null after 20 seconds without a match.
			while (found[0] == null && (i = shadowOf(top()).getNextStartedActivityForResult()) != null)
				if (action.equals(i.intent.getAction()))
					found[0] = i.intent;
				else if (Intent.ACTION_CHOOSER.equals(i.intent.getAction()) && action.equals(((Intent) i.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction()))
					found[0] = i.intent.getParcelableExtra(Intent.EXTRA_INTENT);
			return found[0] != null;
		}, 20000);
		return found[0];
	}

	/** Whether the dialog on top shows the text. */
	public static boolean dialogShows(String text)
	{
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the latest dialog is looked at, and only while it shows.
		return d != null && d.isShowing() && find(d.getWindow().getDecorView(), text) != null;
	}

	/** Taps the button showing the text on the dialog on top, once it shows. */
	public void dialogButton(String text)
	{
		if (!until(() -> dialogShows(text), 10000))
			throw new AssertionError("no dialog shows " + text);
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	/** Taps the date-and-time field's button and picks the date, then the time the app asks for next (month from 0). */
	public void pickDateTime(String button, int year, int month, int day, int hour, int minute)
	{
		click(button);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month, day);
		// The date is confirmed first. The app must then show a time picker, or this fails.
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		step();
		Dialog next = ShadowDialog.getLatestDialog();
		if (!(next instanceof TimePickerDialog && next.isShowing()))
			throw new AssertionError("no time asked after the date: " + next);
		((TimePickerDialog) next).updateTime(hour, minute);
		((TimePickerDialog) next).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		step();
	}

	/** The first value of the first row the query reads from the app's store. */
	public static String sql(String query)
	{
		// Gives the first column of the first row, or null when no row matches.
		DAOInstanceData d = StoreMgr.FilterResultStore.GetRowsForRawSQL(query, null, 2016);
		return d == null || d.RecordList == null || d.RecordList.isEmpty() ? null : ((DAOPropertyData) ((DAOInstanceData) d.RecordList.elementAt(0)).DataList.elementAt(0)).Value;
	}

	/** The process ends and the app starts again on the same storage. */
	public void restart()
	{
		while (!stack.isEmpty())
			stack.remove(stack.size() - 1).pause().stop().destroy();
		// Clears the app's started flag so launch runs its start-up again, as a new process would.
		// The store is kept.
		ADDApp.setInit(false);
		launch();
	}
}
