package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordEnumeration;

import org.junit.Test;

/** Issue 4, job 5: No to the previous track deletes it; a new one is recorded and uploaded. */
public class TrackTest extends AppHarness {

	@Test
	public void noDeletesPreviousTrackAndFixesGoToANewStoredAndUploadedTrack() throws Exception {
		AppState.settings.recordingInterval = 2;
		leaveTrack("9");
		SettingsForm2 form = waitFor(SettingsForm2.class);
		form.latitudeField.setString("tom@user.example");
		form.nicknameField.setString("tom");
		form.passwordField.setString("pw");
		command("Connect");
		command(LocationForm.class, "Ok");
		command(ConfirmDialog.class, "No");
		waitFor(MainCanvas.class);
		assertEquals("1", AppState.settings.trackId);
		String state = "";
		String uploaded = ".*\\{\"id\":1,\"owner\":1,\"points\":([2-9]|\\d\\d+)\\}.*";
		for (int i = 0; i < 150 && !state.matches(uploaded); i++) {
			Thread.sleep(100);
			state = ConnectTest.http("/online/_state");
		}
		assertTrue(state, state.matches(uploaded));
		String stored = storedLatitudes();
		assertTrue(stored, stored.contains("40.7") && !stored.contains("1.0 "));
	}

	/** As an earlier run that was cut short leaves it: a track id and one stored point. */
	static void leaveTrack(String id) throws Exception {
		AppState.settings.trackId = id;
		AppState.trackLog.addPoint(new Position(new GeoPoint(1, 2, 0), 10), 0, 0);
	}

	/** The latitude of each point in the record store NavFunProtracks, each followed by a space. */
	static String storedLatitudes() throws Exception {
		String s = "";
		RecordEnumeration e = AppState.trackLog.rs.enumerateRecords(null, null, false);
		while (e.hasNextElement()) {
			s += new GeoPoint(new DataInputStream(new ByteArrayInputStream(e.nextRecord()))).latitude + " ";
		}
		return s;
	}
}
