package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 4, job 2: a wrong licence key is reported and the app runs as a trial that ends. */
public class LicenceTest extends AppHarness {

	@Test
	public void wrongKeyShowsNoticeAndTheTrialEndsTheAppAfterHalfAnHour() throws Exception {
		waitFor(SettingsForm2.class).serverField.setString("0123456789ab");
		MainCanvas map = connect("tina@user.example", "tina", "pw");
		assertTrue(ConnectTest.tickerShows("License key not valid."));
		assertFalse(AppState.licensed);
		assertSame(map, current());

		AppState.startedAt -= 31 * 60 * 1000L;
		for (int i = 0; i < 100 && appRunning(); i++) {
			Thread.sleep(100);
		}
		assertFalse(appRunning());
		assertTrue(ConnectTest.ticker().contains("Trial time passed."));
	}
}
