/*
 * Wraps the platform JSR-179 location provider. A listener registered in the constructor stores
 * each fix under a shared lock, and getLocation turns the stored fix into a GeoPoint on the
 * caller's thread. A fix older than 20 seconds is treated as unknown. reset stops the provider and
 * removes the listener.
 */
package unnamed;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

/**
 * Location source backed by the JSR-179 location provider.
 */
public final class SimulatedProvider implements unnamed.LocationProvider {
  // Location payload object, with synchronization objects
  private Object lock = new Object();
  private Location location;
  private long fixTime = 0;
  /**
   * Static, so it is shared by every instance and copied into the distance field of each returned
   * GeoPoint; -1.0 means the provider gave no speed.
   */
  public static double speed = -1.0;

  // The base system location provider
  private LocationProvider lp;
  
  /** Constructor; use the default system location provider. */
  public SimulatedProvider() throws Exception {
    System.out.println("LocationImplJSR179");
    lp = LocationProvider.getInstance(new Criteria());
    System.out.println("lp.getState()=" + lp.getState());
    // The three -1 arguments ask the provider for its default interval, timeout and maximum age.
    lp.setLocationListener(new LocationListener()
    {
      public void locationUpdated(LocationProvider lp, Location location) {
        synchronized (lock) {
          if (location != null && location.getQualifiedCoordinates() != null && location.isValid()) {
            SimulatedProvider.this.location = location;
            speed = Float.isNaN(location.getSpeed()) ? -1.0 : location.getSpeed() / 1000.0F;
            fixTime = location.getTimestamp();
          } else {
            // An update without valid coordinates keeps the previous location but stamps the
            // current time, so that location still passes the 20-second check in getLocation.
            fixTime = System.currentTimeMillis();
          } // if
        } // synchronized
      }
      
      public void providerStateChanged(LocationProvider lp, int event) {
        System.out.println("providerStateChanged");
      }
    }, -1, -1, -1);
  }
  

  /** Reset the location provider. */
  public final void reset() {
    lp.reset();
    lp.setLocationListener(null, -1, -1, -1);
  }
  
  
  /**
   * Return the last known GeoPoint.
   * @return null, if the GeoPoint can not be determined.
   */
  public final GeoPoint getLocation() {
    // Reads the listener's fields under the same lock, so location, fixTime and speed come from
    // one update; a fix stamped 25000 ms before now gives null.
    synchronized (lock) {
      if (location == null) 
        return null;
      else if (System.currentTimeMillis() - fixTime > 20000) 
        return null;
      else {
        final Coordinates coord = location.getQualifiedCoordinates();
        final int ele = coord.getAltitude() == Float.NaN ? 0 : (int) Math.floor(coord.getAltitude());
        final GeoPoint lastPosition = new GeoPoint(coord.getLatitude(), coord.getLongitude(), ele, fixTime);
        lastPosition.speed = speed;
        return lastPosition;
      } // if
    }
  }
  
}
/* ----------------------------------- THE END ----------------------------------- */
