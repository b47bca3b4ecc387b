/*
 * Signs in, registers, resets and changes passwords, and logs out by driving the app's screens
 * through an AppHost. Each test then checks up to three things: the screen on top, the requests
 * that host.server recorded, and the per-event user state that Application holds under EVENT.
 * JUnit builds a new instance for every test, so every test gets its own AppHost, and the @After
 * method closes it. The private helpers at the end chain the shared UI steps. They assert that
 * each screen has appeared before they type into it, so a failure points at the step that stalled.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import renvolia.mobile.app.ui.ADDTAndC;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.StoreMgr;

/** Sign in, terms and conditions, session expiry, guest, register, reset and change password, log out. */
@RunWith(AppRunner.class)
public class SignInJobsTest
{
	/**
	 * The event key under which Application keeps the user token and user id that the tests read
	 * back.
	 */
	static final int EVENT = 2016;

	AppHost host = new AppHost();

	@After
	public void close()
	{
		// @After runs whether the test passed or failed, so the host is closed every time.
		host.close();
	}

	@Test
	public void signInSyncsTheEventAndRegistersForPush()
	{
		host.signIn("anna@mcaa.example", "anna2016");
		assertTrue(host.top() instanceof ADDHomeScreenActivity);
		// A non-empty list of GetModifiedObjectsAfterTS requests shows that sign-in went on to a
		// sync.
		assertFalse(host.server.received("GetModifiedObjectsAfterTS").isEmpty());
		// the push service's registration id reaches the server for the signed-in user
		assertTrue(host.until(() -> host.server.received("HandlePNRegistration").stream()
				.anyMatch(r -> r.optInt("user") == 1001 && r.optJSONObject("body").optString("regId").equals(host.registrationId)), 20000));
	}

	@Test
	public void wrongPasswordShowsTheServersRefusal()
	{
		host.launch().typeSignIn("anna@mcaa.example", "wrong");
		host.toast("Sorry, unrecognized username or password.");
		// The Reset Password text is still present, so the sign-in form stayed up after the
		// refusal.
		assertTrue(host.texts().contains("Reset Password"));
	}

	@Test
	public void emptyFieldsAreRequiredAndNothingIsSent()
	{
		host.launch().typeSignIn("", "");
		// Runs the app for a second so the validation toast has been posted before it is read.
		// startsWith lets any text follow the two listed fields.
		host.run(1000);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Following fields are required:\n1: E-mail\n2: Password"));
		// Validation stops the attempt on the device, so no Login request reaches host.server.
		assertTrue(host.server.received("Login").isEmpty());
	}

	@Test
	public void termsAreAskedAtSignInAndAcceptanceIsSaved()
	{
		host.launch().typeSignIn("anna@mcaa.example", "anna2016");
		assertTrue(host.until(() -> host.top() instanceof ADDTAndC, 30000));
		// Passing texts() as the message makes a failure show what the screen held.
		assertTrue(host.texts().toString(), host.texts().contains("Terms of Use"));
		assertTrue(host.texts().contains("Photos taken at MCAA 2016 may be published."));
		host.click("Accept");
		assertTrue(host.until(() -> host.top() instanceof ADDHomeScreenActivity, 30000));
		// The first SaveTnCStatus request carries status 1 for Accept; the decline test expects 0
		// in the same field.
		assertEquals(1, host.server.received("SaveTnCStatus").get(0).optJSONObject("body").optInt("status"));
	}

	@Test
	public void declinedTermsLeaveTheUserSignedOut()
	{
		host.launch().typeSignIn("anna@mcaa.example", "anna2016");
		assertTrue(host.until(() -> host.top() instanceof ADDTAndC, 30000));
		host.click("Cancel");
		assertTrue(host.untilText("Reset Password", 30000));
		// An empty token is how the signed-out state reads after the terms are declined.
		assertEquals("", Application.getUserToken(EVENT));
		assertEquals(0, host.server.received("SaveTnCStatus").get(0).optJSONObject("body").optInt("status"));
	}

	@Test
	public void anExpiredSessionIsRenewedSilently()
	{
		host.signIn("anna@mcaa.example", "anna2016");
		// Invalidates the server's sessions so the next request from the Change Password screen
		// meets an expired session.
		host.server.expireSessions();
		host.openDrawer();
		host.click("Change Password");
		assertTrue(host.untilText("Retype new Password:", 30000));
		// Two Login requests are the first sign-in plus one silent re-login, and the form still
		// opened without a sign-in screen in between.
		assertEquals(2, host.server.received("Login").size());
	}

