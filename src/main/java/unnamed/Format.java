/*
 * Holds the display texts and compass image for the navigation screen, plus static helpers that
 * format speed, distance and height in the configured units. update is the entry point. It reads
 * the GPS position, heading and speed and refreshes the speed text. It redraws the compass and
 * target arrow when the position has changed, and rewrites the latitude, longitude and altitude
 * texts. Angles are radians counted counterclockwise from east; radToCompass and compassToRadians
 * convert to and from compass degrees. update and the arrow position writes are synchronized, so
 * arrowX and arrowY are set together.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Class to format distances. Each instance of Format holds
 * various strings which contain the current 
 * heading, altitude, latittude and longitude.
 * Various utility-functions in this class format the same data.
 */
public final class Format {
	/**
	 * Item whose distance and direction the target arrow shows; null hides the arrow.
	 */
	public MapItem target = null;

	public String targetDistance;

	public String altitudeText;

	public String bearingText;

	/**
	 * Holds the speed text produced by formatSpeed.
	 */
	public String speedText;

	public String latText = "N??  ?? ???";

	public String lonText = "E???  ?? ???";

	private static final Font labelFont = Font.getFont(
			Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public int latWidth;

	public int lonWidth;

	public Image compassImage;

	/**
	 * -1 means no target marker is drawn; any other value is the marker position inside
	 * compassImage.
	 */
	public int arrowX = -1;

	public int arrowY;

	/**
	 * Previous GPS position; the compass is redrawn only when a new fix differs from it.
	 */
	private GeoPoint lastPoint = null;

	public Format() {
		this.speedText = formatSpeed(0.0D);

		this.altitudeText = formatAltitude(0);
		this.bearingText = "???";
		this.targetDistance = "";

		measureLabels();
	}

	private void measureLabels() {
		// latWidth is the width of the first four characters of lonText (letter plus three degree
		// digits); lonWidth is the width of the first three characters of latText.
		this.latWidth = labelFont.stringWidth(this.lonText.substring(0, 4));

		this.lonWidth = labelFont.stringWidth(this.latText.substring(0, 3));
	}

	/**
	 * Convert the radians to a heading as degrees (0-360).
	 */
	public static int radToCompass(double rad) {
		// Rounds to whole degrees clockwise from north. For example, 0 gives 90, and pi gives -90,
		// which wraps to 270. Only one wrap is done, so the input must lie within one turn.
		int i = 90 - (int) Math.floor(180.0D * (rad / 3.141592653589793D) + 0.5D);

		if (i < 0) {
			i += 360;
		}
		if (i > 359) {
			i -= 360;
		}
		return i;
	}

	public static double compassToRadians(int i) {
		// Inverse of radToCompass: 0 degrees becomes 90, i.e. pi/2, and 270 becomes -180, which
		// wraps to 180, i.e. pi.
		i = 90 - i;

		if (i < 0) {
			i += 360;
		}
		if (i > 359) {
			i -= 360;
		}
		return i / 180.0D * 3.141592653589793D;
	}

	public static String formatSpeed(double speed) {
		// Current speed in Km/h
		int i = (int) Math.floor(0.5D + speed);
		String str = UiStrings.kmPerHour[AppState.languageIndex];

		// Units value 1 selects miles; for example, 100 km/h becomes round(62.14) = 62 mph.
		if (AppState.settings.distanceUnit == 1) {
			i = (int) Math.floor(0.5D + speed / 1.609344D);
			str = UiStrings.miPerHour[AppState.languageIndex];
		}
		return AppState.padNumber(i, 3) + " " + str;
	}

	private void updateBearing(double bearing) {
		int i = radToCompass(bearing);
		this.bearingText = ("" + AppState.padNumber(i, 3));
	}

	/**    
	 * Format a distance-value in meters.
	 */
	public static String formatDistance(double dist) {
		// Meters are converted to kilometres, or to miles when units is 1, before the value is
		// split.
		double meters = dist / 1000.0D;
		String str = UiStrings.km[AppState.languageIndex];

		if (AppState.settings.distanceUnit == 1) {
			str = UiStrings.mi[AppState.languageIndex];
			meters /= 1.609344D;
		}
		int n = 0;
		// Below 10 units, three rounded decimals are shown. For example, 1234.5 m gives 1 and
		// round(234.5) = 235, so "1.235 km". From 10 upward, only the truncated whole number is
		// shown.
		if ((n = (int) Math.floor(meters)) < 10) {
			int n2 = (int) Math.floor(0.5D + meters * 1000.0D);
			return n2 / 1000 + "." + AppState.padNumber(n2 % 1000, 3) + " " + str;
		}
		return n + " " + str;
	}

	public static String formatDistanceLabel(double dist) {
		return UiStrings.distancePrefix[AppState.languageIndex] + formatDistance(dist);
	}

	/**
	 * Format a height value in meters or feet 
	 * (depending on the configured unit system). 
	 */
	public static String formatAltitude(int i) {
		String str2 = "";
		// The sign is split off so padNumber sees only the magnitude.
		if (i < 0) {
			i = -i;
			str2 = "-";
		}
		String str1 = UiStrings.altitudeMeters[AppState.languageIndex];

		if (AppState.settings.distanceUnit == 1) {
			// Feet are the meter value times 3.2808, rounded; for example, 100 m gives 328.
			i = (int) Math.floor(0.5D + 3.2808D * i);
			str1 = UiStrings.altitudeFeet[AppState.languageIndex];
		}
		return str1 + " " + str2 + AppState.padNumber(i, 4);
	}

	/**
	 * Update the internal altitude, longitude and latitude strings from the given position.
	 */
	private void updatePosition(GeoPoint pos) {
		double latitude = pos.latitude;
		double longitude = pos.longitude;

		// The altitude text is taken from the point's zoom field.
		this.altitudeText = formatAltitude(pos.altitude);
		if (pos != null) {
			this.latText = ((latitude < 0.0D) ? "S" : "N");

			int n = (int) Math.floor(Math.abs(latitude));
			// Degrees, whole minutes and thousandths of a minute, all truncated. For example, 52.5
			// gives 52, 30 and 0, so "N52  30.000".
			int n2 = (int) Math.floor(60.0D * (Math.abs(latitude) - n));
			int n3 = (int) Math.floor(1000.0D * (60.0D * (Math.abs(latitude) - n) - n2));

			this.latText = (this.latText + AppState.padNumber(n, 2)
					+ "  " + AppState.padNumber(n2, 2) + "." + AppState.padNumber(n3, 3));

			this.lonText = ((longitude < 0.0D) ? "W" : "E");

			int n4 = (int) Math.floor(Math.abs(longitude));
			int n5 = (int) Math.floor(60.0D * (Math.abs(longitude) - n4));
			int n6 = (int) Math.floor(1000.0D * (60.0D * (Math.abs(longitude) - n4) - n5));

			this.lonText = (this.lonText + AppState.padNumber(n4, 3)
					+ "  " + AppState.padNumber(n5, 2) + "." + AppState.padNumber(n6, 3));

			// Label widths are measured again because the texts have changed.
			measureLabels();
		}
	}

	/**     
	 * Draw the compass image. With roadOrientation set the rose stays fixed
	 * and the arrow turns with the bearing, otherwise the rose turns and
	 * the arrow points up.
	 */
	private void drawCompass(double bearing, boolean roadOrientation,
			MapItem target1) {
		double arrowAngle = bearing;
		double cos = Math.cos(bearing);
		double sin = Math.sin(bearing);
		double roseCos;
		double roseSin;
		// roadOrientation keeps the rose fixed with north up (cos 0, sin 1); otherwise the rose
		// turns with the bearing.
		if (roadOrientation) {
			roseCos = 0.0D;
			roseSin = 1.0D;
		} else {
			roseCos = cos;
			roseSin = sin;
		}
		int n = AppState.compassRose.getWidth();
		// A new image the size of the rose is created on every call.
		this.compassImage = Image.createImage(n, n);

		Graphics g = this.compassImage.getGraphics();
		g.drawImage(AppState.compassRose, 0, 0, 20);

		int n2 = n / 2 - 6;
		// Y offsets are negated because screen y grows downward. n3 and n4 locate north; the other
		// three ends are the same offset turned by 180 and ±90 degrees.
		int n3 = -(int) Math.floor(n2 * roseCos);
		int n4 = -(int) Math.floor(n2 * roseSin);

		g.setColor(13559276);
		g.drawLine(n / 2, n / 2, n / 2 + n3, n / 2 + n4);
		g.drawLine(n / 2, n / 2, n / 2 - n3, n / 2 - n4);
		g.drawLine(n / 2, n / 2, n / 2 - n4, n / 2 + n3);
		g.drawLine(n / 2, n / 2, n / 2 + n4, n / 2 - n3);

		// Anchor 3 centres each letter image on its axis end, one pixel up and to the left.
		g.drawImage(AppState.compassNorth, n / 2 + n3 - 1, n / 2 + n4 - 1,
				3);
		g.drawImage(AppState.compassSouth, n / 2 - n3 - 1, n / 2 - n4 - 1,
				3);
		g.drawImage(AppState.compassEast, n / 2 - n4 - 1, n / 2 + n3 - 1,
				3);
		g.drawImage(AppState.compassWest, n / 2 + n4 - 1, n / 2 - n3 - 1,
				3);
		double arrowCos;
		double arrowSin;
		if (roadOrientation) {
			arrowCos = cos;
			arrowSin = sin;
		} else {
			arrowCos = 0.0D;
			arrowSin = 1.0D;
			arrowAngle = 1.5707963267948966D;
		}
		// In road orientation the arrow tip follows the bearing; otherwise its angle is pi/2,
		// pointing up.
		int n5 = n / 2 - 14;
		int n6 = (int) Math.floor(n5 * arrowCos);
		int n7 = -(int) Math.floor(n5 * arrowSin);

		// The arrow's back corners lie 135 degrees (3pi/4) on either side of the tip direction, at
		// the same radius n/2-14.
		double d1 = Math.cos(arrowAngle - 2.356194490192345D);
		double d2 = Math.sin(arrowAngle - 2.356194490192345D);
		double d3 = Math.cos(arrowAngle + 2.356194490192345D);
		double d4 = Math.sin(arrowAngle + 2.356194490192345D);

		double d5 = (int) Math.floor(n5 * d1);
		double d6 = -(int) Math.floor(n5 * d2);

		double d7 = (int) Math.floor(n5 * d3);
		double d8 = -(int) Math.floor(n5 * d4);

		g.setColor(37081);

		// The arrow is filled as two triangles that share the centre and the tip, then outlined in
		// black.
		g.fillTriangle(n / 2, n / 2, n / 2 + n6, n / 2
				+ n7, n / 2 + (int) d5, n / 2
				+ (int) d6);
		g.fillTriangle(n / 2, n / 2, n / 2 + n6, n / 2
				+ n7, n / 2 + (int) d7, n / 2
				+ (int) d8);

		g.setColor(0);
		g.drawLine(n / 2 + n6, n / 2 + n7, n / 2
				+ (int) d5, n / 2 + (int) d6);
		g.drawLine(n / 2 + (int) d5, n / 2
				+ (int) d6, n / 2, n / 2);
		g.drawLine(n / 2, n / 2, n / 2
				+ (int) d7, n / 2 + (int) d8);
		g.drawLine(n / 2 + (int) d7, n / 2
				+ (int) d8, n / 2 + n6, n / 2 + n7);

		if (target1 == null) {
			this.arrowX = -1;
		} else {
			// polar[0] is the distance and polar[1] the bearing to the target, in the same angle
			// convention.
			double[] polar = AppState.distanceAndBearing(AppState.gps.getCurrentPosition(), target1.getInfo());

			this.targetDistance = formatDistance(polar[0]);
			double inc = polar[1];
			if (!roadOrientation) {
				// Without road orientation, the target bearing is taken relative to the heading
				// and turned so that straight ahead points up.
				inc = polar[1] - bearing + 1.5707963267948966D;
			}
			System.out.println("t_ori="
					+ inc / 3.141592653589793D * 180.0D);
			double xcoor = Math.cos(inc);
			double ycoor = Math.sin(inc);

			int n8 = n / 2 - 3;
			int n9 = (int) Math.floor(n8 * xcoor);
			int n10 = -(int) Math.floor(n8 * ycoor);

			synchronized (this) {
				// The marker sits on a circle of radius n/2-3, shifted 2 pixels right; both
				// coordinates are written under the lock as a pair.
				this.arrowX = (n / 2 + n9 + 2);
				this.arrowY = (n / 2 + n10);
			}
		}
	}

	/**             
	 * Collect up-to-date data to render the screen.
	 */
	public final synchronized void update(boolean onCH) {
		GeoPoint pp = AppState.gps.getCurrentPosition();
		double bearing = AppState.gps.bearing;

		// GPS speed is scaled by 3600 before formatting.
		this.speedText = formatSpeed(AppState.gps.speed * 3600.0D);
		// The compass is redrawn only when a previous fix exists and the new one is elsewhere, so
		// the first fix updates the texts but not the compass.
		if ((pp != null) && (this.lastPoint != null) && (!pp.samePlace(this.lastPoint))) {
			updateBearing(bearing);
			drawCompass(bearing, onCH, this.target);
			this.lastPoint = pp;
		}
		if (pp != null) {
			updatePosition(pp);
			this.lastPoint = pp;
		}
		// Without a fix the target marker is hidden.
		if (pp == null)
			this.arrowX = -1;
	}
}
