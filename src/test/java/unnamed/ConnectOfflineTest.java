/*
 * Registers ben on the server with one password, then connects from the settings form with
 * another. The dialog must ask about working offline while the ticker shows the server's error. No
 * returns to the same form; Yes leads through the splash and location forms to the map, not logged
 * in, with the track id dummy.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** Issue 4, job 1: a wrong password gives the server's error and asks to go on offline. */
public class ConnectOfflineTest extends AppHarness {

	@Test
	public void wrongPasswordShowsServerErrorNoReturnsToFormYesGoesOffline() throws Exception {
		ConnectTest.http("/online/os.asp?a=ur&e=ben%40user.example&p=right");
		SettingsForm2 form = waitFor(SettingsForm2.class);
		form.latitudeField.setString("ben@user.example");
		form.passwordField.setString("wrong");
		command("Connect");
		ConfirmDialog ask = waitFor(ConfirmDialog.class);
		assertTrue(((StringItem) ask.get(0)).getText().startsWith("Continue working offline?"));
		assertTrue(ConnectTest.ticker().contains("wrong is not a valid password"));
		command("No");
		assertSame(form, waitFor(SettingsForm2.class));

		// The password is still wrong, so the same question comes back and this time Yes is chosen
		// in the dialog.
		command("Connect");
		command(ConfirmDialog.class, "Yes");
		waitFor(SplashForm.class);
		assertTrue(ConnectTest.ticker().contains("Note: Your track is not saved"));
		command(LocationForm.class, "Ok");
		waitFor(MainCanvas.class);
		assertFalse(AppState.buddyTracker.loggedIn);
		assertEquals("dummy", AppState.settings.trackId);
	}
}
