/*
 * Drives the running app's map screen, settings form, waypoint menus and altitude graph through
 * key presses and commands, then checks the live settings, stored records and drawn pixels that
 * result; a few tests call the map, tile, list and formatting classes directly instead. One login
 * before all tests opens the session every test shares, along with the settings object cached in
 * s, so several tests put back the settings later tests rely on. waitUntil polls conditions such
 * as offCentre, the map's pixel drift from the GPS position, while choose, pick and goToWaypoint
 * chain keys to reach an item's menu.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 5: the map screen's jobs, driven by keys and commands, and the rules they rest on. */
public class MapScreenTest extends AppHarness {
	/**
	 * Raw key codes handed straight to keyPressed and key(); number keys use the Canvas.KEY_NUM
	 * constants instead.
	 */
	static final int FIRE = -5, LEFT = -3, RIGHT = -4, DOWN = -2;
	/**
	 * Shared by all tests, so a value written here by one test is what the next test starts from.
	 */
	static GenericSettings s;

	@BeforeClass
	public static void login() throws Exception {
		// Runs once for the class, so each test begins inside this one connected session rather
		// than on the login form.
		connect("map@example.com", "mapper", "secret");
		// Holds the object, not a copy: writes through s reach the app only while
		// AppState.settings still refers to it.
		s = AppState.settings;
	}

	/**
	 * Lets a condition throw, so it can call helpers such as offCentre or field directly inside a
	 * lambda.
	 */
	interface Cond {
		boolean ok() throws Exception;
	}

	static void waitUntil(Cond c) throws Exception {
		// Polls at most 150 times at 100 ms, about 15 s, stopping early once the condition holds.
		for (int i = 0; i < 150 && !c.ok(); i++) {
			Thread.sleep(100);
		}
		// Checks once more after the loop, so a timeout fails as an assertion instead of letting
		// the test go on.
		assertTrue(c.ok());
	}

	static int rgb(Image img, int x, int y) {
		int[] p = new int[1];
		img.getRGB(p, 0, 1, x, y, 1, 1);
		// Drops the alpha byte so pixels compare as 0xRRGGBB; an opaque black pixel 0xff000000
		// becomes 0.
		return p[0] & 0xffffff;
	}

	/** Pixels from distance between the map centre and the own position. */
	static int offCentre() throws Exception {
		// Projects the current GPS position onto tiles at the map's zoom, so both points are in
		// the same pixel space.
		GeoPoint p = AppState.gps.getCurrentPosition();
		TileCoordinate t = new TileCoordinate(p.latitude, p.longitude, s.zoomLevel);
		TileCenter c = s.mapView;
		// Sums the x and y distances in pixels, counting 256 per tile: centre tile 301 offset 143
		// against position tile 300 offset 200 gives 256 + 143 - 200 = 199 on x.
		return Math.abs((c.tileX - t.tileX) * 256 + c.offsetX - t.xWithinTile)
				+ Math.abs((c.tileY - t.tileY) * 256 + c.offsetY - t.yWithinTile);
	}

	@Test
	public void mapFollowsLoadsTilesPansZoomsAndTogglesDashboard() throws Exception {
		MainCanvas map = waitFor(MainCanvas.class);
		waitUntil(() -> AppState.gps.hasFix);
		// The map must first follow the fix to within 2 px of the own position.
		waitUntil(() -> offCentre() <= 2);
		TileCenter c = s.mapView;
		int zoom = s.zoomLevel;
		// The last argument matches s.mapType, which is 0 at this point; the tile under the centre
		// must finish loading.
		waitUntil(() -> AppState.tileLoader.getImage(c.tileX, c.tileY, zoom, 0) != null);

		// Holding LEFT for a second pans the map away from the own position.
		map.keyPressed(LEFT);
		Thread.sleep(1000);
		map.keyReleased(LEFT);
		Thread.sleep(2000);
		// Two seconds after release the map must still be more than 40 px off, so panning is not
		// undone by the next GPS update.
		assertTrue(offCentre() > 40);
		command("Track me");
		waitUntil(() -> offCentre() <= 2);

		key(Canvas.KEY_NUM1);
		// Zoom does not change at once on NUM1; meanwhile the painted frame shows a black outline
		// with white inside.
		assertEquals(zoom, s.zoomLevel);
		Image shot = Image.createImage(map.width, map.height);
		map.paint(shot.getGraphics());
		// The outline's corner sits a quarter of the screen in from the centre: on a 176 px wide
		// screen fx = 88 - 44 = 44.
		int fx = map.width / 2 - map.width / 4, fy = map.height / 2 - map.height / 4;
		assertEquals(0, rgb(shot, fx, fy));
		assertEquals(0xffffff, rgb(shot, fx + 1, fy + 1));
		// The zoom step is applied later, then NUM7 undoes it.
		waitUntil(() -> s.zoomLevel == zoom + 1);
		key(Canvas.KEY_NUM7);
		waitUntil(() -> s.zoomLevel == zoom);

		// NUM2 toggles the dashboard; this expects it to start at 1, so two presses leave it as
		// found.
		key(Canvas.KEY_NUM2);
		assertEquals(0, s.showDashboard);
		key(Canvas.KEY_NUM2);
		assertEquals(1, s.showDashboard);
	}

