/*
 * Runs the buddy list end to end: two users are set up on the positions server, then the app
 * connects, adds both and waits until both markers are visible. Where is buddy? and FIRE on a list
 * entry must each centre the map on that buddy. Delete buddy answered No keeps both; answered Yes
 * removes bob in the app and on the server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Issue 7, job 3: the buddy list shows a buddy on the map and deletes one after asking. */
public class BuddyListTest extends BuddyHarness {

	@Test
	public void whereIsBuddyAndFireCentreTheMapAndDeleteAsksFirst() throws Exception {
		user("bob", "1234", 52.37, 4.89, "90");
		user("cy", "1234", 48.85, 2.35, "");
		AppState.settings.recordingInterval = 1;
		connect("al@a.example", "al", "pw");
		addBuddy("bob", "1234");
		addBuddy("cy", "1234");
		waitUntil("positions", () -> buddy("bob").isVisible() && buddy("cy").isVisible());

		buddyList();
		command("Where is buddy?");
		centredOn(buddy("bob"));

		MapScreen list = buddyList();
		// Where is buddy? above acted on bob, the entry selected first, so one DOWN moves to cy
		// before FIRE.
		key(list.getKeyCode(Canvas.DOWN));
		key(list.getKeyCode(Canvas.FIRE));
		centredOn(buddy("cy"));

		buddyList();
		command("Delete buddy");
		command(ConfirmDialog.class, "No");
		waitFor(MapScreen.class);
		assertEquals(2, buddyCount());
		command("Delete buddy");
		command(ConfirmDialog.class, "Yes");
		waitFor(MapScreen.class);
		assertEquals("Buddy has been removed", notice());
		assertNull(buddy("bob"));
		assertEquals(1, buddyCount());
		// Logs al in again from outside the app to read the server's own copy of the buddy list.
		String left = os("bl" + login("al@a.example"));
		assertFalse(left, left.contains("bob"));
		assertTrue(left, left.contains("cy"));
	}
}
