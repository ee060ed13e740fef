/*
 * Tests the map's Find menu jobs end to end against test servers, through small helpers. find
 * connects first when the settings form is still up and then opens a job from MainMenuForm,
 * findAddress runs an address search back to the map, and details opens a selected item's Details
 * through its choice screen. item, recent and centre read the state the jobs leave, and each test
 * asserts item types, the map centre, recent entries or notice texts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** Issue 6: the jobs of the map screen's Find menu (MainMenuForm), end to end against the stand-ins. */
public class FindMenuTest extends AppHarness {
	/**
	 * The text every empty or failed search in these tests is expected to show in its notice.
	 */
	static final String NONE = "Info not available.";

	/**
	 * Polls every 100 ms up to 200 times, about 20 s, then calls c once more so the assertion
	 * reports the final state with the message what.
	 */
	static void until(String what, Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 200 && !c.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue(what, c.call());
	}

	/**
	 * The map offers the selected item's name as a command, so finding that label is how the tests
	 * see a selection.
	 */
	static boolean hasCommand(String label) throws Exception {
		for (Object c : commands(current())) {
			if (((Command) c).getLabel().equals(label)) {
				return true;
			}
		}
		return false;
	}

	/** Opens a job from the map's Find menu through its menu command, as the host would. */
	static void find(String job) throws Exception {
		// While the app is still on the login form the Find command does not exist yet, so the
		// test logs in first.
		if (current() instanceof SettingsForm2) {
			connect("finder@example.org", "finder", "secret");
		}
		command(MainCanvas.class, "Find");
		command(MainMenuForm.class, job);
	}

	/**
	 * Index i must point at a TextField of the form, or the cast fails.
	 */
	static void type(Form f, int i, String text) {
		((TextField) f.get(i)).setString(text);
	}

	static void findAddress(String address) throws Exception {
		find("Find address");
		type(formReady(SearchForm.class), 0, address);
		command("Ok");
		waitFor(MainCanvas.class);
	}

	/** The text of the notice shown now; its Ok is chosen after. */
	static String alert() throws Exception {
		String s = ((StringItem) waitFor(AlertForm.class).get(0)).getText();
		command("Ok");
		return s;
	}

	/**
	 * Exact-name search over all map items; null when none matches, the first one when several do.
	 */
	static MapItem item(String name) {
		for (Enumeration e = AppState.items.elements(); e.hasMoreElements();) {
			MapItem m = (MapItem) e.nextElement();
			if (m.getName().equals(name)) {
				return m;
			}
		}
		return null;
	}

	static void zoomTo(final int z) throws Exception {
		// Key 1 raises the level and key 7 lowers it, one press per step; from 15 to 13 that is
		// two presses of 7.
		for (int i = AppState.settings.zoomLevel; i != z; i += i < z ? 1 : -1) {
			key(i < z ? Canvas.KEY_NUM1 : Canvas.KEY_NUM7);
		}
		until("zoom " + z, () -> AppState.settings.zoomLevel == z);
		Thread.sleep(1000);
	}

	/** Opens Details in the menu of the map item selected at the centre, named name. */
	static String details(final String name) throws Exception {
		until(name + " selected", () -> hasCommand(name));
		command(name);
		waitFor(ChoiceScreen.class);
		until("choices", () -> hasCommand("Select"));
		// Details is reached by two presses of key -2 before Select.
		key(-2);
		key(-2);
		command("Select");
		// Leaves the notice open, so the caller chooses Ok or Dial itself.
		return ((StringItem) waitFor(AlertForm.class).get(0)).getText();
	}

