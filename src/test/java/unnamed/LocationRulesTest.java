/*
 * Checks two rules directly on the classes. GpsParser.parseNmea turns GGA and RMC sentences into
 * signed degrees and returns null without a fix. An unlicensed run stops taking new positions
 * after half an hour, forced here by moving startedAt back 31 minutes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Issue 4: the rules the location jobs rest on (NMEA fields, the trial's position freeze). */
public class LocationRulesTest extends AppHarness {

	@Test
	public void nmeaGivesSignedDegreesAltitudeAndSpeedAndNothingWithoutFix() throws Exception {
		GeoPoint gga = GpsParser.parseNmea("$GPGGA,123519,4807.038,S,01131.000,E,1,08,0.9,545.4,M,46.9,M,,");
		// 4807.038 is 48 degrees and 7.038 minutes: 48 + 7.038 / 60 = 48.1173, negated for S.
		assertEquals(-48.1173, gga.latitude, 1e-4);
		assertEquals(11.5167, gga.longitude, 1e-4);
		GeoPoint rmc = GpsParser.parseNmea("$GPRMC,123520,A,4807.038,N,01131.000,W,022.4,084.4,230394,,");
		assertEquals(48.1173, rmc.latitude, 1e-4);
		assertEquals(-11.5167, rmc.longitude, 1e-4);
		// The RMC sentence has no altitude field, so 545 is the one the GGA above gave.
		assertEquals(545, rmc.altitude);
		// 22.4 knots times 1.852 km per knot, divided by 3600, gives the expected speed in km per
		// second.
		assertEquals(22.4 * 1.852 / 3600, rmc.speed, 1e-9);
		assertNull(GpsParser.parseNmea("$GPRMC,123521,V,4807.038,N,01131.000,W,0.0,0.0,230394,,"));
		assertNull(GpsParser.parseNmea("$GPGGA,123522,4807.038,N,01131.000,E,0,00,,,M,,M,,"));
		// a field with no delimiter is still one token
		assertEquals("GPGGA", new StringSplitter("GPGGA", ",").next());
	}

	@Test
	public void unlicensedPositionStopsFollowingTheDeviceAfterHalfAnHour() throws Exception {
		AppState.settings.locationDevice = 1;
		AppState.gps.initProvider();
		for (int i = 0; i < 100 && AppState.gps.getCurrentPosition() == null; i++) {
			Thread.sleep(100);
		}
		AppState.startedAt -= 31 * 60 * 1000L;
		GeoPoint frozen = AppState.gps.getCurrentPosition();
		assertNotNull(frozen);
		Thread.sleep(5000);
		assertSame(frozen, AppState.gps.getCurrentPosition());
	}
}
