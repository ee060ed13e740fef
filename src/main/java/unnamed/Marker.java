/*
 * Places a labelled marker on the map for an id, with an optional position and an age in seconds
 * that grows with wall-clock time. setAgeAndTimeout sets the age, the timeout and the time it
 * counts from. refreshAge adds the whole seconds that have passed, and freshness compares the age
 * with the timeout to pick the fresh or stale icon. A marker without a position is not visible,
 * and it keeps its old tile coordinate until setPosition or setState receives a position.
 * drawHighlighted can add an arrow for the heading before it draws the icon.
 */
package unnamed;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A "marker" is overlaid on the map at a given point.
 */

public final class Marker extends Widget implements MapItem {
	/**
	 * A null position still gets a tile coordinate at 0,0, so getBounds is never null after this
	 * constructor.
	 */
	public		Marker(String _id, String _label, GeoPoint _p,
			       int zoom)
			throws Exception {
		label = _label;
		height = defaultHeight;
		id = _id;
		position = _p;
		fix = (position != null) ?
			new TileCoordinate(position.latitude,
					   position.longitude,
					   zoom) :
			new TileCoordinate(0.0, 0.0, zoom);
	}

	/**
	 * fix stays null here, so getBounds returns null until a position arrives through setPosition.
	 */
	public		Marker(String _id, String _label)
	       		throws Exception
	{
		label = _label;
		height = defaultHeight;
		id = _id;
		position = null;
	}

	public final TileCoordinate
	getBounds() {
		return fix;
	}
		
	public final void
	setPosition(GeoPoint p, int zoom)
	       	throws Exception
	{
		position = p;
		// A null position leaves the old fix in place, but isVisible turns false.
		if (position != null) {
			fix = new TileCoordinate(position.latitude,
						 position.longitude,
						 zoom);
		}
	}

	public final synchronized void
	setAgeAndTimeout(int _a, int _t)
	{
		System.out.println(label+": age="+_a+" timeout="+_t);
		age = _a;
		timeout = _t;
		// From now on, refreshAge adds the elapsed whole seconds to the given age.
		timestamp = System.currentTimeMillis();
	}

	private void
	refreshAge()
	{
		// Only whole seconds are added, and timestamp moves on by them alone, so the remainder
		// counts towards the next call: two calls 1500 ms apart add 1 and then 2.
		long delta = System.currentTimeMillis()-timestamp;

		age += (int)(delta/1000L);
		timestamp += delta/1000L*1000L;
	}

	/** Index into the marker icons: 1 while the marker is fresh, else 0. */
	private synchronized  int
	freshness()
	{
		// The age is brought up to date before the comparison.
		refreshAge();
		// A marker stays fresh for 30 seconds past its timeout: setAgeAndTimeout(0, 10) keeps it
		// fresh for 40 seconds, and the defaults (age 100, timeout 10) start it stale.
		if (age < (timeout+30)) {
			return 1;
		}
		return 0;
	}
	
	public final Image
	getIcon()
	{
        // The marker whose id equals the configured email gets the own-marker icon whatever its
        // age; paint uses markerIcons directly instead.
        if (id.equals(AppState.settings.email)) {
            return AppState.ownMarkerIcon;
        }

		return AppState.markerIcons[freshness()];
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

	    // draw marker
	    g.drawImage(AppState.markerIcons[freshness()], x + 2, y + (height / 2), Graphics.VCENTER|Graphics.LEFT);
	    // The label starts after a 2-pixel margin, the icon's width and 2 more pixels.
	    int xpos = 2 + AppState.markerIcons[freshness()].getWidth() + 2;

	    // draw title
	    g.setColor(AppState.display.getColor(1));
	    g.setFont(font);
	    g.drawString(label, x + xpos,
			 y + ((height - font.getHeight()) / 2),
			 Graphics.TOP | Graphics.LEFT);

	    // restore clip
	    g.setClip(clipx, clipy, clipw, cliph);

	    // draw selection rect
	    g.setColor(AppState.display.getColor(5));
	    // This runs after the clip is restored, so the border is not cut off by the narrower clip.
	    if (selected == 1) {
		g.drawRect(x + 1, y + 1, width - 2, height - 2);
	    }

	}

	public final int
	getType()
	{
		return 0;
	}

