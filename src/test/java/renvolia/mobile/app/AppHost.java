package renvolia.mobile.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import com.android.vending.billing.MarketBillingStandIn;

import renvolia.mobile.framework.ConstantString;
import server.StandInServer;

/**
 * The phone's part, for the host runner and the tests: starts the stand-in server, points the app at it,
 * launches ADDActivity, starts each Activity the app asks for, finishes those it ends, and lets the main
 * looper run while the app's worker threads talk to the server.
 */
public class AppHost
{
	public final StandInServer server;
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** The registration id the push service gave the app, once it asked. */
	public String registrationId;

	public AppHost()
	{
		server = StandInServer.start(new File("stubs/server/data"));
		ConstantString.STR_URL = server.url();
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
		if (!stack.isEmpty())
			stack.get(stack.size() - 1).pause().stop();
		stack.add(c);
		c.setup();
	}

	/** One step of the phone: main looper, started and finished activities. */
	public void step()
	{
		shadowOf(Looper.getMainLooper()).idle();
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null)
			start(next);
		while ((next = shadowOf(app).getNextStartedService()) != null)
		{
			if ("com.google.android.c2dm.intent.REGISTER".equals(next.getAction()))
			{
				// the push service answers with a registration id for the app, broadcast to the app's package
				registrationId = "standin-" + java.util.UUID.randomUUID();
				app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(app.getPackageName()).putExtra("registration_id", registrationId));
			}
			else if (next.getComponent() != null && next.getComponent().getClassName().equals(ADDGCMIntentService.class.getName()))
				Robolectric.buildService(ADDGCMIntentService.class, next).create().startCommand(0, 1);
		}
		for (int i = stack.size() - 1; i >= 0; i--)
		{
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing())
			{
				stack.remove(i);
				c.pause().stop().destroy();
				if (i == stack.size() && i > 0)
					stack.get(i - 1).restart().resume();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void start(Intent intent)
	{
		Class<? extends Activity> cls;
		try
		{
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		}
		catch (Exception e)
		{
			return;	// an Activity of another app (browser, mail, scanner): nothing to host here
		}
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
		long end = System.currentTimeMillis() + timeoutMs;
		while (true)
		{
			step();
			if (cond.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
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
		until(() -> false, ms);
	}

	public Activity top()
	{
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	public View root()
	{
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
		List<View> all = new ArrayList<>();
		findAll(root(), text, all);
		View target = null;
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
			throw new AssertionError("nothing to tap shows \"" + text + "\" in " + texts());
		target.performClick();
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
		launch();
		if (!untilText("Reset Password", 60000))
			throw new AssertionError("no Sign In screen: " + texts());
		edits().get(0).setText(login);
		edits().get(1).setText(password);
		click("Sign In");
		if (!until(() -> top() instanceof ADDHomeScreenActivity || top() instanceof ADDScreenActivity && !texts().contains("Reset Password"), 60000))
			throw new AssertionError("still on " + texts() + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " server " + server.received(null));
		run(500);
		return this;
	}

	public void savePng(File file) throws Exception
	{
		View v = root();
		if (v.getWidth() == 0 || v.isLayoutRequested())
		{
			// a frame the phone would have drawn by now
			int w = Math.max(v.getWidth(), 320), h = Math.max(v.getHeight(), 470);
			v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, w, h);
		}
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
		renvolia.mobile.framework.Application.cancelSchedulers();
	}

	/** The badge scanner (an app of its own) answers ADDCamera's SCAN request with a QR code's text, or cancels when null. */
	public void scan(String content)
	{
		if (!until(() -> top() instanceof ADDCamera, 20000))
			throw new AssertionError("no scan requested: " + texts());
		run(300);
		Intent answer = new Intent().putExtra("SCAN_RESULT", content).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
		((ADDCamera) top()).onActivityResult(0, content == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
		step();
	}

	/** Opens the drawer with the header's slide-menu button, drawing frame after frame until it has slid open. */
	public void openDrawer()
	{
		root().findViewWithTag("SLIDEMENU").performClick();
		for (int i = 0; i < 100 && !texts().contains("Log Out"); i++)
		{
			step();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			root().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		}
	}
}
