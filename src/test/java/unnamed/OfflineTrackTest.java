/*
 * Logs in with the online setting off after planting a track id and one stored point as a
 * cut-short run would, then answers Yes to keeping that track. It checks that no server login
 * happened, that the server lists no users, and that the old id and point remain beside new fixes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 4, jobs 1 and 5: with the online setting off Connect skips the server; Yes keeps the track. */
public class OfflineTrackTest extends AppHarness {

	@Test
	public void onlineOffSkipsServerAndYesContinuesThePreviousTrack() throws Exception {
		AppState.settings.onlineMode = 0;
		TrackTest.leaveTrack("9");
		SettingsForm2 form = waitFor(SettingsForm2.class);
		form.latitudeField.setString("olga@user.example");
		command("Connect");
		command(LocationForm.class, "Ok");
		command(ConfirmDialog.class, "Yes");
		waitFor(MainCanvas.class);
		// Waits long enough for any server contact to show before the checks.
		Thread.sleep(5000);
		assertFalse(AppState.buddyTracker.loggedIn);
		assertTrue(ConnectTest.http("/online/_state").startsWith("{\"users\":[]"));
		assertEquals("9", AppState.settings.trackId);
		String stored = TrackTest.storedLatitudes();
		assertTrue(stored, stored.contains("1.0 ") && stored.contains("40.7"));
	}
}