	public final void
	drawAt(Graphics g, int left, int top, int width)
	{
        g.setColor(0x759B);
        AppState.fillPanel(g, left, top, width, smallFont.getHeight()*2);

        g.setClip(left, top, width-2, smallFont.getHeight()*3);
        g.setFont(smallFont);
        g.setColor(0x00ffffff);

		// label and time of the position
        g.drawString(label, left+2, top, Graphics.TOP | Graphics.LEFT);
		// position is dereferenced here, so drawAt needs a visible marker.
		g.drawString(AppState.formatAge(position.time),
					 left+2, top+=smallFont.getHeight(),
					 Graphics.TOP | Graphics.LEFT);
	}

	public final void
	reset()
	{
	}
	
	public final void
	save(DataOutputStream out)
    		throws Exception
    	{
		Assertions.check(false,
				 "Internal error 200710141334");
	}

	public final String
	getName()
	{
		return label;
	}

	public final void
	setState(int zoom)
	throws Exception
    {
		// Without a position the old fix is kept.
		if (position != null) {
			fix = new TileCoordinate(position.latitude,
							 position.longitude,
							 zoom);
		}
    }

	public final boolean
	isVisible()
	{
	    return (position != null);
	}

    public final boolean[]
    getFlags() {
    	return flags;
    }
    
    public final void
    drawHighlighted(Graphics g, int posx, int posy, boolean offScreenMap)
    {
        // Draw bearing, unless none was ever set (-1000).
        if (AppState.settings.showContactDirection == 1 && heading != -1000.0) {
            // On the main map the heading is taken relative to the GPS bearing; off-screen the raw
            // heading is used.
            double theta = offScreenMap ? heading : heading - AppState.gps.bearing;

            double r = 16.0;

            // The shaft tip is 16 pixels out, and y is negated because screen y grows downward:
            // theta 0 gives (16, 0), theta π/2 gives (0, -16).
            int dx = (int)Math.floor(0.5 + r * Math.cos(theta));
            int dy = -(int)Math.floor(0.5 + r * Math.sin(theta));

            // The barb ends are 13 pixels out at theta ± π/10, so the lines from the tip back to
            // them form the arrowhead.
            double tipAngle = 0.3141592653589793;
            double cosTheta3b = Math.cos(theta - tipAngle);
            double sinTheta3b = Math.sin(theta - tipAngle);
            double cosTheta3c = Math.cos(theta + tipAngle);
            double sinTheta3c = Math.sin(theta + tipAngle);
            double rx = 13.0F;
            int dx2 = (int)Math.floor(0.5 + rx * cosTheta3b);
            int dy2 = -(int)Math.floor(0.5 + rx * sinTheta3b);
            int dx3 = (int)Math.floor(0.5 + rx * cosTheta3c);
            int dy3 = -(int)Math.floor(0.5 + rx * sinTheta3c);

            // draw heading line
            g.setColor(0);
            // These are three 2-pixel lines: the shaft, then the two barbs from its tip.
            AppState.drawThickLine(g, posx, posy, posx+dx, posy+dy, 2);
            AppState.drawThickLine(g, posx+dx, posy+dy, posx+dx2, posy+dy2, 2);
            AppState.drawThickLine(g, posx+dx, posy+dy, posx+dx3, posy+dy3, 2);
        }

        // The icon is drawn last, so it covers the base of the shaft.
        g.drawImage(this.getIcon(), posx, posy,
                    Graphics.VCENTER | Graphics.HCENTER);
    }


    public final GeoPoint
    getInfo()
    {
    	return position;
    }
    
	public String	label = null;
	public String	id;
	public GeoPoint	position = null;
	public TileCoordinate fix = null;
	/** Heading in radians. */
	public double heading = -1000.0;
	/**
	 * The default age is past the 40-second limit, so a new marker shows the stale icon.
	 */
	private int		age = 100;
	private int		timeout = 10;
	private long	timestamp =
			System.currentTimeMillis();

	private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
					   Font.STYLE_PLAIN,
					   Font.SIZE_SMALL);
	private static final Font font = Font.getDefaultFont();
	private static final int compactHeight =
			Math.max(smallFont.getHeight(), AppState.markerIcons[0].getHeight()) + 4;
	/**
	 * This is computed when the class loads, so AppState.markerIcons[0] must be set before Marker
	 * is first used.
	 */
	public static final int defaultHeight =
			Math.max(font.getHeight(), AppState.markerIcons[0].getHeight()) + 4;

	public boolean[] flags = {
			true, false, false, true
	};
}
