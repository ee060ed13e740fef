/*
 * Stand-in for the device's JSR-179 location API (javax.microedition.location), used only to build
 * and run the app in the emulator. It is not the real implementation and covers only what the app uses.
 */
package javax.microedition.location;

/**
 * Source of fixes. getInstance always returns a TrackProvider, which replays the track file named
 * by the system property stubs.location.track (see TrackProvider).
 */
public abstract class LocationProvider {
  public static final int AVAILABLE = 1;
  public static final int TEMPORARILY_UNAVAILABLE = 2;
  public static final int OUT_OF_SERVICE = 3;

  protected LocationProvider() {
  }

  /** Returns a new track-replaying provider; the criteria are ignored. */
  public static LocationProvider getInstance(Criteria criteria) throws LocationException {
    return new TrackProvider();
  }

  /** AVAILABLE if the track file was read, TEMPORARILY_UNAVAILABLE otherwise. */
  public abstract int getState();

  /**
   * Sets the listener that receives a fix every interval seconds (-1 or 0 means 1 second); null
   * stops delivery. timeout and maxAge are ignored.
   */
  public abstract void setLocationListener(LocationListener listener, int interval, int timeout,
      int maxAge);

  /** Stops delivery to the current listener. */
  public abstract void reset();
}
