package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The application's shared state: the components every screen reaches, the icons, the server
 * host lists and the small helpers they share. init creates and loads everything in order.
 */
public final class AppState {
	public static MIDlet midlet;
	public static Display display;
	/** The MIDlet's lifecycle holder: 1 started, 3 paused, 0 destroyed. */
	public static SharedInt lifecycle;
	public static AppLauncher launcher;
	public static GenericSettings settings;
	public static PointOfInterestStore items;
	public static LocationCache gps;
	public static EmoticonSet emoticonSet;
	public static TrackStore trackLog;
	public static BuddyTracker buddyTracker;
	public static RecentList recentLists;
	public static TileLoader tileLoader;
	public static ActivityPoller activityPoller;
	public static Ticker ticker;
	public static RouteOverlay routeOverlay;
	public static MapItem selectedItem;
	public static String selectedName;
	/** The chat history, oldest first. */
	public static Vector messages;
	public static boolean rightAligned = false;

	/** Every text array has one slot. */
	public static int languageIndex = 0;
	/** Set only by the licence-key check; unlicensed use is a trial. */
	public static boolean licensed = false;
	public static long startedAt;
	public static final Object lock = new Object();

	public static String[] mapHosts = {"maps.stub.example"};
	public static String[] earthHosts = {"sat.stub.example"};
	public static String[] prefixHosts = {"tiles.positions.example"};
	public static String[] searchHosts = {"search.stub.example"};
	public static String[] wikiHosts = {"nearby.stub.example"};

	public static Image[] markerIcons = new Image[2];
	public static Image ownMarkerIcon, poiIcon, poiListIcon, routeIcon, contactIcon, weatherIcon,
			defaultIcon, placeIcon, compassIcon, compassRose, compassNorth, compassSouth,
			compassEast, compassWest, selectionIcon, gpsNoFixIcon, gpsFixIcon, waitingIcon, sourceIcon,
			logoImage;

	private AppState() {
	}

	public static void init(MIDlet m, Display d, SharedInt root, AppLauncher l) throws Exception {
		midlet = m;
		display = d;
		lifecycle = root;
		launcher = l;
		// Read by the trial checks of the threads started below.
		startedAt = System.currentTimeMillis();
		UiStrings.populateStrings();
		settings = new GenericSettings();
		settings.load();
		// Icons before Marker's static initialiser and the item constructors read them.
		markerIcons[0] = icon("buddy_stale");
		markerIcons[1] = icon("buddy_fresh");
		ownMarkerIcon = icon("me");
		poiIcon = icon("poi");
		poiListIcon = icon("poi_list");
		routeIcon = icon("address");
		contactIcon = icon("business");
		weatherIcon = icon("weather");
		defaultIcon = icon("address_rev");
		placeIcon = icon("article");
		compassIcon = icon("compass_small");
		compassRose = icon("compass_rose");
		compassNorth = icon("compass_n");
		compassSouth = icon("compass_s");
		compassEast = icon("compass_e");
		compassWest = icon("compass_w");
		selectionIcon = icon("selected");
		gpsNoFixIcon = icon("gps_nofix");
		gpsFixIcon = icon("gps_fix");
		waitingIcon = icon("waiting");
		sourceIcon = icon("source");
		logoImage = icon("logo");
		emoticonSet = new EmoticonSet();
		ticker = new Ticker();
		messages = new Vector();
		items = new PointOfInterestStore();
		items.load();
		recentLists = new RecentList();
		recentLists.refreshAll();
		trackLog = new TrackStore(settings.zoomLevel);
		gps = new LocationCache();
		tileLoader = new TileLoader();
		tileLoader.loadAll();
		buddyTracker = new BuddyTracker();
		activityPoller = new ActivityPoller();
	}

	private static Image icon(String name) throws Exception {
		return Image.createImage("/icons/" + name + ".png");
	}

	/**
	 * Waits up to half a second for d to become current: the host switches later, and AlertForm and
	 * SplashForm read getCurrent() right after a show to know where to return.
	 */
	public static void show(Displayable d) {
		display.setCurrent(d);
		for (int i = 0; i < 50 && display.getCurrent() != d; i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
	}

	/** A notice on the map screen's ticker; does not block. */
	public static void showMessage(String s) {
		ticker.pushLine(s);
	}

	/** Shows s until OK is chosen, then the previous screen again. */
	public static void showError(String s) {
		new AlertForm(s, -1, null);
	}

	/** Asks to confirm an exit when one was requested; true leaves, false shows current again. */
	public static boolean handleExit(boolean requested, Displayable current) throws Exception {
		if (!requested) {
			return false;
		}
		if (new ConfirmDialog(UiStrings.confirmExit[languageIndex]).confirm()) {
			return true;
		}
		show(current);
		return false;
	}

	public static void logMessage(String s) {
		synchronized (messages) {
			messages.addElement(s);
		}
	}

	/** Keeps the device awake while GPS data flows; the host needs nothing for that. */
	public static void keepAlive() {
	}

	/** Percent-encodes the UTF-8 bytes of s; letters, digits and - _ . * stay. */
	public static String urlEncode(String s) {
		StringBuffer sb = new StringBuffer();
		byte[] b;
		try {
			b = s.getBytes("UTF-8");
		} catch (Exception e) {
			b = s.getBytes();
		}
		for (int i = 0; i < b.length; i++) {
			int c = b[i] & 0xff;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '_' || c == '.' || c == '*') {
				sb.append((char) c);
			} else {
				sb.append('%').append("0123456789ABCDEF".charAt(c >> 4))
						.append("0123456789ABCDEF".charAt(c & 15));
			}
		}
		return sb.toString();
	}

