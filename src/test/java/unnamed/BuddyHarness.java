package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import static org.junit.Assert.assertEquals;

/** Helpers of the buddy and chat tests: a second phone on the positions stand-in, and what the user sees. */
abstract class BuddyHarness extends AppHarness {

	/** One request to the positions server, as another phone sends it; returns the reply. */
	static String os(String query) throws Exception {
		InputStream in = new URL("http://www.positions.example/online/os.asp?a=" + query).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int c; (c = in.read()) >= 0;) {
			out.write(c);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/** Logs email in (registering it first when new); returns "&i=..&s=.." for its requests. */
	static String login(String email) throws Exception {
		os("ur&e=" + email + "&p=pw");
		String r = os("ul&e=" + email + "&p=pw");
		return "&i=" + cut(r, "user id=\"", "\"") + "&s=" + cut(r, "<session>", "<");
	}

	/** A second user with a nickname and pincode, standing at lat, lon with heading h ("" none). */
	static String user(String nick, String pin, double lat, double lon, String h) throws Exception {
		String s = login(nick + "@b.example");
		os("uc" + s + "&n=" + nick + "&c=" + pin);
		os("up" + s + "&y=" + lat + "&x=" + lon + "&p=10&h=" + h);
		return s;
	}

	static String cut(String s, String from, String to) {
		int i = s.indexOf(from) + from.length();
		return s.substring(i, s.indexOf(to, i));
	}

	/** The latest notice given to the ticker, which repeats it after six spaces to fill the width. */
	static String notice() throws Exception {
		String s = ((String[]) field(AppState.ticker, "lines"))[2].substring(6) + "      ";
		return s.substring(0, s.indexOf("      "));
	}

	/** The buddy marker shown under nickname, or null. */
	static Marker buddy(String nick) {
		for (Enumeration e = AppState.items.pointsOfType(0); e.hasMoreElements();) {
			Marker m = (Marker) e.nextElement();
			if (m.label.equals(nick)) {
				return m;
			}
		}
		return null;
	}

	static int buddyCount() {
		int n = 0;
		for (Enumeration e = AppState.items.pointsOfType(0); e.hasMoreElements(); e.nextElement()) {
			n++;
		}
		return n;
	}

	/** Fills the add-buddy form that the Add buddy command of the current screen opens. */
	static void addBuddy(String nick, String pin) throws Exception {
		Class screen = current().getClass();
		command("Add buddy");
		LocationInputForm f = waitFor(LocationInputForm.class);
		f.nameField.setString(nick);
		f.pinField.setString(pin);
		command("Add buddy");
		waitFor(screen);
	}

	/** From the map, keys 3 and 3 lead through the chat to the buddy list. */
	static MapScreen buddyList() throws Exception {
		waitFor(MainCanvas.class);
		key(Canvas.KEY_NUM3);
		waitFor(MessageScreen.class);
		key(Canvas.KEY_NUM3);
		return waitFor(MapScreen.class);
	}

	/** Waits for the map to select m and offer its name as a command; the map must be centred on m. */
	static void centredOn(final MapItem m) throws Exception {
		final MainCanvas map = waitFor(MainCanvas.class);
		final TileCoordinate t = new TileCoordinate(m.getInfo().latitude, m.getInfo().longitude,
				AppState.settings.zoomLevel);
		waitUntil("the map on " + m.getName(), () -> {
			Command c = (Command) field(map, "dynamicCommand");
			return field(map, "selectedItem") == m && c != null && c.getLabel().equals(m.getName());
		});
		TileCenter c = AppState.settings.mapView;
		assertEquals(t.tileX * 1000 + t.xWithinTile, c.tileX * 1000 + c.offsetX);
		assertEquals(t.tileY * 1000 + t.yWithinTile, c.tileY * 1000 + c.offsetY);
	}

	static void waitUntil(String what, Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 400; i++) {
			if (c.call()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + what + " within 40 s");
	}
}
