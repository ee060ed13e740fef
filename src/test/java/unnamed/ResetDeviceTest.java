package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 4, job 3: Reset location device is noted, and the next Connect checks the device again. */
public class ResetDeviceTest extends AppHarness {

	@Test
	public void resetIsNotedAndConnectChecksTheDeviceAgain() throws Exception {
		AppState.settings.locationDevice = 1; // the built-in device, chosen in an earlier run
		command(SettingsForm2.class, "Reset location device");
		for (int i = 0; i < 20 && !ConnectTest.ticker().contains("reset"); i++) {
			Thread.sleep(100);
		}
		SettingsForm2 form = waitFor(SettingsForm2.class);
		form.latitudeField.setString("rita@user.example");
		form.nicknameField.setString("rita");
		form.passwordField.setString("pw");
		command("Connect");
		command(LocationForm.class, "Ok");
		waitFor(MainCanvas.class);
		assertTrue(ConnectTest.tickerShows("Location device has been reset"));
	}
}
