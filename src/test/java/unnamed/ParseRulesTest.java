/*
 * Checks the text scanners the Find jobs read service answers with, plus the URL encoding their
 * queries use. JsonParser keeps a reading position across calls, so each test's calls depend on
 * the order they run in.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** Issue 6: the rules the Find jobs read the services' answers with, and write their queries. */
public class ParseRulesTest {

	@Test
	public void pageScrapeCutsBlocksBetweenMarkersAndReadsTextRuns() {
		String link = "<a href=\"/m";
		JsonParser page = new JsonParser(link + "?h\">Local</a><div>" + link
				+ "aps?latlng=52374000%2C4894000%2C101\">Stub Pizza</a><br/> Damrak 1 <br/>Amsterdam</div>"
				+ link + "?next\">Next</a>");
		// The first call skips ahead to the first block; the end marker is not consumed, so the
		// next call starts at it.
		page.extractBetween(link, link);
		String block = page.extractBetween(link, link);
		// Once no closing marker follows, the result is empty.
		assertEquals("", page.extractBetween(link, link));

		JsonParser p = new JsonParser(block);
		assertEquals("52374000", p.extractBetween("latlng=", "%2C"));
		// Starts after the first %2C and stops at the second, which stays unread for the call
		// after.
		assertEquals("4894000", p.extractBetween("%2C", "%2C"));
		// A marker that is not found gives an empty string and leaves the position where it was.
		assertEquals("", p.extractBetween("wtai:", "\""));
		assertEquals("101\"", p.extractBetween("%2C", ">"));
		p.reset();
		// After reset, tokens are the trimmed text runs between tags; empty runs are skipped and
		// the end gives "".
		assertEquals("Stub Pizza", p.nextToken());
		assertEquals("Damrak 1", p.nextToken());
		assertEquals("Amsterdam", p.nextToken());
		assertEquals("", p.nextToken());
	}

	@Test
	public void elementsAndJsonValuesAreFoundByExactName() {
		JsonParser xml = new JsonParser("<results><entry/><entry n=\"1\"><title>Dam</title><latitude>9"
				+ "</latitude><lat>52.37</lat></entry><entry><summary>S</summary></entry></results>");
		// The self-closing entry is skipped, and an attribute on the tag does not stop a match.
		JsonParser entry = new JsonParser(xml.nextElement("entry"));
		// Names match exactly, so lat is not taken from latitude.
		assertEquals("52.37", entry.findValue("lat"));
		assertEquals("Dam", entry.findValue("title"));
		assertEquals("<summary>S</summary>", xml.nextElement("entry"));
		assertEquals("", xml.nextElement("entry"));

		JsonParser json = new JsonParser("{\"clouds\":\"n/a\",\"windDirection\":350,\"lng\":4.77,\"lat\":52.3,");
		assertEquals("52.3", json.extract("\"lat\":", ","));
		assertEquals("4.77", json.extract("\"lng\":", ","));
		assertEquals("n/a", json.extract("\"clouds\":\"", "\""));
		assertEquals("", json.extract("\"temperature\":\"", "\""));

		// Only exact element names count: an empty pair gives "", while the self-closing Phone and
		// PhoneX give nothing.
		assertEquals(Arrays.asList("1", "", "2"), AppState.xmlElements("Phone",
				"<R><Phone>1</Phone><Phone></Phone><Phone/><PhoneX>9</PhoneX><Phone a=\"b\">2</Phone></R>"));
		// Only buddy elements carrying id count, so buddyposition and buddy without id are left
		// out.
		assertEquals(Arrays.asList("8", "7"), AppState.xmlAttributes("buddy id",
				"<buddyposition id=\"9\"/><buddy id=\"8\"><n>a</n></buddy><buddy x=\"1\"/><buddy id=\"7\"/>"));
	}

	@Test
	public void urlEncodeEscapesAllButUnreservedBytesOfUtf8() {
		String s = "Zaan & Co=1+\u00e9/~x";
		// A space becomes %20, é becomes its two UTF-8 bytes, and ~ is escaped too.
		assertEquals("Zaan%20%26%20Co%3D1%2B%C3%A9%2F%7Ex", AppState.urlEncode(s));
		assertEquals(s, AppState.decodeText(AppState.urlEncode(s)));
	}
}
