/*
 * Walks the screen cycle with NUM3 forward and NUM9 backward, then zooms in, adds a point, and
 * exits from the graph screen with Yes. It waits for the app and its tracker and poller threads to
 * end, then checks that the zoom and the point were saved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Issue 5: keys 3 and 9 step through the screens; Exit from one of them saves and ends (issue 11: all of the app). */
public class ScreenKeysTest extends AppHarness {

	@Test
	public void keys3And9StepThroughTheScreensAndExitSaves() throws Exception {
		connect("keys@example.com", "keys", "secret");
		Class[] next = {MessageScreen.class, MapScreen.class, BuddyListScreen.class, MapCanvas.class,
				MainCanvas.class};
		for (Class c : next) {
			key(Canvas.KEY_NUM3);
			waitFor(c);
		}
		// Runs i from 3 down to -1; (i + 5) % 5 turns -1 into 4, so the walk ends back on the map.
		for (int i = next.length - 2; i >= -1; i--) {
			key(Canvas.KEY_NUM9);
			waitFor(next[(i + next.length) % next.length]);
		}

		int zoom = AppState.settings.zoomLevel;
		key(Canvas.KEY_NUM1);
		for (int i = 0; i < 50 && AppState.settings.zoomLevel == zoom; i++) {
			Thread.sleep(100);
		}
		AppState.items.addPoint(new PoiMarker(new GeoPoint(40.7, -74.0, 0), zoom, "Pier"));
		key(Canvas.KEY_NUM9);
		command(MapCanvas.class, "Exit");
		command(ConfirmDialog.class, "Yes");
		for (int i = 0; i < 100 && appRunning(); i++) {
			Thread.sleep(100);
		}
		assertFalse(appRunning());
		assertEquals(0, AppState.lifecycle.value);
		// Threads may take up to 45 s to stop.
		for (int i = 0; i < 450 && (running(BuddyTracker.class) || running(ActivityPoller.class)); i++) {
			Thread.sleep(100);
		}
		assertFalse(running(BuddyTracker.class) || running(ActivityPoller.class));
		GenericSettings settings = new GenericSettings();
		assertFalse(settings.load());
		// The saved zoom must be the one after NUM1.
		assertEquals(zoom + 1, settings.zoomLevel);
		PointOfInterestStore items = new PointOfInterestStore();
		items.load();
		assertTrue(items.toString().contains("Pier"));
	}
}