	@Test
	public void guestSignsInWithoutAnAccount()
	{
		host.launch();
		assertTrue(host.untilText("Continue as guest", 60000));
		host.click("Continue as guest");
		assertTrue(host.until(() -> host.top() instanceof ADDHomeScreenActivity, 60000));
		assertEquals(1, host.server.received("LoginAnonymous").size());
		// the phone's device id keeps the guest's server account: a second guest start is the same user
		int guest = Application.getUserId(EVENT);
		logOut();
		host.click("Continue as guest");
		// Waits for a positive user id, the sign that the second guest sign-in has stored its
		// user.
		assertTrue(host.until(() -> Application.getUserId(EVENT) > 0, 60000));
		assertEquals(guest, Application.getUserId(EVENT));
	}

	@Test
	public void registrationCreatesTheUserAndSignsIn()
	{
		openRegistration("Carla", "Diaz", "carla@mcaa.example");
		assertTrue(host.until(() -> host.top() instanceof ADDHomeScreenActivity, 60000));
		// The new user's Attendee record is expected at the server under id 1003.
		assertEquals("carla@mcaa.example", host.server.record("Attendee", "1003").optString("Email"));
		// openRegistration derives the password as the lower-cased first name plus "2016", so
		// "Carla" gives "carla2016".
		assertEquals("carla2016", host.server.password("carla@mcaa.example"));
		host.openDrawer();
		host.click("Change Password");
		assertTrue(host.untilText("Retype new Password:", 30000));
		// The Change Password form shows the stored user name, so registration kept the e-mail as
		// the sign-in name.
		assertTrue(host.texts().toString(), host.texts().contains("carla@mcaa.example"));	// the stored user name
	}

	@Test
	public void registrationRefusesAKnownEmail()
	{
		openRegistration("Anna", "Keller", "anna@mcaa.example");
		host.toast("Sorry, this e-mail address is already registered.");
		// The unchanged password shows the refused registration did not overwrite the existing
		// account.
		assertEquals("anna2016", host.server.password("anna@mcaa.example"));
	}

	@Test
	public void resetPasswordSendsANewOne()
	{
		host.launch();
		assertTrue(host.untilText("Reset Password", 60000));
		host.click("Reset Password");
		assertTrue(host.untilText("Send me a new password", 30000));
		// The reset form's first edit field takes the e-mail address.
		host.edits().get(0).setText("ben@mcaa.example");
		host.click("Send me a new password");
		host.toast("A new password has been sent to ben@mcaa.example.");
		assertTrue(host.untilText("Sign In", 30000));
	}

	@Test
	public void changePasswordStoresTheNewOneAtTheServer()
	{
		openChangePassword("anna2016", "summer16", "summer16");
		host.toast("Password changed successfully");
		// host.server now holds the new password for the account.
		assertEquals("summer16", host.server.password("anna@mcaa.example"));
		host.server.expireSessions();	// the silent re-login sends the new password
		host.openDrawer();
		host.click("My Profile");
		// The profile's last name can only load after the re-login, so showing it proves the new
		// password was used.
		assertTrue(host.until(() -> host.texts().stream().anyMatch(t -> t.trim().equals("Keller")), 30000));
	}

	@Test
	public void changePasswordChecksTheNewPasswordFirst()
	{
		openChangePassword("anna2016", "summer16", "winter16");
		// The mismatch is caught on the device, so the toast can be read right after the click.
		assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
		// Reuses the open form with old and new equal, which trips the second check.
		fill("anna2016", "anna2016", "anna2016");
		host.click("Save");
		assertEquals("New password should be different from old password", ShadowToast.getTextOfLatestToast());
		// Neither check let a ChangePassword request through.
		assertTrue(host.server.received("ChangePassword").isEmpty());
	}

	@Test
	public void changePasswordRefusesAWrongOldPassword()
	{
		openChangePassword("nope", "summer16", "summer16");
		host.toast("The old password is not correct.");
		// A wrong old password leaves the server's password as it was.
		assertEquals("anna2016", host.server.password("anna@mcaa.example"));
	}

