/*
 * Stand-in for the device's JSR-179 location API (javax.microedition.location), used only to build
 * and run the app in the emulator. It is not the real implementation and covers only what the app uses.
 */
package javax.microedition.location;

/** One fix delivered by a LocationProvider. Only the provider creates these. */
public class Location {
  private final QualifiedCoordinates coordinates;
  private final float speed;
  private final long timestamp;
  private final boolean valid;

  Location(QualifiedCoordinates coordinates, float speed, long timestamp, boolean valid) {
    this.coordinates = coordinates;
    this.speed = speed;
    this.timestamp = timestamp;
    this.valid = valid;
  }

  public QualifiedCoordinates getQualifiedCoordinates() {
    return coordinates;
  }

  public boolean isValid() {
    return valid;
  }

  /** Ground speed in metres per second, or Float.NaN if unknown. */
  public float getSpeed() {
    return speed;
  }

  /** Time of the fix in milliseconds since the epoch. */
  public long getTimestamp() {
    return timestamp;
  }
}
