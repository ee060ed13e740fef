/*
 * Map item for a named weather station, drawn as the default icon beside the name. Built from
 * fields and a zoom, it computes its tile at once; read from a stream, it has no tile until
 * setState gives a zoom. save writes five strings and then the location, in the order the stream
 * constructor reads them back. drawAt paints a two-line panel with the name and the distance from
 * the current GPS position, while paint draws the station as a list row with a border when
 * selected.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WeatherStation extends Widget implements MapItem {
    public String name;
    private String region;
    private String country;
    private String timeZone;
    private String sourceLabel;
    private TileCoordinate tile;
    private GeoPoint location;
    private static final Font smallFont = Font.getFont(0, 0, 8);
    private static final Font defaultFont = Font.getDefaultFont();
    /**
     * getFlags hands out this array itself, so changes by callers alter this station.
     */
    public boolean[] flags = new boolean[]{true, false, false, true};

    public final String getName() {
        return this.name;
    }

    public final int getType() {
        return 4;
    }

    public WeatherStation(DataInputStream stream) throws Exception {
        // Field order must match save exactly, or every later string and the location are read
        // wrongly.
        this.name = stream.readUTF();
        this.region = stream.readUTF();
        this.country = stream.readUTF();
        this.timeZone = stream.readUTF();
        this.sourceLabel = stream.readUTF();
        // No tile yet; getBounds returns null until setState runs.
        this.tile = null;
        this.location = new GeoPoint(stream);
        // Row height is the taller of the default font and the icon plus 4 pixels; a 16-pixel font
        // and 20-pixel icon give 24.
        this.height = Math.max(defaultFont.getHeight(), getIcon().getHeight()) + 4;
    }

    public final void save(DataOutputStream stream) throws Exception {
        stream.writeUTF(this.name);
        stream.writeUTF(this.region);
        stream.writeUTF(this.country);
        stream.writeUTF(this.timeZone);
        stream.writeUTF(this.sourceLabel);
        this.location.write(stream);
    }

    public WeatherStation(GeoPoint location, int zoom, String name, String region, String country, String sourceLabel, String timeZone) throws Exception {
        this.location = location;
        this.tile = new TileCoordinate(location.latitude, location.longitude, zoom);
        this.name = name;
        this.region = region;
        this.country = country;
        this.sourceLabel = sourceLabel;
        this.timeZone = timeZone;
        this.height = Math.max(defaultFont.getHeight(), getIcon().getHeight()) + 4;
    }

    public final GeoPoint getInfo() {
        return this.location;
    }

    public final void setState(int state) throws Exception {
        // The state value is passed to TileCoordinate in the zoom position, as the other
        // constructor does.
        this.tile = new TileCoordinate(this.location.latitude, this.location.longitude, state);
    }

    public final TileCoordinate getBounds() {
        return this.tile;
    }

    public final void drawAt(Graphics graphics, int x, int y, int width) {
        graphics.setColor(30107);
        // The panel is two lines of the small font tall, one for the name and one for the
        // distance.
        AppState.fillPanel(graphics, x, y, width, smallFont.getHeight() * 2);
        graphics.setClip(x, y, width - 2, smallFont.getHeight() * 2);
        graphics.setFont(smallFont);
        graphics.setColor(16777215);
        // Anchor 20 is TOP|LEFT in the MIDP Graphics API.
        graphics.drawString(this.name, x + 2, y, 20);
        // Element 0 of the distanceAndBearing result is the value formatted as the distance.
        graphics.drawString(Format.formatDistance(AppState.distanceAndBearing(AppState.gps.getCurrentPosition(), this.location)[0]),
            x + 2, y + smallFont.getHeight(), 20);
    }

    public final void paint(Graphics graphics) {
        // The caller's clip is saved so it can be restored after the narrower row clip.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // The clip is inset 2 pixels on each side so a long name cannot spill past the row.
        graphics.setClip(this.x + 2, this.y, this.width - 4, this.height);

        // Anchor 6 is LEFT|VCENTER, which centers the icon vertically in the row.
        graphics.drawImage(getIcon(), this.x + 2, this.y + this.height / 2, 6);
        // Text starts after a 2-pixel margin, the icon and a 2-pixel gap; a 16-pixel icon puts it
        // at 20.
        int textX = 2;
        textX += getIcon().getWidth();
        textX += 2;
        graphics.setColor(0);
        graphics.setFont(defaultFont);
        // Vertically centered: height 24 with a 16-pixel font places the text 4 pixels down.
        graphics.drawString(this.name, this.x + textX, this.y + (this.height - defaultFont.getHeight()) / 2, 20);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        // The border is drawn after the clip is restored, so its 1-pixel inset is not cut off by
        // the inset clip.
        if (this.selected == 1) {
            graphics.drawRect(this.x + 1, this.y + 1, this.width - 2, this.height - 2);
        }
    }

    public final void reset() {
    }

    private static Image getIcon() {
        return AppState.defaultIcon;
    }

    public final boolean isVisible() {
        return true;
    }

    public final boolean[] getFlags() {
        return this.flags;
    }

    public final void drawHighlighted(Graphics graphics, int x, int y, boolean selected) {
        // Anchor 3 is HCENTER|VCENTER, centering the icon on the given point; selected does not
        // change the drawing.
        graphics.drawImage(getIcon(), x, y, 3);
    }
}