	@Test
	public void logOutAsksThenShowsSignIn() throws Exception
	{
		// Sets up two messages, 9002 for user 1002 and 9001 for user 1001, before anyone signs in.
		host.server.update("MessageInbox", "9002", "AttendeeId", 1002);	// Ben's message, older than Anna's
		host.server.update("MessageInbox", "9001", "AttendeeId", 1001);
		host.launch().typeSignIn("anna@mcaa.example", "anna2016");
		host.acceptTerms();
		// Answers the launch sync prompt with Sync Now so that MessageInbox is fetched.
		host.dialogButton("Sync Now");
		assertTrue(host.until(() -> host.top() instanceof ADDHomeScreenActivity && host.texts().contains("Program"), 60000));
		// Only the signed-in user's message 9001 is stored locally.
		assertEquals("9001", AppHost.sql("SELECT GROUP_CONCAT(Id) FROM MessageInbox"));
		// Anna's favourite speaker and to-do in My Schedule, as the local actions write them
		StoreMgr.getDevStore(EVENT).execRawSql("INSERT INTO Favorite (Id, EventType, EventId, Notes) VALUES (1, 12003301, 3001, 'Keynote')", null, null);
		// Writes rows straight into the local store so the log-out clean-up has something to
		// erase.
		StoreMgr.getDevStore(EVENT).execRawSql("INSERT INTO ScheduleItem (Id, IdLocal, Title, Notes) VALUES (2, '2', 'Book the hotel', '')", null, null);
		logOut();
		assertEquals("", Application.getUserToken(EVENT));
		// Two edit fields, e-mail and password, mean the sign-in form is showing again.
		assertEquals(2, host.edits().size());
		// the clean-up script (GlobalConfig 2184) erased Anna's rows and their sync stamps: Ben's own message arrives
		assertEquals("0 0 0", AppHost.sql("SELECT (SELECT COUNT(*) FROM MessageInbox) || ' ' || (SELECT COUNT(*) FROM Favorite) || ' ' || (SELECT COUNT(*) FROM ScheduleItem)"));
		// A second user signs in on the same device.
		host.typeSignIn("ben@mcaa.example", "ben2016");
		host.acceptTerms();
		host.dialogButton("Sync Now");
		// Message 9002 is older than 9001, so it arrives only if the sync stamps were erased too.
		// A leftover 9001 would change the concatenated string.
		assertTrue(host.until(() -> "9002".equals(AppHost.sql("SELECT GROUP_CONCAT(Id) FROM MessageInbox")), 20000));
	}

	@Test
	public void myProfileOffersChangePassword()
	{
		host.signIn("anna@mcaa.example", "anna2016");
		host.openDrawer();
		host.click("My Profile");
		// the form loads the signed-in user's own Attendee row (server filter Id = @user)
		assertTrue(host.until(() -> host.texts().stream().anyMatch(t -> t.trim().equals("Keller")), 30000));
		assertTrue(host.texts().stream().anyMatch(t -> t.trim().equals("Anna")));
		host.click("Change Password");
		assertTrue(host.untilText("Retype new Password:", 30000));
		// Some layout request to the server named 12000835.
		assertTrue(host.server.received("GetLayoutAndComposites2").toString().contains("12000835"));
		assertTrue(host.texts().contains("New Password:"));
	}

	// ---------------------------------------------------------------- helpers

	private void logOut()
	{
		// Confirms the log-out dialog, then waits for the sign-in form.
		host.openDrawer();
		host.click("Log Out");
		host.dialogButton("Continue");
		assertTrue(host.untilText("Reset Password", 60000));
	}

	private void openRegistration(String first, String last, String email)
	{
		host.launch();
		// The guest button shows the start screen has loaded before Register is tapped.
		assertTrue(host.untilText("Continue as guest", 60000));
		host.click("Register");
		assertTrue(host.untilText("First name:", 30000));
		host.edits().get(0).setText(first);
		host.edits().get(1).setText(last);
		// Index 2 is skipped: 3 takes the e-mail and 4 the password, for example "carla2016" for
		// "Carla".
		host.edits().get(3).setText(email);
		host.edits().get(4).setText(first.toLowerCase() + "2016");
		// Clicks Register again, this time to submit the filled form.
		host.click("Register");
	}

	private void openChangePassword(String old, String neu, String again)
	{
		// Always signs in with "anna2016", so the tests pass that string as the correct old
		// password.
		host.signIn("anna@mcaa.example", "anna2016");
		host.openDrawer();
		host.click("Change Password");
		assertTrue(host.untilText("Retype new Password:", 30000));
		fill(old, neu, again);
		host.click("Save");
	}

	private void fill(String old, String neu, String again)
	{
		// Fills the last three edit fields, counting from the end: with n = 5 it writes indexes 2,
		// 3 and 4.
		int n = host.edits().size();
		host.edits().get(n - 3).setText(old);
		host.edits().get(n - 2).setText(neu);
		host.edits().get(n - 1).setText(again);
	}
}
