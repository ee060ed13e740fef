package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Issue 7: the rules the buddy and chat jobs rest on. */
public class BuddyRulesTest extends AppHarness {

	/** The colour 14 px east of a marker drawn at the centre of a white image. */
	static int eastOf(Marker m) {
		Image i = Image.createImage(64, 64);
		m.drawHighlighted(i.getGraphics(), 32, 32, true);
		int[] rgb = new int[1];
		i.getRGB(rgb, 0, 1, 46, 32, 1, 1);
		return rgb[0] & 0xffffff;
	}

	@Test
	public void buddyMarkerIsFreshUntilThirtySecondsPastItsIntervalAndPointsItsHeadingIfSet() throws Exception {
		Marker m = new Marker("8", "bob");
		m.setAgeAndTimeout(39, 10);
		assertSame(AppState.markerIcons[1], m.getIcon());
		m.setAgeAndTimeout(40, 10);
		assertSame(AppState.markerIcons[0], m.getIcon());
		// repaints more often than once a second still age it
		m.setAgeAndTimeout(39, 10);
		for (int i = 0; i < 15; i++, Thread.sleep(100)) {
			m.getIcon();
		}
		assertSame(AppState.markerIcons[0], m.getIcon());
		assertSame(AppState.ownMarkerIcon, new Marker(AppState.settings.email, "me").getIcon());

		m.heading = Format.compassToRadians(90);
		AppState.settings.showContactDirection = 1;
		assertEquals(0, eastOf(m));
		AppState.settings.showContactDirection = 0;
		assertEquals(0xffffff, eastOf(m));
	}

	@Test
	public void chatLogShowsEmoticonCodesAsIconsOtherCharactersAsTextAndKeepsTheLast35Lines() throws Exception {
		// each code line of emoticon.properties has its own character, from U+FFFD down
		assertEquals("a \ufffd \ufffc \ufffb \uffe5 \uffe2 :-",
				AppState.emoticonSet.replaceCodes("a :) :-) :( (Y) (n) :-"));
		// U+FFE1 (fullwidth pound) lies just below the last code's character: it is text
		ScrollingTextView v = new ScrollingTextView(null, 0, 0, 170, 200, "5 \uffe1 (n)", Font.getDefaultFont());
		Vector lines = (Vector) AppHarness.field(v, "lines");
		assertEquals("\ufffe5 \uffe1 \uffe2", lines.elementAt(0).toString());
		for (int i = 1; i <= 40; i++) {
			v.addText("line " + i);
		}
		assertEquals(35, lines.size());
		assertEquals("\ufffeline 40", lines.lastElement().toString());

		// a view away from the left edge wraps where one at the edge does
		String text = "one two three four five six seven eight nine ten eleven twelve";
		assertEquals(AppHarness.field(new ScrollingTextView(null, 0, 0, 100, 200, text, Font.getDefaultFont()), "lines").toString(),
				AppHarness.field(new ScrollingTextView(null, 60, 0, 100, 200, text, Font.getDefaultFont()), "lines").toString());
	}
}
