package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The app starts on the splash and reaches the Sign In screen from the server. */
@RunWith(AppRunner.class)
public class StartTest
{
	AppHost host = new AppHost();

	@After
	public void close()
	{
		host.close();
	}

	@Test
	public void startShowsSplashThenSignInFromTheServer()
	{
		host.launch();
		assertTrue(host.texts().contains("Please wait while the application loads..."));
		assertTrue(host.untilText("Reset Password", 60000));
		assertEquals(2, host.edits().size());
		assertTrue(!host.server.received("GetLayoutAndComposites2").isEmpty());
	}
}