	/** The inverse of urlEncode: + becomes a space and %XX a byte of UTF-8 text. */
	public static String decodeText(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && i + 2 < s.length()) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				out.write(c);
			}
		}
		try {
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			return new String(out.toByteArray());
		}
	}

	/** The text of each tag element, in document order. */
	public static Vector xmlElements(String tag, String xml) {
		Vector v = new Vector();
		int i = 0;
		while ((i = xml.indexOf("<" + tag, i)) >= 0) {
			i += tag.length() + 1;
			int start = xml.indexOf('>', i) + 1;
			int end = xml.indexOf("</" + tag + ">", i);
			char c = i < xml.length() ? xml.charAt(i) : '/';
			if ((c == '>' || c == ' ') && start > 0 && end >= start) {
				v.addElement(xml.substring(start, end));
			}
		}
		return v;
	}

	/** elemAttr is "element attribute": the attribute's value in each element's start tag. */
	public static Vector xmlAttributes(String elemAttr, String xml) {
		int sp = elemAttr.indexOf(' ');
		String open = "<" + elemAttr.substring(0, sp);
		String attr = elemAttr.substring(sp + 1) + "=\"";
		Vector v = new Vector();
		int i = 0;
		while ((i = xml.indexOf(open, i)) >= 0) {
			i += open.length();
			int end = xml.indexOf('>', i);
			char c = i < xml.length() ? xml.charAt(i) : '>';
			if (end < 0 || (c != ' ' && c != '/' && c != '>')) {
				continue;
			}
			int a = xml.indexOf(attr, i);
			if (a >= 0 && a < end) {
				a += attr.length();
				v.addElement(xml.substring(a, xml.indexOf('"', a)));
			}
		}
		return v;
	}

	/** The text for a positions-server result code, with %x% replaced by the matching value. */
	public static String errorMessage(int code, String email, String password, String pincode,
			String nickname) {
		String[] text;
		String value;
		switch (code) {
		case 1: case 12: text = UiStrings.doesNotExistMessage; value = email; break;
		case 10: text = UiStrings.invalidEmailMessage; value = email; break;
		case 11: text = UiStrings.emailExistsMessage; value = email; break;
		case 13: text = UiStrings.invalidPasswordMessage; value = password; break;
		case 20: text = UiStrings.invalidNicknameMessage; value = nickname; break;
		case 21: text = UiStrings.nicknameExistsMessage; value = nickname; break;
		case 22: text = UiStrings.doesNotExistMessage; value = nickname; break;
		case 30: text = UiStrings.incorrectPincodeMessage; value = pincode; break;
		case 31: text = UiStrings.incorrectPincodeFormatMessage; value = pincode; break;
		case 40: text = UiStrings.notInBuddyListMessage; value = nickname; break;
		case 41: text = UiStrings.alreadyInBuddyListMessage; value = nickname; break;
		default: text = UiStrings.serverErrorMessage; value = "" + code;
		}
		return replaceValue(text[languageIndex], value);
	}

	private static String replaceValue(String s, String value) {
		return JsonParser.replaceAll(s, "%x%", value);
	}

	/** v in decimal, left-padded with zeros to digits. */
	public static String padNumber(int v, int digits) {
		String s = "" + v;
		while (s.length() < digits) {
			s = "0" + s;
		}
		return s;
	}

	/** How long ago time (ms) was, in its largest whole unit. */
	public static String formatAge(long time) {
		long age = (System.currentTimeMillis() - time) / 1000;
		if (age >= 86400) {
			return replaceValue(UiStrings.lastUpdateDays[languageIndex], "" + age / 86400);
		} else if (age >= 3600) {
			return replaceValue(UiStrings.lastUpdateHours[languageIndex], "" + age / 3600);
		} else if (age >= 60) {
			return replaceValue(UiStrings.lastUpdateMinutes[languageIndex], "" + age / 60);
		}
		return replaceValue(UiStrings.lastUpdateSeconds[languageIndex], "" + age);
	}

	/** v rounded to decimals fraction digits; none when decimals is 0 or less. */
	public static String formatAxisValue(double v, int decimals) {
		if (decimals <= 0) {
			return "" + (long) Math.floor(v + 0.5);
		}
		long scale = MathUtil.intPow(10, decimals);
		long n = (long) Math.floor(Math.abs(v) * scale + 0.5);
		return (v < 0 && n != 0 ? "-" : "") + n / scale + "." + padNumber((int) (n % scale), decimals);
	}

	/**
	 * Metres from one point to the other and the bearing, in radians counterclockwise from east;
	 * {0, 0} when either is missing.
	 */
	public static double[] distanceAndBearing(GeoPoint from, GeoPoint to) {
		if (from == null || to == null) {
			return new double[] {0, 0};
		}
		double metresPerDegree = 40075000.0 / 360.0;
		double north = (to.latitude - from.latitude) * metresPerDegree;
		double east = (to.longitude - from.longitude) * metresPerDegree
				* Math.cos((from.latitude + to.latitude) / 2 * Math.PI / 180);
		return new double[] {Math.sqrt(north * north + east * east), MathUtil.atan2(north, east)};
	}

	/** Fills the rectangle in the current colour. */
	public static void fillPanel(Graphics g, int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public static void drawThickLine(Graphics g, int x1, int y1, int x2, int y2, int t) {
		for (int i = 0; i < t; i++) {
			g.drawLine(x1 + i, y1, x2 + i, y2);
			g.drawLine(x1, y1 + i, x2, y2 + i);
		}
	}

	/** A small degree circle at x, y. */
	public static void drawDegreeSign(Graphics g, int x, int y) {
		g.drawArc(x, y, 3, 3, 0, 360);
	}
}
