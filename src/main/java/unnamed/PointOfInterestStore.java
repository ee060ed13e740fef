/*
 * Keeps a list of map items in memory and moves it to and from data streams. addPoint appends an
 * item only when no stored item has the same type, an equal name and info for which samePlace is
 * true. The type queries copy matching items into a fresh Vector, while elements enumerates the
 * live list. writeTo emits a count and then type-code and item pairs, leaving out types 0 and 5.
 * readFrom reads that layout back, building each item through readPoint.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

public final class PointOfInterestStore extends PersistentRecord {

	private Vector points = new Vector();

	public PointOfInterestStore() {
		super("NavFunPropoi");
	}
	
	public final String toString() {
		String result = "MyStoragePointOfInterest:\n";
		for (int i = 0; i < points.size(); i++) {
			final MapItem point = (MapItem)points.elementAt(i);
			result += point.getName() + "\n";
		}
		return result;
	}
		
	/**
	 * The check and the append run under this object's lock, so two concurrent adds of one point
	 * cannot both pass the check; the reading methods are not synchronized.
	 */
	public synchronized final void addPoint(MapItem point) {
		if (findPoint(point.getType(), point.getName(), point.getInfo()) == null) {
			points.addElement(point);
		}
	}
	
	public synchronized final void removePoint(MapItem point) {
		points.removeElement(point);
	}
	
	public final Enumeration elements() {
		return points.elements();
	}
	
	public final Enumeration pointsOfType(int type) {
		final Vector result = new Vector();
		for (int i = 0; i < points.size(); i++) {
			final MapItem point = (MapItem)points.elementAt(i);
			if (point.getType() == type) {
				result.addElement(point);
			}
		}
		return result.elements();
	}
	
	public final Enumeration pointsExcludingType(int type) {
		final Vector result = new Vector();
		for (int i = 0; i < points.size(); i++) {
			final MapItem point = (MapItem)points.elementAt(i);
			if (point.getType() != type) {
				result.addElement(point);
			}
		}
		return result.elements();
	}
	
	private MapItem findPoint(int type, String name, GeoPoint info) {
		for (int i = 0; i < points.size(); i++) {
			final MapItem point = (MapItem)points.elementAt(i);
			if (point.getType() == type &&
					point.getName().equals(name) &&
					point.getInfo().samePlace(info)) {
				return point;
			}
		}
		return null;
	}
	
	private int countOfType(int type) {
		int result = 0;
		for (int i = 0; i < points.size(); i++) {
			final MapItem point = (MapItem)points.elementAt(i);
			if (point.getType() == type) {
				result++;
			}
		}
		return result;
	}
	
	public final Marker findByName(String id) {
		for (int i = 0; i < points.size(); i++) {
			final MapItem mapItem = (MapItem)points.elementAt(i);
			if (mapItem instanceof Marker) {
				final Marker marker = (Marker)mapItem;
				if (marker.id.equals(id)) {
					return marker;
				}
			}
		}
		return null;
	}
	
	/**
	 * Codes 1 to 5 each select an item class that reads its own fields from the stream; for 0 or
	 * any other code Assertions.check is called and, if it returns, null is passed back.
	 */
	private static MapItem readPoint(int type, DataInputStream in)
			throws Exception {
		MapItem result = null;
		switch (type) {
			case 0:
				Assertions.check(false, "Internal error 200710101250");
				break;
			case 1:
				result = new RouteItem(in);
				break;
			case 2:
				result = new ContactItem(in);
				break;
			case 3:
				result = new PoiMarker(in);
				break;
			case 4:
				result = new WeatherStation(in);
				break;
			case 5:
				result = new PlaceItem(in);
				break;
			default:
				Assertions.check(false, "Internal error 200710101252");
		}
		return result;
	}
	
	/**
	 * Read items are appended to those already held, without the duplicate test that addPoint
	 * applies.
	 */
	public final void readFrom(DataInputStream in) throws Exception {
		final int size = in.readInt();
		for (int i = 0; i < size; i++) {
			final int type = in.readInt();
			final MapItem point = readPoint(type, in);
			points.addElement(point);
		}
	}
	
	public final void resetDefaults() throws Exception {
		points.removeAllElements();
	}
	
	// types 0 and 5 are not persisted
	public final void writeTo(DataOutputStream out) throws Exception {
		// The count must match the records written below, e.g. seven items with two of type 0 and
		// one of type 5 give 4.
		final int count = points.size() - countOfType(0) - countOfType(5);
		out.writeInt(count);
		for (int i = 0; i < points.size(); i++) {
			final MapItem point = (MapItem)points.elementAt(i);
			if (point.getType() != 0 && point.getType() != 5) {
				out.writeInt(point.getType());
				point.save(out);
			}
		}
	}
	
}
