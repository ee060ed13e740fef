/*
 * Holds a contact's first and last name, street, phone, city, title and note together with a
 * GeoPoint, and shows it as a list row, an info panel and a map icon. The stream constructor reads
 * the fields in the order save writes them, so a saved contact reads back field for field. The
 * tile coordinate is computed from the position and a zoom, either by the field constructor or
 * later by setState. drawAt measures the distance from the GPS cache's current position, and reset
 * builds an AlertForm from all the details.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 
 * A contact shown on the map.
 */

public final class ContactItem extends Widget implements MapItem {
    /**
     * getFlags returns this array itself rather than a copy, so callers see and can change the
     * same four values.
     */
    public boolean[] flags = {
			true, true, false, true
	};

    public final String
    getName()
    {
    	return title;
    }
    
    public final int
    getType()
    {
    	// Type code 2 marks a contact; Marker returns 0 and RouteItem 1.
    	return 2;
    }
    
    /**
     * The stream holds firstName first and title sixth, while the other constructor takes title
     * first.
     */
    public ContactItem(DataInputStream in)
	    throws Exception {
		firstName = in.readUTF();
		lastName = in.readUTF();
		street = in.readUTF();
		phone = in.readUTF();
		city = in.readUTF();
		title = in.readUTF();
		note = in.readUTF();
	
		// getBounds returns null until setState supplies a zoom.
		fix = null;
		position = new GeoPoint(in);
		// Row height is the taller of the default font and the contact icon plus 4 pixels: a
		// 16-pixel font and a 20-pixel icon give 24.
		height = Math.max(font.getHeight(), getIcon().getHeight()) + 4;
	}
	
	public final void
	save(DataOutputStream out)
	    throws Exception
		{
		out.writeUTF(firstName);
		out.writeUTF(lastName);
		out.writeUTF(street);
		out.writeUTF(phone);
		out.writeUTF(city);
		out.writeUTF(title);
		out.writeUTF(note);
		// position goes last, matching the read order of the stream constructor.
		position.write(out);
		}
	
	/**
	 * p must be non-null, because its latitude and longitude are read at once for the tile
	 * coordinate.
	 */
	public ContactItem(GeoPoint p, int zoom,
			String t, String _f, String _l, String _s, String _p,
			String _c, String _n)
			throws Exception {
		position = p;
		fix = new TileCoordinate(position.latitude,
					 position.longitude,
					 zoom);
		title = t;
		firstName = _f;
		lastName = _l;
		street = _s;
		phone = _p;
		city = _c;
		note = _n;
		height = Math.max(font.getHeight(), getIcon().getHeight()) + 4;
	}

	public final void
	setState(int zoom)
	throws Exception
    {
		// This is the only place the stream-built contact gets a tile coordinate.
		fix = new TileCoordinate(position.latitude,
			 		 			 position.longitude,
			 		 			 zoom);
    }

	public final TileCoordinate
	getBounds() {
		return fix;
	}

	public final void
	drawAt(Graphics g, int left, int top, int width) {
        g.setColor(0x759B);
        // The panel is three small-font lines tall: title, distance and hint.
        AppState.fillPanel(g, left, top, width, smallFont.getHeight()*3);

        g.setClip(left, top, width-2, smallFont.getHeight()*3);
        g.setFont(smallFont);
        g.setColor(0x00ffffff);
		// title, distance, and prompt
        g.drawString(title, left+2, top, Graphics.TOP | Graphics.LEFT);
		// Element 0 of distanceAndBearing is the distance, which Format turns into text.
		String s = Format.formatDistance(AppState.distanceAndBearing(AppState.gps.getCurrentPosition(),
						position)[0]);
		g.drawString(s,
					 left+2, top+=smallFont.getHeight(),
					 Graphics.TOP | Graphics.LEFT);
		s = UiStrings.detailsHint[AppState.languageIndex];
		g.drawString(s,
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
	    g.drawImage(getIcon(), x + 2, y + (height / 2), Graphics.VCENTER|Graphics.LEFT);
	    // The title starts after a 2-pixel margin, the icon and 2 more pixels: a 20-pixel icon
	    // puts it at x+24.
	    int xpos = 2 + getIcon().getWidth() + 2;

	    // draw title
	    g.setColor(0x00000000);
	    g.setFont(font);
	    // This centres the text vertically: a row height of 24 and a font height of 16 give y+4.
	    g.drawString(title, x + xpos,
			 y + ((height - font.getHeight()) / 2),
			 Graphics.TOP | Graphics.LEFT);

	    // restore clip
	    g.setClip(clipx, clipy, clipw, cliph);

	    // draw selection rect
	    if (selected == 1) {
		// This runs after the clip is restored, so the border at x+1 is not cut off by the x+2
		// clip.
		g.drawRect(x + 1, y + 1, width - 2, height - 2);
	    }
	}

	
	public final void
	reset()
	{
		// The city field follows the rating prefix and the note follows the last-review prefix.
		String msg = title+"\n\n"+
			UiStrings.addressPrefix[AppState.languageIndex]+firstName+", "+
			lastName+", "+street+"\n"+
			UiStrings.phonePrefix[AppState.languageIndex]+phone+"\n"+
			UiStrings.ratingPrefix[AppState.languageIndex]+city+"\n"+
			UiStrings.lastReviewPrefix[AppState.languageIndex]+note;
		// Only the phone's digits are passed, or null when the phone is null or empty.
		new AlertForm(msg, -1, extractDigits(phone));
	}

	/** Keeps only the digits (0-9) of a phone number; null for a
	    null or empty string. */
	private static String
	extractDigits(String s) {
		if (s == null) {
			return null;
		}
		if (s.length() < 1) {
			return null;
		}
		final StringBuffer buf = new StringBuffer();
		int len = s.length();
		// Non-digits are dropped: "(01) 23-45" gives "012345", and a string without digits gives
		// "" rather than null.
		for (int i = 0; i < len; i++) {
			char c;

			c = s.charAt(i);
			if (c >= '0' && c <= '9') {
				buf.append(c);
			}
		}
		return buf.toString();
	}

	private static Image
	getIcon() {
		return AppState.contactIcon;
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

    public final GeoPoint
    getInfo()
    {
    	return position;
    }

	private String firstName;
	private String lastName;
	private String street;
	private String phone;
	private String city;
	private String note;
	public String title;
	private TileCoordinate fix;
	private GeoPoint position;
	private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
					   Font.STYLE_PLAIN,
					   Font.SIZE_SMALL);
	private static final Font font = Font.getDefaultFont();
}
