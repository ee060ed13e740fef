/*
 * Turns one weather report into a map item and a list row. The constructor converts the raw report
 * strings into display texts. Wind speed is mapped to a named force step, wind direction to a
 * named sector, and the description and icon texts are joined. paint draws the list row, drawAt
 * the small info panel and drawHighlighted the map icon, while reset opens a dialog with every
 * text. setState recomputes the tile whenever the zoom changes, and save writes no data for these
 * items.
 */
package unnamed;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WeatherInfo extends Widget implements MapItem {
	private GeoPoint position;
	public String title;
	private String observedAt;
	private String details;
	private String windSpeedText;
	private String windDirectionText;
	private String temperatureText;
	private TileCoordinate tile;
	/**
	 * Upper wind speed bounds of the force steps, in ascending order; the chosen step is the first
	 * index whose bound the speed is below.
	 */
	private int[] windForceLimits;
	private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	private static final Font defaultFont = Font.getDefaultFont();
	/**
	 * Flags 0, 1 and 3 start true and flag 2 false; getFlags returns this same array.
	 */
	public boolean[] flags;

	public final String getName() {
		return title;
	}

	public final int getType() {
		return 5;
	}

	public final void save(DataOutputStream stream)
			throws Exception {
		// check is always called with false, so saving a weather item never writes any data.
		Assertions.check(false, "Wheather opint are not stored");
	}

	public WeatherInfo(GeoPoint position, int zoom, String stationName, String observedAt,
			String clouds, String condition, String windSpeed, String windDirection, String temperature)
			throws Exception {

		// upper wind speed limits of the wind force steps
		this.windForceLimits = new int[] { 1, 4, 7, 11, 16, 22, 28, 34, 41, 48, 56, 64 };
		this.flags = new boolean[4];
		this.flags[0] = true;
		this.flags[1] = true;
		this.flags[3] = true;

		this.position = position;
		this.tile = new TileCoordinate(this.position.latitude, this.position.longitude, zoom);
		// Row height is the taller of the default font and the icon, plus 4 pixels of padding.
		this.height = (Math.max(defaultFont.getHeight(), getIcon().getHeight()) + 4);
		this.windSpeedText = UiStrings.windSpeedLabel[AppState.languageIndex];
		try {
			double speed = Double.parseDouble(windSpeed);
			int step = 12;
			// Scanning down from 11 leaves step at the lowest step whose bound exceeds the speed.
			// For example, 5 gives 2, since 5 < 7 but 5 is not < 4. Speeds of 64 or more keep 12.
			for (int k = 11; k >= 0; k--) {
				if (speed < this.windForceLimits[k])
					step = k;
			}
			this.windSpeedText += UiStrings.windSpeedNames[step][AppState.languageIndex];
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.windDirectionText = UiStrings.windDirectionLabel[AppState.languageIndex];
		try {
			double degrees = Double.parseDouble(windDirection);
			// Adding 22.5 before dividing by 45 rounds to the nearest 45-degree sector; for
			// example, 100 gives 122.5 / 45 = 2.72, so sector 2.
			int sector = (int) ((degrees + 22.5) / 45.0) % 8;
			this.windDirectionText += windDirection + UiStrings.windDirectionNames[sector][AppState.languageIndex];
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.title = stationName;
		this.observedAt = observedAt;
		this.temperatureText = (UiStrings.temperatureLabel[AppState.languageIndex] + temperature);

		this.details = clouds;
		// The separator is added only when both parts are non-empty, so a single part stands
		// alone.
		if ((!clouds.equals("")) && (!condition.equals(""))) {
			this.details += ", ";
		}
		this.details += condition;
	}

	public final void setState(int zoom) throws Exception {
		this.tile = new TileCoordinate(this.position.latitude, this.position.longitude,
				zoom);
	}

	public final TileCoordinate getBounds() {
		return this.tile;
	}

	public final void drawAt(Graphics graphics, int left,
			int top, int panelWidth) {
		graphics.setColor(30107);
		AppState.fillPanel(graphics, left, top, panelWidth, 3 * smallFont
				.getHeight());
		// The clip leaves a 2-pixel right margin inside the filled panel.
		graphics.setClip(left, top, panelWidth - 2,
				3 * smallFont.getHeight());
		graphics.setFont(smallFont);
		graphics.setColor(16777215);

		// Anchor 20 is TOP|LEFT, and each line sits one small-font height below the one before it.
		graphics.drawString(this.temperatureText, left + 2, top, 20);
		graphics.drawString(this.windSpeedText, left + 2,
				top + 1 * smallFont.getHeight(), 20);
		graphics.drawString(UiStrings.detailsHint[AppState.languageIndex],
				left + 2, top + 2 * smallFont.getHeight(), 20);
	}

	public final void paint(Graphics graphics) {
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		// The clip is narrowed to the row with 2-pixel side margins and restored before the
		// selection frame is drawn, so the frame is not cut off.
		graphics.setClip(this.x + 2, this.y, this.width - 4,
				this.height);

		int textX = 0;
		// Anchor 6 is VCENTER|LEFT, which centres the icon on the middle of the row.
		graphics.drawImage(getIcon(), this.x + 2 + textX, this.y
				+ this.height / 2, 6);
		// The title starts after the icon, with 2 pixels of gap on each side of it.
		textX += 2 + getIcon().getWidth() + 2;

		graphics.setColor(0);
		graphics.setFont(defaultFont);
		graphics
				.drawString(this.title, this.x + textX, this.y
						+ (this.height - defaultFont.getHeight()) / 2, 20);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		if (this.selected == 1) {
			graphics.drawRect(this.x + 1, this.y + 1, this.width - 2,
					this.height - 2);
		}
	}

	public final void reset() {
		// Title, observation time, details and the three labelled values each go on their own line,
		// with a blank line after the observation time.
		String str = this.title + "\n" + this.observedAt + "\n\n" + this.details
				+ "\n" + this.temperatureText + "\n" + this.windSpeedText + "\n" + this.windDirectionText;

		new AlertForm(str, -1, null);
	}

	private static Image getIcon() {
		return AppState.weatherIcon;
	}

	public final boolean isVisible() {
		return true;
	}

	public final boolean[] getFlags() {
		return this.flags;
	}

	public final void drawHighlighted(Graphics graphics, int x,
			int y, boolean selected) {
		// Anchor 3 centres the icon on the given point.
		graphics.drawImage(getIcon(), x, y, 3);
	}

	public final GeoPoint getInfo() {
		return this.position;
	}
}
