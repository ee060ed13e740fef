/*
 * Stand-in for the device's JSR-179 location API (javax.microedition.location), used only to build
 * and run the app in the emulator. It is not the real implementation and covers only what the app uses.
 */
package javax.microedition.location;

/** Coordinates with horizontal and vertical accuracy in metres (stored, not exposed here). */
public class QualifiedCoordinates extends Coordinates {
  private final float horizontalAccuracy;
  private final float verticalAccuracy;

  public QualifiedCoordinates(double latitude, double longitude, float altitude,
      float horizontalAccuracy, float verticalAccuracy) {
    super(latitude, longitude, altitude);
    this.horizontalAccuracy = horizontalAccuracy;
    this.verticalAccuracy = verticalAccuracy;
  }
}