	@Test
	public void helpShowsTheKeysAndOkReturnsToTheMap() throws Exception {
		MainCanvas map = waitFor(MainCanvas.class);
		command("Help");
		InfoForm help = waitFor(InfoForm.class);
		assertEquals(UiStrings.mapKeysHelp[0], ((StringItem) help.get(0)).getText());
		command("Ok");
		// Ok must return to the same map instance, not a new one.
		assertSame(map, waitFor(MainCanvas.class));
	}

	@Test
	public void settingsStartFromStoredValuesAndSaveWritesThemBack() throws Exception {
		// Set before opening the form so its first selections can be checked against known values.
		s.distanceUnit = 1;
		s.showDashboard = 0;
		s.dashboardCompass = false;
		s.dashboardCoordinates = false;
		s.maxTrackPoints = 55;
		command(MainCanvas.class, "Settings");
		SettingsForm f = waitFor(SettingsForm.class);
		int[] choices = {f.mapTypeChoice.getSelectedIndex(), f.unitsChoice.getSelectedIndex(),
				f.onlineChoice.getSelectedIndex(), f.dashboardChoice.getSelectedIndex(),
				f.contactDirectionChoice.getSelectedIndex(), f.fullScreenChoice.getSelectedIndex()};
		// Each choice index equals the stored number: distanceUnit 1 selects index 1,
		// showDashboard 0 selects index 0.
		assertArrayEquals(new int[] {0, 1, 1, 0, 1, 0}, choices);
		// 55 comes from maxTrackPoints above; 10 and 12 are the interval and tile limit left by
		// earlier state.
		assertEquals("10 55 12", f.intervalField.getString() + " " + f.trackPointsField.getString()
				+ " " + f.maxTilesField.getString());
		boolean[] flags = new boolean[4];
		f.dashboardPartsChoice.getSelectedFlags(flags);
		// Flag order is compass, altitude, coordinates, scale, so altitude and scale still hold
		// true from earlier state.
		assertArrayEquals(new boolean[] {false, true, false, true}, flags);

		f.mapTypeChoice.setSelectedIndex(1, true);
		f.unitsChoice.setSelectedIndex(0, true);
		f.onlineChoice.setSelectedIndex(0, true);
		f.dashboardChoice.setSelectedIndex(1, true);
		f.contactDirectionChoice.setSelectedIndex(0, true);
		f.fullScreenChoice.setSelectedIndex(1, true);
		f.intervalField.setString("7");
		f.trackPointsField.setString("80");
		f.maxTilesField.setString("20");
		f.dashboardPartsChoice.setSelectedFlags(new boolean[] {true, false, true, false});
		command("Save");
		MainCanvas map = waitFor(MainCanvas.class);
		// A fresh object loaded from storage shows whether Save persisted, alongside the live
		// settings in s.
		GenericSettings stored = new GenericSettings();
		stored.load();
		for (GenericSettings g : new GenericSettings[] {s, stored}) {
			assertEquals("1 0 0 1 0 1 7 80 20 true false true false", g.mapType + " "
					+ g.distanceUnit + " " + g.onlineMode + " " + g.showDashboard + " " + g.showContactDirection
					+ " " + g.fullScreen + " " + g.recordingInterval + " " + g.maxTrackPoints + " "
					+ g.maxTiles + " " + g.dashboardCompass + " " + g.dashboardAltitude + " " + g.dashboardCoordinates
					+ " " + g.dashboardScale);
		}
		// Save leaves a notice at index 2 of the ticker's lines array.
		assertTrue(((String[]) field(AppState.ticker, "lines"))[2].contains(UiStrings.restartNotice[0]));
		TileCenter c = s.mapView;
		// With mapType now 1, tiles for that type must load at the centre.
		waitUntil(() -> AppState.tileLoader.getImage(c.tileX, c.tileY, s.zoomLevel, 1) != null);

		command("Settings");
		// Select opens the location form; cancelling it and pressing Back must return to the same
		// map without a save.
		command(SettingsForm.class, "Select");
		command(LocationForm.class, "Cancel");
		command(SettingsForm.class, "Back");
		assertSame(map, waitFor(MainCanvas.class));
		// Puts back the values later tests expect; showDashboard stays 1 from this test's save.
		s.mapType = 0;
		s.onlineMode = 1;
		s.fullScreen = 0;
		s.maxTrackPoints = 100;
		s.dashboardScale = s.dashboardAltitude = true;
	}

