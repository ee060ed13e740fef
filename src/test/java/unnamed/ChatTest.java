package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Issue 7, job 5: chat with a buddy: emoticons, recent texts, sending, receiving and the log. */
public class ChatTest extends BuddyHarness {

	/** The chat log as shown (empty before the first layout), its lines without their leading colour mark, joined by spaces. */
	static String log() throws Exception {
		ScrollingTextView v = (ScrollingTextView) field(waitFor(MessageScreen.class), "logView");
		String s = "";
		if (v == null) {
			return s;
		}
		synchronized (v) {
			for (Enumeration e = ((Vector) field(v, "lines")).elements(); e.hasMoreElements();) {
				s += " " + e.nextElement().toString().substring(1);
			}
		}
		return s;
	}

	@Test
	public void chooseBuddyWriteWithEmoticonsAndRecentTextSendAndReceive() throws Exception {
		String bob = user("bob", "1234", 52.37, 4.89, "");
		connect("al@a.example", "al", "pw");
		key(Canvas.KEY_NUM3);
		MessageScreen chat = waitFor(MessageScreen.class);
		waitUntil("the help", () -> log().contains(" Before chatting, add a buddy using the 'Add Buddy' menu-item"));
		addBuddy("bob", "1234");
		waitUntil("the hint", () -> log().contains(" Press ok to send a message."));

		key(chat.getKeyCode(Canvas.FIRE));
		key(chat.getKeyCode(Canvas.FIRE));
		RouteForm form = formReady(RouteForm.class);
		((TextField) form.get(0)).setString("hello ");
		command("Emoticons");
		PlaceGridCanvas grid = waitFor(PlaceGridCanvas.class);
		key(grid.getKeyCode(Canvas.RIGHT));
		key(grid.getKeyCode(Canvas.FIRE));
		waitFor(RouteForm.class);
		assertEquals("hello :(", form.getText());
		command("Send!");
		waitUntil("my line", () -> log().contains(" >>I say: \uffffhello \ufffb \ufffe"));
		// FIRE's release went to the form: the chat comes back once, with no new form
		staysCurrent(waitFor(MessageScreen.class));
		os("ba" + bob + "&n=al&c=0000");
		String inbox = os("cr" + bob);
		assertTrue(inbox, inbox.contains("<m>hello%20%3A%28</m>"));

		os("cs" + bob + "&b=" + cut(os("bl" + bob), "buddy id=\"", "\"") + "&m=hi+%28Y%29");
		waitUntil("bob's line", () -> log().contains(" >>bob: \uffffhi \uffe5 \ufffe"));

		// a recent text fills the field: "Hi" is there from the start, the sent text after it
		key(chat.getKeyCode(Canvas.FIRE));
		form = waitFor(RouteForm.class);
		command("Select recent text");
		TileScreen texts = waitFor(TileScreen.class);
		Thread.sleep(500);
		key(texts.getKeyCode(Canvas.DOWN));
		command("Select");
		waitFor(RouteForm.class);
		assertEquals("hello :(", form.getText());
		command("Cancel");

		// back to the map and to the chat again: the new screen shows the log so far
		waitFor(MessageScreen.class);
		key(Canvas.KEY_NUM9);
		waitFor(MainCanvas.class);
		key(Canvas.KEY_NUM3);
		waitUntil("the log", () -> log().contains(" >>I say: \uffffhello \ufffb \ufffe >>bob: hi \uffe5"));
	}
}
