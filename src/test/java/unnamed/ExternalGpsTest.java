/*
 * First checks that a GpsReader whose device accepts and at once closes the connection leaves no
 * reader thread behind. Then a new user connects and picks the second location mode. With no fix
 * the ticker warns and a dialog asks for the device URL, which is saved with location device 2.
 * Within five seconds the map centre must move and the position must lie near the asserted point.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Issue 4, job 4: no fix yet, so the device form; the external device's NMEA fixes move the map. */
public class ExternalGpsTest extends AppHarness {

	@Test
	public void externalDeviceAsksItsUrlAndItsFixesMoveTheMap() throws Exception {
		// A device that hangs up ends the reader's thread (no other reader runs yet).
		try (ServerSocket device = new ServerSocket(0)) {
			GpsReader r = new GpsReader("socket://localhost:" + device.getLocalPort());
			device.accept().close();
			Thread.sleep(1000);
			boolean reading = running(GpsReader.class);
			// Reset runs before the assertion, so the reader is torn down even when the check
			// fails.
			r.reset();
			assertFalse(reading);
		}

		SettingsForm2 form = waitFor(SettingsForm2.class);
		form.latitudeField.setString("gus@user.example");
		form.nicknameField.setString("gus");
		form.passwordField.setString("pw");
		command("Connect");
		waitFor(LocationForm.class).modeGroup.setSelectedIndex(1, true);
		assertTrue(ConnectTest.ticker().contains("Location device not ready"));
		command("Ok");
		((TextField) waitFor(InputDialog.class).get(0)).setString("socket://localhost:10110");
		command("Ok");
		waitFor(MainCanvas.class);
		assertEquals(2, AppState.settings.locationDevice);
		assertEquals("socket://localhost:10110", AppState.settings.gpsDeviceUrl);

		TileCenter before = AppState.settings.mapView;
		Thread.sleep(5000);
		TileCenter after = AppState.settings.mapView;
		assertTrue(before.tileX * 256 + before.offsetX != after.tileX * 256 + after.offsetX
				|| before.tileY * 256 + before.offsetY != after.tileY * 256 + after.offsetY);
		GeoPoint p = AppState.gps.getCurrentPosition();
		assertEquals(40.76, p.latitude, 0.02);
		assertEquals(-73.98, p.longitude, 0.02);
	}
}