	@Test
	public void waypointIsAddedStoredTargetedRoutedAndDeleted() throws Exception {
		MainCanvas map = waitFor(MainCanvas.class);
		// Pans east first so the waypoint lands away from the own position.
		map.keyPressed(RIGHT);
		Thread.sleep(1000);
		map.keyReleased(RIGHT);
		Thread.sleep(500);
		TileCenter c = s.mapView;
		// Latitude of the map centre, where FIRE places the new waypoint.
		double lat = TileCoordinate.tileToLatitude(c.tileY, c.offsetY, s.zoomLevel);
		key(FIRE);
		waitFor(EditScreen.class);
		key(FIRE);
		AddressEntryForm name = waitFor(AddressEntryForm.class);
		// The name field offers a numbered default before it is replaced with Home.
		assertEquals("Waypoint 1", name.getText());
		((TextField) name.get(0)).setString("Home");
		command("Ok");
		waitFor(EditScreen.class);
		// Moves to the latitude field's last digit and types 7; the check below reads that digit
		// back from the stored value.
		key(DOWN);
		for (int i = 0; i < 8; i++) {
			key(RIGHT);
		}
		key(Canvas.KEY_NUM7);
		command("Ok");
		command("Home");
		// Option 0 of the item menu makes the waypoint the selected target.
		choose(0);
		waitFor(MainCanvas.class);

		PointOfInterestStore stored = new PointOfInterestStore();
		stored.load();
		PoiMarker home = (PoiMarker) stored.elements().nextElement();
		assertEquals("Home", home.name);
		assertEquals(lat, home.getInfo().latitude, 0.002);
		// Latitude in thousandths of a minute, degrees × 60000; its last digit must be the 7 typed
		// above.
		assertEquals(7, Math.round(Math.abs(home.getInfo().latitude) * 60000) % 10);
		home = (PoiMarker) AppState.items.elements().nextElement();
		// The selected target must be the very object in the live item list.
		assertSame(home, AppState.selectedItem);
		Format info = ((MapView) field(waitFor(MainCanvas.class), "world")).info;
		waitUntil(() -> info.arrowX != -1);
		double d = AppState.distanceAndBearing(AppState.gps.getCurrentPosition(), home.getInfo())[0];
		// The first word of targetDistance is read as kilometres, as formatDistance prints them
		// with unit 0, and must lie within 1100 m of the computed distance.
		assertEquals(d, Double.parseDouble(info.targetDistance.split(" ")[0]) * 1000, 1100);

		goToWaypoint();
		// Picking option 0 again clears the target.
		pick(0);
		waitFor(MainCanvas.class);
		assertNull(AppState.selectedItem);
		pick(1);
		waitUntil(() -> AppState.routeOverlay != null && current() instanceof MainCanvas);
		// With a route shown, NUM2 toggles the route overlay and leaves showDashboard at 1.
		key(Canvas.KEY_NUM2);
		assertEquals(1, s.showDashboard);
		assertEquals(Boolean.TRUE, field(current(), "showOverlay"));
		key(Canvas.KEY_NUM2);
		waitUntil(() -> selected() == null);
		// With no item under the centre, FIRE on the routed map opens the route's step list.
		key(FIRE);
		AlertForm steps = waitFor(AlertForm.class);
		assertTrue(((StringItem) steps.get(0)).getText().contains("Head"));
		command("Ok");

		goToWaypoint();
		pick(0);
		waitFor(MainCanvas.class);
		// Option 0 on a routed waypoint also removes the route.
		assertNull(AppState.routeOverlay);
		pick(2);
		command(ConfirmDialog.class, "Yes");
		waitFor(MainCanvas.class);
		assertFalse(AppState.items.elements().hasMoreElements());
		// Re-centres on the own position so later tests start from a followed map.
		command("Track me");
		waitUntil(() -> offCentre() <= 2);
	}

