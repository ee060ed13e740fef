package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 7, job 2: the tracker uploads the own position and shows the buddies' positions; new buddies are loaded. */
public class BuddyPositionsTest extends BuddyHarness {

	@Test
	public void ownPositionIsUploadedAndBuddiesAppearOnTheMap() throws Exception {
		String bob = user("bob", "1234", 52.37, 4.89, "180");
		user("cy", "1234", 48.85, 2.35, "");
		AppState.settings.recordingInterval = 1;
		connect("al@a.example", "al", "pw");
		addBuddy("bob", "1234");

		waitUntil("bob's position", () -> buddy("bob").position != null);
		Marker m = buddy("bob");
		assertEquals(52.37, m.position.latitude, 1e-6);
		assertEquals(4.89, m.position.longitude, 1e-6);
		assertEquals(1.5 * Math.PI, m.heading, 1e-9);
		long age = System.currentTimeMillis() - m.position.time;
		assertTrue("fix age " + age, age >= 0 && age < 60000);
		assertTrue(m.isVisible());
		assertSame(AppState.markerIcons[1], m.getIcon());

		os("ba" + bob + "&n=al&c=0000");
		String seen = os("bp" + bob);
		assertTrue(seen, seen.contains("<y>40.7"));

		// al's buddy list gains cy elsewhere: the next load finds her, reloads the list and says so
		os("ba" + login("al@a.example") + "&n=cy&c=1234");
		waitUntil("cy's position", () -> buddy("cy") != null && buddy("cy").position != null);
		waitUntil("the notice", () -> notice().equals("New buddies found"));
		assertEquals(-1000.0, buddy("cy").heading, 0);
		assertEquals(2, buddyCount());
	}
}
