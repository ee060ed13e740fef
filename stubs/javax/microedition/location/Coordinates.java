/*
 * Stand-in for the device's JSR-179 location API (javax.microedition.location), used only to build
 * and run the app in the emulator. It is not the real implementation and covers only what the app uses.
 */
package javax.microedition.location;

/** A point: latitude and longitude in decimal degrees (WGS84), altitude in metres. */
public class Coordinates {
  private final double latitude;
  private final double longitude;
  private final float altitude;

  public Coordinates(double latitude, double longitude, float altitude) {
    this.latitude = latitude;
    this.longitude = longitude;
    this.altitude = altitude;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  /** Altitude in metres, or Float.NaN if unknown. */
  public float getAltitude() {
    return altitude;
  }
}
