/*
 * Stand-in for the device's JSR-179 location API (javax.microedition.location), used only to build
 * and run the app in the emulator. It is not the real implementation and covers only what the app uses.
 */
package javax.microedition.location;

/** Thrown when a location provider cannot be obtained. */
public class LocationException extends Exception {
  public LocationException() {
    super();
  }

  public LocationException(String message) {
    super(message);
  }
}
