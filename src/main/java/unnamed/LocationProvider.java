/*
 * Declares a source of geographic positions that can be reset and queried.
 */
package unnamed;

public interface LocationProvider {
    void reset();

    GeoPoint getLocation();
}