	/** Picks the option at index i of the open item menu. */
	static void choose(int i) throws Exception {
		waitFor(ChoiceScreen.class);
		Thread.sleep(300);
		// Each DOWN moves one option: choose(2) sends two DOWNs and then FIRE.
		for (int k = 0; k < i; k++) {
			key(DOWN);
		}
		key(FIRE);
	}

	/** FIRE on the item selected at the map centre, then option i of its menu. */
	static void pick(int i) throws Exception {
		// Waits for an item under the centre, so that FIRE opens that item's menu.
		waitUntil(() -> selected() != null);
		key(FIRE);
		choose(i);
	}

	/** Centres the map on the first point of interest through its list. */
	static void goToWaypoint() throws Exception {
		// NUM9 steps back through the screen cycle, map to graph to points list; FIRE then acts on
		// the list's first entry.
		key(Canvas.KEY_NUM9);
		waitFor(MapCanvas.class);
		key(Canvas.KEY_NUM9);
		waitFor(BuddyListScreen.class);
		Thread.sleep(300);
		key(FIRE);
	}

	/** The item at the centre of the map screen. */
	static MapItem selected() throws Exception {
		// Reads the map canvas's private world field through the harness's field helper.
		return ((MapView) field(waitFor(MainCanvas.class), "world")).getSelected();
	}

	@Test
	public void altitudeGraphNeedsTwoPointsMovesItsCursorAndZooms() throws Exception {
		// With room for one track point the graph has nothing to draw, so its view stays null.
		setTrackPoints("1");
		key(Canvas.KEY_NUM9);
		MapCanvas graph = waitFor(MapCanvas.class);
		Thread.sleep(500);
		assertNull(graph.view);
		command("Help");
		InfoForm help = waitFor(InfoForm.class);
		assertEquals(UiStrings.altitudeGraphHelp[0], ((StringItem) help.get(0)).getText());
		command("Ok");
		waitFor(MapCanvas.class);
		// NUM3 steps forward from the graph back to the map.
		key(Canvas.KEY_NUM3);
		setTrackPoints("100");
		// The graph is tested only once the track holds at least four points.
		waitUntil(() -> AppState.trackLog.getFullSize() >= 4);

		key(Canvas.KEY_NUM9);
		MapCanvas g = waitFor(MapCanvas.class);
		waitUntil(() -> g.view != null && g.view.xMaxLabel != null);
		int cursor = g.view.cursor;
		key(RIGHT);
		// Each RIGHT or LEFT moves the cursor by one point.
		assertEquals(cursor + 1, g.view.cursor);
		key(LEFT);
		assertEquals(cursor, g.view.cursor);
		int all = window(g.view);
		key(Canvas.KEY_NUM1);
		int zoomed = window(g.view);
		// NUM1 narrows the shown index range and NUM7 widens it again.
		assertTrue(zoomed < all);
		key(Canvas.KEY_NUM7);
		assertTrue(window(g.view) > zoomed);
		key(Canvas.KEY_NUM3);
		waitFor(MainCanvas.class);
	}

	static int window(GraphView v) throws Exception {
		// Width of the shown range as the difference of the private first and last indices.
		return (Integer) field(v, "lastIndex") - (Integer) field(v, "firstIndex");
	}

	static void setTrackPoints(String n) throws Exception {
		command(MainCanvas.class, "Settings");
		waitFor(SettingsForm.class).trackPointsField.setString(n);
		command("Save");
		waitFor(MainCanvas.class);
	}