	/**
	 * The tests use slot 3 for typed addresses and slot 4 for business queries.
	 */
	static boolean recent(int slot, String entry) throws Exception {
		RecentList2 r = AppState.recentLists.findItem(slot);
		for (int i = 0; i < r.count(); i++) {
			if (r.getEntry(i).equals(entry)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Turns the map view's tile and offset within it back into latitude and longitude at the
	 * current zoom.
	 */
	static double[] centre() {
		TileCenter c = AppState.settings.mapView;
		int z = AppState.settings.zoomLevel;
		return new double[] {TileCoordinate.tileToLatitude(c.tileY, c.offsetY, z),
				TileCoordinate.tileToLongitude(c.tileX, c.offsetX, z)};
	}

	static void findBusiness(String query, String radius, String label) throws Exception {
		find("Find business");
		PlaceSearchForm f = formReady(PlaceSearchForm.class);
		// The radius field's label carries the unit, which follows the units setting.
		assertEquals(label, f.get(2).getLabel());
		type(f, 0, query);
		type(f, 2, radius);
		command("Search");
		waitFor(MainCanvas.class);
	}

	/**
	 * Index 0 gives kilometres and 1 miles, as the radius labels below show.
	 */
	static void units(int index) throws Exception {
		command(MainCanvas.class, "Settings");
		waitFor(SettingsForm.class).unitsChoice.setSelectedIndex(index, true);
		command("Save");
	}

	@Test
	public void findAddressCentresMapOnItsItemAndRecentFillsTheField() throws Exception {
		findAddress("1 Damrak, Amsterdam");
		String name = "Damrak 1, Amsterdam, NH, 1012 LG, NL";
		// Type 1 marks an address item; reverse addresses, businesses and articles are asserted
		// below as 4, 2 and 5.
		assertEquals(1, item(name).getType());
		until("selected on the map", () -> hasCommand(name));
		// Degrees per pixel on a 256-pixel tile: at zoom 10 that is 360 / 262144, about 0.00137,
		// and the centre may be off by two pixels.
		double px = 360.0 / (256 << AppState.settings.zoomLevel);
		assertEquals(52.3745, centre()[0], 2 * px);
		assertEquals(4.895, centre()[1], 2 * px);
		// The recent entry is the typed text, not the name the server returned.
		assertTrue(recent(3, "1 Damrak, Amsterdam"));

		find("Find address");
		SearchForm f = waitFor(SearchForm.class);
		command(UiStrings.selectRecentAddress[0]);
		command(TileScreen.class, "Select");
		// The field is polled rather than read once after the recent list's Select.
		until("field filled", () -> "1 Damrak, Amsterdam".equals(((TextField) f.get(0)).getString()));
		command(SearchForm.class, "Cancel");
		waitFor(MainCanvas.class);
	}

	@Test
	public void reverseAddressOfTheMapCentreBecomesAnItem() throws Exception {
		findAddress("Kalverstraat, Amsterdam");
		find("Find reverse address");
		waitFor(MainCanvas.class);
		assertEquals(4, item("Kalverstraat 92").getType());
		until("on the map", () -> hasCommand("Kalverstraat 92"));
	}

	@Test
	public void businessResultsZoomOutKeepQueryAndDetailsDial() throws Exception {
		final Vector<String> urls = new Vector<String>();
		// Every message the emulator reports is kept, so the dial request can be found by its URL
		// text.
		Message.addListener((level, title, text, t) -> urls.add(text));
		findAddress("701 First Street, Sunnyvale");
		zoomTo(13);
		findBusiness("dentist", "10", "Radius (km)");
		assertEquals(2, item("Stub Smile Dental").getType());
		assertNotNull(item("Stub Family Dentist"));
		until("zoomed out", () -> AppState.settings.zoomLevel < 13);
		assertTrue(recent(4, "dentist"));

		zoomTo(7);
		assertEquals("Stub Family Dentist\n\nAddress: 100 S Murphy Ave, Sunnyvale, CA\n"
				+ "Phone: +1 408 000 0001\nRating (1..5): 4.8\nLast Review: Gentle care",
				details("Stub Family Dentist"));
		command("Dial");
		// The number +1 408 000 0001 is dialled as digits only, tel:14080000001.
		until("dialled", () -> urls.toString().contains("URL: tel:14080000001"));
		command("Ok");
		waitFor(MainCanvas.class);
	}

	@Test
	public void businessRadiusFollowsUnitsAndNoXmlResultScrapesThePage() throws Exception {
		findAddress("Kalverstraat, Amsterdam");
		// The windmills are 12.7 and 17.2 km away.
		findBusiness("windmill", "14", "Radius (km)");
		assertNotNull(item("Stub Zaan Windmills"));
		assertEquals(null, item("Stub Windmill Museum"));
		// In miles the same 14 is about 22.5 km, so the museum at 17.2 km is found as well.
		units(1);
		findBusiness("windmill", "14", "Radius (mi)");
		assertNotNull(item("Stub Windmill Museum"));
		units(0);
		// No pizza within 100 m for the XML search: the results come from the mobile page.
		findBusiness("pizza", "0.1", "Radius (km)");
		assertNotNull(item("Stub Pizza Dam"));
		assertNotNull(item("Stub Pizzeria Jordaan"));
	}

	@Test
	public void nearbyWikipediaArticlesBecomeItemsWithSummaryDetails() throws Exception {
		findAddress("Kalverstraat, Amsterdam");
		zoomTo(10);
		find("Nearby wikipedia");
		waitFor(MainCanvas.class);
		for (String t : new String[] {"Dam Square", "Royal Palace", "Oude Kerk", "Rijksmuseum"}) {
			assertEquals(5, item(t).getType());
		}
		assertEquals("Rijksmuseum\n\nNational museum of art and history.", details("Rijksmuseum"));
		command("Ok");
		waitFor(MainCanvas.class);
	}

	@Test
	public void nearbyWeatherBecomesItemWithNamedDetails() throws Exception {
		findAddress("701 First Street, Sunnyvale");
		zoomTo(10);
		find("Nearby weather");
		waitFor(MainCanvas.class);
		String d = details("Stub Moffett Field");
		assertTrue(d, d.startsWith("Stub Moffett Field\n20"));
		assertTrue(d, d.endsWith("\n\nclear sky\nTemp (celcius): 21\nWind speed (Bft.): 2 (Light Breeze)\n"
				+ "Wind direction (deg): 320 (Northwest)"));
		command("Ok");
		waitFor(MainCanvas.class);
	}

	@Test
	public void nothingFoundShowsInfoNotAvailable() throws Exception {
		findAddress("701 First Street, Sunnyvale");
		find("Find address");
		type(formReady(SearchForm.class), 0, "Nowhere Lane 0");
		command("Ok");
		assertEquals(NONE, alert());
		command(SearchForm.class, "Cancel");

		find("Find business");
		type(formReady(PlaceSearchForm.class), 0, "zzzz");
		command("Search");
		assertEquals(NONE, alert());
		Thread.sleep(1000); // one notice only, then the form again
		AppState.searchHosts[0] = "search.stub.example:1"; // no server there
		// The finally puts the host back even when the assertion fails, so later steps reach the
		// server again.
		try {
			command(PlaceSearchForm.class, "Search");
			assertEquals(NONE, alert());
		} finally {
			AppState.searchHosts[0] = "search.stub.example";
		}
		command(PlaceSearchForm.class, "Ok");

		find("Nearby wikipedia");
		assertEquals(NONE, alert());
		// The weather item centres the map on its station, more than 1 km from any address.
		find("Nearby weather");
		waitFor(MainCanvas.class);
		find("Find reverse address");
		assertEquals(NONE, alert());
		waitFor(MainCanvas.class);
	}

	@Test
	public void responseCutShortIsNoResponse() throws Exception {
		// A server that promises 100 bytes, sends only the 6 of ok cut and closes the connection.
		final ServerSocket server = new ServerSocket(0);
		new Thread(() -> {
			try {
				while (true) {
					try (Socket s = server.accept()) {
						s.getInputStream().read(new byte[1000]);
						s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 100\r\n\r\nok cut".getBytes());
					}
				}
			} catch (IOException e) {
				// closed
			}
		}).start();
		try {
			// With one host to try, the short body must make the fetch throw rather than return
			// the 6 bytes.
			new PageFetcher().fetchWithFailover(null, "/x", true, new String[] {"localhost:" + server.getLocalPort()});
			fail("a part of the response was returned");
		} catch (Exception e) {
			assertEquals("error reading bytes", e.getMessage());
		} finally {
			// Closing the server socket makes accept throw, which ends the server thread.
			server.close();
		}
	}

	@Test
	public void windNamesWrapToNorthAndTopAtHurricane() throws Exception {
		// 337.5 and 64 sit on the boundaries: they already give North and force 12, while 337.4
		// and 63.9 below fall in the lower sectors.
		WeatherInfo w = new WeatherInfo(new GeoPoint(52, 4, 0), 10, "S", "t", "", "", "64", "337.5", "5");
		assertEquals("Wind direction (deg): 337.5 (North)", field(w, "windDirectionText"));
		assertEquals("Wind speed (Bft.): 12 (Hurricane)", field(w, "windSpeedText"));
		w = new WeatherInfo(new GeoPoint(52, 4, 0), 10, "S", "t", "", "", "63.9", "337.4", "5");
		assertEquals("Wind direction (deg): 337.4 (Northwest)", field(w, "windDirectionText"));
		assertEquals("Wind speed (Bft.): 11 (Violent Storm)", field(w, "windSpeedText"));
	}
}
