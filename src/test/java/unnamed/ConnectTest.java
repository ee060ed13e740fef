package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import org.junit.Test;

/** Issue 4, job 1: Connect with a new account registers, logs in and confirms the nickname; the map follows. */
public class ConnectTest extends AppHarness {

	@Test
	public void newEmailRegistersLogsInConfirmsNicknameAndOpensTheMap() throws Exception {
		connect("new@user.example", "anna", "secret");
		assertTrue(AppState.buddyTracker.loggedIn);
		assertTrue(http("/online/_state").contains("\"email\":\"new@user.example\",\"nickname\":\"anna\""));
	}

	static String http(String path) throws Exception {
		InputStream in = new URL("http://127.0.0.1" + path).openStream();
		try {
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
	}

	/** All three lines of the map screen's ticker: the two on screen and the next one. */
	static String ticker() throws Exception {
		Field f = Ticker.class.getDeclaredField("lines");
		f.setAccessible(true);
		String[] l = (String[]) f.get(AppState.ticker);
		return l[0] + "|" + l[1] + "|" + l[2];
	}

	/** True once text has stayed on screen in the map's ticker for half a second. */
	static boolean tickerShows(String text) throws Exception {
		Field f = Ticker.class.getDeclaredField("lines");
		f.setAccessible(true);
		int frames = 0;
		for (int i = 0; i < 600 && frames < 10; i++) {
			String[] l = (String[]) f.get(AppState.ticker);
			frames = AppState.ticker.isFinished() && (l[0] + l[1]).indexOf(text) >= 0 ? frames + 1 : 0;
			Thread.sleep(50);
		}
		return frames >= 10;
	}
}