	@Test
	public void dashboardFlagsGateScaleCoordinatesAndCompassPanel() throws Exception {
		MainCanvas map = waitFor(MainCanvas.class);
		// A separate view at screen size renders off-screen, so the test reads its pixels without
		// the live canvas.
		MapView view = new MapView(map.width, map.height);
		waitUntil(() -> view.render(0, 0, true, true, false) != null && view.info.compassImage != null);
		int w = map.width - 1, h = map.height - 1;
		// showDashboard, panel, altitude, lat/lon, scale -> panel at 0,0; scale bar; coordinates box
		int[][] cases = {{1, 0, 0, 0, 0}, {1, 1, 0, 0, 0}, {1, 0, 1, 0, 0}, {1, 0, 0, 1, 0},
				{1, 0, 0, 0, 1}, {0, 1, 1, 1, 1}};
		for (int[] k : cases) {
			s.showDashboard = k[0];
			s.dashboardCompass = k[1] == 1;
			s.dashboardAltitude = k[2] == 1;
			s.dashboardCoordinates = k[3] == 1;
			s.dashboardScale = k[4] == 1;
			Image img = view.render(0, 0, true, true, false);
			// Probes the top-left corner for the panel colour 0x759b, a pixel near the bottom-left
			// for the black scale bar, and the bottom-right corner for the coordinates box.
			String seen = (rgb(img, 0, 0) == 0x759b) + " " + (rgb(img, 4, h - 3) == 0)
					+ " " + (rgb(img, w, h) == 0x759b);
			boolean on = k[0] == 1;
			// The case array is the failure message, and the last case shows showDashboard 0
			// hiding all three parts.
			assertEquals(java.util.Arrays.toString(k), (on && k[1] == 1) + " " + (on && k[4] == 1)
					+ " " + (on && (k[2] == 1 || k[3] == 1)), seen);
		}
		// Restores every part and the dashboard itself for later tests.
		s.showDashboard = 1;
		s.dashboardCompass = s.dashboardAltitude = s.dashboardCoordinates = s.dashboardScale = true;
	}

	@Test
	public void formatTextsFollowTheUnits() throws Exception {
		s.distanceUnit = 0;
		assertEquals("1.235 km", Format.formatDistance(1234.6));
		assertEquals("2.000 km", Format.formatDistance(1999.6));
		// Whole kilometres are cut, not rounded: 12999 m prints as 12, while 1999.6 m rounds to
		// 2.000.
		assertEquals("12 km", Format.formatDistance(12999));
		assertEquals("Alt (m): -0005", Format.formatAltitude(-5));
		// Speed goes in as km/h and prints as three digits; in miles 100 becomes 062 mi/h.
		assertEquals("036 km/h", Format.formatSpeed(36.4));
		s.distanceUnit = 1;
		assertEquals("1.000 mi", Format.formatDistance(1609.344));
		assertEquals("Alt (ft): 0328", Format.formatAltitude(100));
		assertEquals("062 mi/h", Format.formatSpeed(100));
		s.distanceUnit = 0;
		// Turns a maths angle, counter-clockwise from east, into a compass bearing: 90 minus the
		// degrees, wrapped into 0 to 359, so π gives -90 and so 270.
		assertEquals(90, Format.radToCompass(0));
		assertEquals(0, Format.radToCompass(Math.PI / 2));
		assertEquals(270, Format.radToCompass(Math.PI));
		assertEquals(180, Format.radToCompass(-Math.PI / 2));
	}

