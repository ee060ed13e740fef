/*
 * Keeps a four-line directions panel to a fixed target up to date. refresh throttles requests: it
 * fetches again only when more than three seconds have passed and the position has moved more than
 * 15 distance units since the last request. fetchDirections downloads the mobile directions page
 * and cuts out the step list. It then stores the first four steps in a scrolling text view and the
 * full text for showSummary. The view and the text are replaced under the object lock, which draw
 * also takes.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Fetches Google directions from the current position to a target
 * and renders the first route steps.
 */
public final class RouteOverlay {
	/**
	 * position at the last directions request
	 */
	private GeoPoint lastPosition = new GeoPoint(0.0D, 0.0D, 0);

	/**
	 * target to search Google directions for
	 */
	private GeoPoint fetchTarget;

	/**
	 * time the last update was made
	 */
	private long lastChange = 0L;

	/**
	 * Replaced as a whole on each fetch; while it is still null, draw paints only the background.
	 */
	private ScrollingTextView textBlock;

	/**    
	 * full text of the route steps.
	 */
	private String fullText;

	/**
	 * width of the drawing area
	 */
	private int xWidth;

	private Font arrowFont = Font.getFont(
			Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public RouteOverlay(int resultWidth, GeoPoint target) throws Exception {
		this.xWidth = resultWidth;
		this.fetchTarget = target;

		// The splash stays open during the first fetch, which refresh runs in this thread.
		SplashForm splash = new SplashForm(UiStrings.retrievingInfoTip[AppState.languageIndex], 0, AppState.logoImage);

		refresh();
		splash.closeAndReturn();
	}

	public final void refresh() {
		// lastChange starts at 0, so the time check passes on the first call.
		if (System.currentTimeMillis() - this.lastChange > 3000L) {
			GeoPoint currentPosition = AppState.gps.getCurrentPosition();

			double[] distBearing = AppState.distanceAndBearing(this.lastPosition, currentPosition);
			// lastPosition starts at 0/0, so the first call fetches unless the fix is within 15 of
			// that point.
			if (distBearing[0] > 15.0D) {
				fetchDirections(currentPosition);
				this.lastPosition = currentPosition;
				this.lastChange = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Requests directions from Google and parses the route steps
	 * from the returned html.
	 */
	private void fetchDirections(GeoPoint currentPosition) {
		String[] lines = new String[4];
		String fullText = null;

		System.out.println("Do request.........");
		for (int i = 0; i < 4; i++) {
			lines[i] = "";
		}
		try {
			PageFetcher fetcher = new PageFetcher();
			fetcher.browserHeaders = false;
			// %2C is the URL-encoded comma between latitude and longitude.
			String spos = currentPosition.latitude + "%2C"
					+ currentPosition.longitude;
			String dpos = this.fetchTarget.latitude + "%2C"
					+ this.fetchTarget.longitude;
			byte[] raw = fetcher
					.fetchWithFailover(
							null,
							"/maps?site=local&source=mobileproducts&output=mobile&site=local&btnG=Routebeschrijving&saddr="
									+ spos + "&daddr=" + dpos, true, AppState.mapHosts);

			String html = new String(raw, "ISO-8859-1");
			System.out.println("html=" + html);
			JsonParser parser = new JsonParser(html);
			// Only the text between these two markers holds the step list; an empty result means
			// no route was found.
			String part = parser.extractBetween("Start from", "<form method");
			if (!part.equals("")) {
				parser = new JsonParser(part);
				for (int i = 0; i < 4; i++) {
					// Each of the first four li elements becomes one plain-text line.
					lines[i] = JsonParser.stripTags(parser
							.nextElement("li"));
				}

				// For the summary, list items, row ends and list starts become newlines and cell
				// ends become spaces; the remaining tags are then stripped.
				fullText = JsonParser.stripTags(JsonParser.replaceAll(
						JsonParser.replaceAll(JsonParser.replaceAll(JsonParser.replaceAll(
								"Current Pos. " + part, "<li>", "\n"), "</tr>",
								"\n"), "</td>", " "), "<ol>", "\n"));
			} else {
				fullText = "Direction not available.";
				lines[0] = fullText;
			}
		} catch (Exception e) {
			e.printStackTrace();

			synchronized (this) {
				fullText = "Error retrieving Google-directions " + e.getMessage();
				lines[0] = fullText;
			}
		}

		synchronized (this) {
			try {
				// The view is built and filled inside the lock, so draw, which takes the same
				// lock, never sees it with only some of its lines.
				this.textBlock = new ScrollingTextView(null, 2, 0,
						this.xWidth - 4, 100, lines[0], this.arrowFont);

				for (int i = 1; i < 4; i++) {
					this.textBlock.addText(lines[i]);
				}
				this.fullText = fullText;
				for (int i = 0; i < 4; i++) {
					System.out.println("lines=" + lines[i]);
				}
				System.out.println("ct=" + this.fullText);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**    
	 * Draws the first route steps.
	 */
	public final void draw(Graphics gc, int x, int y) {
		int i = this.xWidth;
		gc.setColor(8584437);
		// Panel height is four small-font lines, one for each route step.
		AppState.fillPanel(gc, x, y, i, 4 * this.arrowFont.getHeight());
		gc.setClip(x, y, i - 2, 4 * this.arrowFont.getHeight());

		gc.setFont(this.arrowFont);
		gc.setColor(0);
		for (int j = 0; j < 4; j++) {
			synchronized (this) {
				if (this.textBlock != null) {
					this.textBlock.drawLine(gc, y + j * this.arrowFont.getHeight(), j);
				}
			}
		}
	}

	public final void showSummary() {
		// Concatenating with "" turns a null text into the word null instead of failing.
		String t = "" + this.fullText;
		new AlertForm(t, -1, null);
	}
}
