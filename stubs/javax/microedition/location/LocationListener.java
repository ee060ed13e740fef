/*
 * Stand-in for the device's JSR-179 location API (javax.microedition.location), used only to build
 * and run the app in the emulator. It is not the real implementation and covers only what the app uses.
 */
package javax.microedition.location;

/** Receives fixes and state changes from a LocationProvider. */
public interface LocationListener {
  void locationUpdated(LocationProvider provider, Location location);

  void providerStateChanged(LocationProvider provider, int newState);
}
