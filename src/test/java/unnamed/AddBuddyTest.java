/*
 * Checks that buddies are added from the map screen and from the chat screen, and that the
 * server's refusals appear as notices.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Issue 7, job 1: Add buddy from the map, the chat and the buddy list; the server's refusals show. */
public class AddBuddyTest extends BuddyHarness {

	@Test
	public void addBuddyFromMapChatAndListAndShowTheServersMessage() throws Exception {
		user("bob", "1234", 52.37, 4.89, "");
		user("cy", "5678", 48.85, 2.35, "");
		user("di", "0000", 51.5, -0.12, "");
		connect("al@a.example", "al", "pw");

		addBuddy("bob", "1111");
		// A wrong pincode must be refused with the incorrect-pincode text.
		assertTrue(notice(), notice().startsWith("pincode") && notice().endsWith("not correct"));
		addBuddy("nobody", "1234");
		assertEquals("nobody does not exist", notice());
		// After both refusals, no buddy may have been added.
		assertEquals(0, buddyCount());
		addBuddy("bob", "1234");
		assertEquals("Buddy has been added", notice());

		// KEY_NUM3 switches from the map to the message screen, and pressing it again switches
		// back.
		key(Canvas.KEY_NUM3);
		waitFor(MessageScreen.class);
		addBuddy("cy", "5678");
		key(Canvas.KEY_NUM3);
		waitFor(MapScreen.class);
		addBuddy("di", "0000");
		final MapScreen screen = waitFor(MapScreen.class);
		// The list's height must equal three rows of Marker.defaultHeight, one row for each buddy.
		waitUntil("di in the list", () -> ((ScrollList) field(screen, "list")).getHeight2() == 3 * Marker.defaultHeight);
		assertEquals(3, buddyCount());
		String list = os("bl" + login("al@a.example"));
		assertTrue(list, list.contains("bob") && list.contains("cy") && list.contains("di"));
	}
}
