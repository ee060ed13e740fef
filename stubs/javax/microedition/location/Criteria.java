/*
 * Stand-in for the device's JSR-179 location API (javax.microedition.location), used only to build
 * and run the app in the emulator. It is not the real implementation and covers only what the app uses.
 */
package javax.microedition.location;

/** Selection criteria for a location provider; the stand-in ignores them. */
public class Criteria {
  public Criteria() {
  }
}
