/*
 * Represents a named point of interest that serves as both a map item and a list row. It can be
 * read back from a stream in the same order save writes it (name, then position), or built from a
 * point, a zoom and a name. setState recomputes the covering tile on zoom changes. After loading
 * from a stream the tile stays null until setState is called. drawAt shows the name and the
 * current distance from the GPS position, paint draws the list row and drawHighlighted draws the
 * map icon.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PoiMarker extends Widget implements MapItem {
	private GeoPoint position;

	private TileCoordinate tile;

	public String name;

	private static final Font smallFont = Font.getFont(0, 0,
			Font.SIZE_SMALL);
	private static final Font defaultFont = Font.getDefaultFont();

	public boolean[] flags;

	public final String getName() {
		return this.name;
	}

	public final int getType() {
		return 3;
	}

	public PoiMarker(DataInputStream stream) throws Exception {
		this.flags = new boolean[4];
		this.flags[0] = true;
		// Flags 0 and 3 start true; flags 1 and 2 stay false.
		this.flags[3] = true;

		this.name = stream.readUTF();
		// No zoom is known while loading, so getBounds returns null until setState runs.
		this.tile = null;

		this.position = new GeoPoint(stream);
		// Height uses the list icon here but the map icon in the other constructor.
		this.height = (Math
				.max(defaultFont.getHeight(), AppState.poiListIcon.getHeight()) + 4);
	}

	public final void save(DataOutputStream stream) throws Exception {
		stream.writeUTF(this.name);
		this.position.write(stream);
	}

	public PoiMarker(GeoPoint p, int zoom, String name) throws Exception {
		this.flags = new boolean[4];
		this.flags[0] = true;
		this.flags[3] = true;

		this.position = p;
		this.tile = new TileCoordinate(p.latitude, p.longitude, zoom);
		this.name = name;
		this.height = (Math.max(defaultFont.getHeight(), getIcon().getHeight()) + 4);
	}

	public final void setState(int zoom) throws Exception {
		this.tile = new TileCoordinate(this.position.latitude, this.position.longitude, zoom);
	}

	public final TileCoordinate getBounds() {
		return this.tile;
	}

	public final void drawAt(Graphics graphics, int left,
			int top, int panelWidth) {
		graphics.setColor(30107);
		// The panel is two small-font lines tall: the name, then the distance.
		AppState.fillPanel(graphics, left, top, panelWidth, 2 * smallFont
				.getHeight());
		graphics.setClip(left, top, panelWidth - 2,
				2 * smallFont.getHeight());
		graphics.setFont(smallFont);
		graphics.setColor(16777215);

		graphics.drawString(this.name, left + 2, top, 20);
		String dist = Format
				.formatDistanceLabel(AppState
						.distanceAndBearing(AppState.gps.getCurrentPosition(), this.position)[0]);
		graphics.drawString(dist, left + 2, top + 1
				* smallFont.getHeight(), 20);
	}

	public final void paint(Graphics graphics) {
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		graphics.setClip(this.x + 2, this.y, this.width - 4,
				this.height);

		int n = 0;
		// Anchor 6 centres the list icon vertically at the row's left edge; the text offset below
		// uses the width of the getIcon image.
		graphics.drawImage(AppState.poiListIcon, this.x + 2 + n, this.y
				+ this.height / 2, 6);
		n += 2 + getIcon().getWidth() + 2;

		graphics.setColor(0);
		graphics.setFont(defaultFont);
		graphics
				.drawString(this.name, this.x + n, this.y
						+ (this.height - defaultFont.getHeight()) / 2, 20);
		// The clip is restored before the selection frame so that the frame's edges are not cut by
		// the narrowed clip.
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		if (this.selected == 1) {
			graphics.drawRect(this.x + 1, this.y + 1, this.width - 2,
					this.height - 2);
		}
	}

	/**
	 * Opening an item does nothing for this type.
	 */
	public final void reset() {
	}

	private static Image getIcon() {
		return AppState.poiIcon;
	}

	public final boolean isVisible() {
		return true;
	}

	public final String toString() {
		String s = this.name + " " + this.position.toString();

		return s;
	}

	public final boolean[] getFlags() {
		return this.flags;
	}

	public final void drawHighlighted(Graphics graphics, int x,
			int y, boolean selected) {
		// Anchor 3 centres the icon on the given map point.
		graphics.drawImage(getIcon(), x, y, 3);
	}

	public final GeoPoint getInfo() {
		return this.position;
	}
}
