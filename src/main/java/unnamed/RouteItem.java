/*
 * Keeps a saved place with a title, address, city, postcode, country and GeoPoint, and shows it as
 * a list row, an info panel and a map icon. The stream constructor reads the fields in the order
 * save writes them. The field constructor computes the tile coordinate at once, while a
 * stream-built item has none until setState. getName joins the five text fields and is what paint
 * writes in the row. drawAt adds the distance from the GPS cache's current position. reset does
 * nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A RouteItem is a persistent MapItem. */

public final class RouteItem extends Widget implements MapItem {
	public final String
	getName()
	{
		// Example: "Home", "Main St 1", "Town", "Land", "12345" gives "Home, Main St 1, Town,
		// Land, 12345"; by Java string concatenation, a null field appears as "null".
		return title + ", " + addressLine + ", " + cityName + ", " +
		countryName + ", " + postcode;
	}
	
	public final int
	getType()
	{
		// Type code 1 marks a route item; Marker returns 0 and ContactItem 2.
		return 1;
	}
	
	/**
	 * Fields are read in save's order: title, address, city, postcode, country, then the position.
	 * tile stays null until setState.
	 */
	public RouteItem(DataInputStream in)
	        throws Exception {
		title = in.readUTF();
		addressLine = in.readUTF();
		cityName = in.readUTF();
		postcode = in.readUTF();
		countryName = in.readUTF();
		
		// getBounds returns null until setState supplies a zoom.
		tile = null;
		position = new GeoPoint(in);
		// Row height is the taller of the default font and the route icon plus 4 pixels.
		height = Math.max(font.getHeight(), getIcon().getHeight()) + 4;
	}
	
	public final void
	save(DataOutputStream out)
		throws Exception
	{
		out.writeUTF(title);
		out.writeUTF(addressLine);
		out.writeUTF(cityName);
		out.writeUTF(postcode);
		out.writeUTF(countryName);
		// position goes last, matching the read order of the stream constructor.
		position.write(out);
	}

	/**
	 * Argument order differs from the stream: country is stored as countryName and zip as postcode.
	 * point must be non-null.
	 */
	public RouteItem(GeoPoint point, int zoom,
			String name, String address, String city, String country, String zip)
			throws Exception {
		position = point;
		// point is dereferenced here, so a null point fails in the constructor.
		tile = new TileCoordinate(position.latitude,
					  			 position.longitude,
					  		     zoom);
		title = name;
		addressLine = address;
		cityName = city;
		countryName = country;
		postcode = zip;
		height = Math.max(font.getHeight(), getIcon().getHeight()) + 4;
	}

	public final GeoPoint
	getInfo()
    {
    	return position;
    }
    
    public final void
    setState(int zoom)
    throws Exception
    {
		// Both constructors set position, so it is non-null here.
		tile = new TileCoordinate(position.latitude,
					  			 position.longitude,
					  		     zoom);
    }

	public final TileCoordinate
	getBounds()
	{
		return tile;
	}

	public final void
	drawAt(Graphics g, int left, int top, int width)
	{
        g.setColor(0x759B);
        // The panel is four small-font lines: title, address and city, country and postcode, then
        // distance.
        AppState.fillPanel(g, left, top, width, smallFont.getHeight()*4);
        g.setClip(left, top, width-2, smallFont.getHeight()*4);
        g.setFont(smallFont);
        g.setColor(0x00ffffff);

        // lines and distance
        g.drawString(title, left+2, top,
                     Graphics.TOP | Graphics.LEFT);
        // These parts are joined by a comma without a space, unlike getName.
        g.drawString(addressLine+","+cityName,
                     left+2, top+=smallFont.getHeight(),
                     Graphics.TOP | Graphics.LEFT);
        g.drawString(countryName+","+postcode,
                     left+2, top+=smallFont.getHeight(),
                     Graphics.TOP | Graphics.LEFT);
        // Element 0 of distanceAndBearing is the distance in the units Format expects.
        String distance = Format.formatDistance(AppState.distanceAndBearing(AppState.gps.getCurrentPosition(),
                                       position)[0]);
        g.drawString(distance,
                     left+2, top+=smallFont.getHeight(),
                     Graphics.TOP | Graphics.LEFT);
    }

	public final void
	paint(Graphics g)
        {
            // save clip
            int clipx = g.getClipX();
            int clipy = g.getClipY();
            int clipw = g.getClipWidth();
            int cliph = g.getClipHeight();

            // set new clip
            g.setClip(x + 2, y, width - 4, height);

            // draw icon
            g.drawImage(getIcon(), x + 2, y + (height / 2),
                        Graphics.VCENTER|Graphics.LEFT);
            // The text starts after a 2-pixel margin, the icon's width and 2 more pixels.
            int xpos = 2 + getIcon().getWidth() + 2;

            // draw title
            g.setColor(0x00000000);
            g.setFont(font);
            // The full getName string is drawn and cut off by the row clip.
            g.drawString(getName(), x + xpos,
                         y + ((height - font.getHeight()) / 2),
                         Graphics.TOP | Graphics.LEFT);

            // restore clip
            g.setClip(clipx, clipy, clipw, cliph);

            // draw selection rect
            if (selected == 1) {
                // This runs after the clip is restored, so the border is not cut off by the x+2
                // clip.
                g.drawRect(x + 1, y + 1, width - 2, height - 2);
            }
	}
	
	/**
	 * A route item does nothing on reset, while ContactItem opens its details here.
	 */
	public final void
	reset()
	{
	}

	private static Image
	getIcon() {
		return AppState.routeIcon;
	}

	public final boolean
	isVisible()
	{
		return true;
	}

    public final boolean[]
    getFlags() {
    	return flags;
    }

	public final void
	drawHighlighted(Graphics g, int posx, int posy,
			boolean offScreenMap)
    {
		// The icon is centred on the map point.
		g.drawImage(getIcon(), posx, posy,
				Graphics.VCENTER | Graphics.HCENTER);
	}

    private String		title;
    private String		addressLine;
    private String		cityName;
    private String		postcode;
    private String		countryName;
    private TileCoordinate	tile;
    private GeoPoint		position;
    private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
					   Font.STYLE_PLAIN,
					   Font.SIZE_SMALL);
    private static final Font font = Font.getDefaultFont();

	public boolean[] flags = {
			true, false, false, true
	};
}