	@Test
	public void evictedTileDecodesTheDataLoadedAfter() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		InputStream in = getClass().getResourceAsStream("/emoticons/smile.png");
		for (int b; (b = in.read()) != -1;) {
			png.write(b);
		}
		ByteArrayOutputStream rec = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(rec);
		// Builds a record in the layout readFrom reads: a long, four ints, the image length, then
		// the image bytes.
		out.writeLong(0);
		for (int i = 0; i < 4; i++) {
			out.writeInt(0);
		}
		out.writeInt(png.size());
		out.write(png.toByteArray());
		MapTile t = new MapTile();
		t.readFrom(new DataInputStream(new ByteArrayInputStream(rec.toByteArray())));
		assertEquals(12, t.getImage().getWidth());
		// Clearing swaps in the shared loading image; reading the same record again must decode a
		// fresh image.
		t.clearImage();
		assertSame(MapTile.getLoadingImage(), t.getImage());
		t.readFrom(new DataInputStream(new ByteArrayInputStream(rec.toByteArray())));
		assertEquals(12, t.getImage().getWidth());
	}

	/**
	 * The time limit fails the test if a selection loop never ends.
	 */
	@Test(timeout = 20000)
	public void listsKeepTheSelectionInViewAndWidgetsDrawAtTheirPlace() throws Exception {
		// an item taller than the view less its paddings can be selected and left both ways
		ScrollList l = new ScrollList(false, 50);
		Widget tall = new Widget(0, 0, 10, 40);
		l.addItem(new Widget(0, 0, 10, 20));
		l.addItem(tall);
		l.addItem(new Widget(0, 0, 10, 20));
		// Two steps down then one up must land on the tall item both ways.
		assertTrue(l.selectNext());
		assertTrue(l.selectNext());
		assertTrue(l.selectPrevious());
		assertSame(tall, l.selectedItem());
		// items that fill the view exactly are all drawn
		ScrollList full = new ScrollList(false, 40);
		Widget last = new Widget(0, -1, 10, 20);
		full.addItem(new Widget(0, -1, 10, 20));
		full.addItem(last);
		full.paint(Image.createImage(10, 40).getGraphics());
		// The second item must be laid out at y 20, directly below the first, even though it was
		// built at y -1.
		assertEquals(20, last.y);

		// a coordinate editor below the top fills its own background
		CoordinateEditor e = new CoordinateEditor(0, 52.5);
		e.setPosition(0, 30);
		Image img = Image.createImage(e.width, 30 + e.height);
		Graphics g = img.getGraphics();
		g.setColor(0x123456);
		g.fillRect(0, 0, e.width, 30 + e.height);
		e.paint(g);
		// The pixel just inside the editor must carry the display's colour 0, not the background
		// filled beneath it.
		assertEquals(AppState.display.getColor(0) & 0xffffff, rgb(img, 1, 31));

		// the ticker measures its lines in the font it draws them in
		Ticker ticker = new Ticker();
		ticker.pushLine("Welcome to the map");
		String[] lines = (String[]) field(ticker, "lines");
		int[] widths = (int[]) field(ticker, "widths");
		// Width recorded for the line must equal its width in the small plain system font.
		assertEquals(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(lines[0]), widths[0]);
	}

	@Test
	public void tileCoordinatesAndCentreArithmetic() throws Exception {
		double lat = 40.763191, lon = -73.98307;
		TileCoordinate t = new TileCoordinate(lat, lon, 10);
		// At zoom 10, longitude -73.98307 gives (106.01693 / 360) × 1024 ≈ 301.56 tiles, so tile
		// 301 and 0.56 × 256 ≈ 143 px within it.
		assertEquals("tile_x=301 tile_y=384 x_within_tile=143 y_within_tile=208", t.toString());
		assertEquals(lat, TileCoordinate.tileToLatitude(t.tileY, t.yWithinTile, 10), 0.001);
		assertEquals(lon, TileCoordinate.tileToLongitude(t.tileX, t.xWithinTile, 10), 0.0015);
		TileCoordinate z = new TileCoordinate(lat, lon, 11);
		t.zoomIn();
		// Zooming in or out by one must match a fresh projection at the new zoom within a squared
		// distance of 2.
		assertEquals(0, t.distanceSquared(z), 2);
		t.zoomOut();
		assertEquals(0, t.distanceSquared(new TileCoordinate(lat, lon, 10)), 2);

		TileCenter c = new TileCenter(lat, lon, 10, 176, 220);
		// For a 176 by 220 screen the centre point lands at half of each size, 88 and 110.
		assertEquals(88, c.startOffsetX + (c.tileX - c.leftTiles) * 256 + c.offsetX);
		assertEquals(110, c.startOffsetY + (c.tileY - c.topTiles) * 256 + c.offsetY);
		c.scroll(200, -210);
		// Scroll carries across tiles: x 143 + 200 = 343 gives tile 302 offset 87, and y 208 - 210
		// = -2 gives tile 383 offset 254.
		assertEquals("302 87 383 254", c.tileX + " " + c.offsetX + " " + c.tileY + " " + c.offsetY);
		assertEquals(88, c.startOffsetX + (c.tileX - c.leftTiles) * 256 + c.offsetX);
		c.zoomIn();
		// Zooming in doubles tile and offset, carrying over: y 383 × 2 = 766 with 254 × 2 = 508
		// gives tile 767 offset 252; zooming out halves back.
		assertEquals("604 174 767 252", c.tileX + " " + c.offsetX + " " + c.tileY + " " + c.offsetY);
		c.zoomOut();
		assertEquals("302 87 383 254", c.tileX + " " + c.offsetX + " " + c.tileY + " " + c.offsetY);
	}
}
