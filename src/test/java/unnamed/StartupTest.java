/*
 * Starts on the login form, checks its title and field labels, then exits twice: No must keep the
 * same form and the app running, Yes must end it and leave the settings saved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Issue 2: the MIDlet starts on the login form; Exit asks first, then saves and ends. */
public class StartupTest extends AppHarness {

	@Test
	public void loginFormThenExitNoStaysAndYesSavesAndEnds() throws Exception {
		SettingsForm2 form = waitFor(SettingsForm2.class);
		assertEquals("NavFunPro", form.getTitle());
		String[] labels = {"Email address", "Nickname", "password", "pincode", "License key"};
		for (int i = 0; i < labels.length; i++) {
			assertTrue(form.get(i).getLabel().startsWith(labels[i]));
		}

		// A value set just before exiting, so reading it back proves Exit saved.
		AppState.settings.zoomLevel = 7;
		command("Exit");
		command(ConfirmDialog.class, "No");
		assertSame(form, waitFor(SettingsForm2.class));
		assertTrue(appRunning());

		command("Exit");
		command(ConfirmDialog.class, "Yes");
		for (int i = 0; i < 100 && appRunning(); i++) {
			Thread.sleep(100);
		}
		assertFalse(appRunning());
		GenericSettings saved = new GenericSettings();
		// The saved record is read back through load().
		assertFalse(saved.load());
		assertEquals(7, saved.zoomLevel);
	}
}
