package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Issue 5: a confirmed Exit from a map item's menu ends the app instead of leaving the question up. */
public class ItemMenuExitTest extends AppHarness {

	@Test
	public void exitFromTheItemMenuEndsTheApp() throws Exception {
		MainCanvas map = connect("menu@example.com", "menu", "secret");
		map.keyPressed(MapScreenTest.LEFT);
		Thread.sleep(1000);
		map.keyReleased(MapScreenTest.LEFT);
		key(MapScreenTest.FIRE);
		command(EditScreen.class, "Ok");
		command("Waypoint 1");
		waitFor(ChoiceScreen.class);
		command("Exit");
		command(ConfirmDialog.class, "Yes");
		for (int i = 0; i < 100 && appRunning(); i++) {
			Thread.sleep(100);
		}
		assertFalse(appRunning());
	}
}
