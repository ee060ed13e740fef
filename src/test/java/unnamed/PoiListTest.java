/*
 * Places two waypoints, panning between them, then works the points-of-interest list: Where is
 * this? centres the map on the chosen point, while Delete and Delete All remove only after Yes.
 * Each step compares the live item list with a store freshly loaded from records, so a deletion
 * must reach storage as well as memory.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Issue 7, job 4: the points-of-interest list shows a point on the map, deletes after asking and saves. */
public class PoiListTest extends BuddyHarness {

	static String names(Enumeration e) {
		String s = "";
		while (e.hasMoreElements()) {
			// Joins names, each followed by ";", so an empty list gives "".
			s += ((MapItem) e.nextElement()).getName() + ";";
		}
		return s;
	}

	static String stored() throws Exception {
		// A fresh store read from records shows what was saved, not the live list.
		PointOfInterestStore s = new PointOfInterestStore();
		s.load();
		return names(s.elements());
	}

	static void waypointHere() throws Exception {
		// FIRE on the map opens the waypoint editor and Ok keeps its defaults.
		key(waitFor(MainCanvas.class).getKeyCode(Canvas.FIRE));
		command(EditScreen.class, "Ok");
		waitFor(MainCanvas.class);
	}

	static BuddyListScreen poiList() throws Exception {
		buddyList();
		// From the buddy list, NUM3 steps on to the points-of-interest list, another
		// BuddyListScreen.
		key(Canvas.KEY_NUM3);
		return waitFor(BuddyListScreen.class);
	}

	@Test
	public void whereIsThisShowsItAndDeleteAndDeleteAllAskThenSave() throws Exception {
		MainCanvas map = connect("al@a.example", "al", "pw");
		waypointHere();
		// hold the right key until the centre is 40 px east of the first waypoint, beyond the GPS loop's reach
		// (about 11 px wide at zoom 10), so the map does not return to the own position
		MapItem first = (MapItem) AppState.items.elements().nextElement();
		final TileCoordinate t = new TileCoordinate(first.getInfo().latitude, first.getInfo().longitude,
				AppState.settings.zoomLevel);
		map.keyPressed(map.getKeyCode(Canvas.RIGHT));
		waitUntil("the centre 40 px east", () -> (AppState.settings.mapView.tileX - t.tileX) * TileCoordinate.tileWidth()
				+ AppState.settings.mapView.offsetX - t.xWithinTile >= 40);
		map.keyReleased(map.getKeyCode(Canvas.RIGHT));
		waypointHere();
		assertEquals("Waypoint 1;Waypoint 2;", stored());

		BuddyListScreen list = poiList();
		waitUntil("the list laid out", () -> field(list, "list") != null);
		// Steps down at most ten times until the second entry, index 1, is selected.
		for (int i = 0; i < 10 && ((ScrollList) field(list, "list")).selectedIndex != 1; i++) {
			key(list.getKeyCode(Canvas.DOWN));
		}
		command("Where is this?");
		Enumeration e = AppState.items.pointsExcludingType(0);
		e.nextElement();
		// The map must be centred on the second point that is not of type 0.
		centredOn((MapItem) e.nextElement());

		poiList();
		// The label carries a trailing space and must be matched exactly.
		command("Delete ");
		command(ConfirmDialog.class, "No");
		waitFor(BuddyListScreen.class);
		command("Delete ");
		command(ConfirmDialog.class, "Yes");
		waitFor(BuddyListScreen.class);
		assertEquals("Waypoint 2;", names(AppState.items.elements()));
		assertEquals("Waypoint 2;", stored());

		command("Delete All");
		command(ConfirmDialog.class, "No");
		waitFor(BuddyListScreen.class);
		assertEquals("Waypoint 2;", names(AppState.items.elements()));
		command("Delete All");
		command(ConfirmDialog.class, "Yes");
		waitFor(BuddyListScreen.class);
		assertEquals("", names(AppState.items.elements()));
		assertEquals("", stored());
	}
}
