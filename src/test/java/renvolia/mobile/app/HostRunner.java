package renvolia.mobile.app;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import renvolia.mobile.app.ui.ADDTAndC;

/**
 * The host runner (not a test): plays the phone for the app, from its start, against the stand-in server.
 * Run by the README's start command; prints what each screen shows and saves a PNG of it under target/screens.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostRunner
{
	@Test
	public void run() throws Exception
	{
		AppHost host = new AppHost().launch();
		show(host, "splash");
		// The splash screen must be gone and the next screen must show some text before the first
		// picture is taken. Waits at most 60 s.
		host.until(() -> !(host.top() instanceof ADDActivity) && !host.texts().isEmpty(), 60000);
		host.run(Long.getLong("host.ms", 3000));
		show(host, "screen");
		String login = System.getProperty("host.login");
		if (login != null)
		{
			// the user's part, when asked for: types the login and password, taps Sign In and accepts the terms when they show
			int toasts = ShadowToast.shownToastCount();
			host.typeSignIn(login, System.getProperty("host.password", ""));
			// Sign-in ends in one of two ways: the terms screen means accepted, a new toast means
			// refused.
			host.until(() -> host.top() instanceof ADDTAndC || ShadowToast.shownToastCount() > toasts, 60000);
			boolean accepted = host.top() instanceof ADDTAndC;
			if (accepted)
			{
				host.acceptTerms();
				// After the terms, the app gets three times the usual settle time (9000 ms with
				// the default 3000).
				host.run(Long.getLong("host.ms", 3000) * 3);
			}
			show(host, accepted ? "signed-in" : "refused");
		}
		host.close();
	}

	private static void show(AppHost host, String name) throws Exception
	{
		System.out.println("== " + name + ": " + host.top().getClass().getSimpleName());
		for (String text : host.texts())
			System.out.println("   " + text);
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("   (message: " + ShadowToast.getTextOfLatestToast() + ")");
		File png = new File("target/screens/" + name + ".png");
		host.savePng(png);
		System.out.println("   (picture: " + png + ")");
	}
}
