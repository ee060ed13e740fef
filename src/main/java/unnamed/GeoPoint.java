/*
 * A geographic fix with a fixed binary form: write emits latitude and longitude as doubles,
 * altitude as an int and time as a long, and the stream constructor reads them back in that order.
 * Speed is not written.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A latitude/longitude point with an altitude and a millisecond timestamp. Every constructor sets
 * speed to -1.
 */
public final class GeoPoint {

    private GeoPoint() {
    }

    /**
     * Exact comparison of both coordinates; altitude and time are ignored.
     */
    public final boolean samePlace(final GeoPoint p) {
        if (p.latitude==latitude && p.longitude==longitude)
            return true;
        else
            return false;
    }

    public GeoPoint(final DataInputStream in) throws Exception {
        speed=-1;
        latitude=in.readDouble();
        longitude=in.readDouble();
        altitude=in.readInt();
        time=in.readLong();
    }
    public GeoPoint(final double lat, final double lon,final  int altitude,final  long t) {
        latitude=lat;
        longitude=lon;
        this.altitude=altitude;
        time=t;
        speed=-1;
    }

    public GeoPoint(final double lat, final double lon,final  int altitude) {
        latitude=lat;
        longitude=lon;
        this.altitude=altitude;
        time=System.currentTimeMillis();
        speed=-1;
    }

    /**
     * Backdates the timestamp: secondsOld 30 gives a time 30000 ms before now, computed in int
     * arithmetic.
     */
    public GeoPoint(final double lat, final double lon,final  int altitude,final  int secondsOld) {
        latitude=lat;
        longitude=lon;
        this.altitude=altitude;
        time=System.currentTimeMillis()-1000*secondsOld;
        speed=-1;
    }
    
    public double latitude= 0;
    public double longitude= 0;
    public int altitude=0;
    /**
     * Field initializers run before each constructor body, so every constructor that sets time
     * overwrites this value.
     */
    public long time=System.currentTimeMillis();
    public double speed;

    /**
     * Prints only the coordinates, as "lat,lon".
     */
    public final String toString() {
        return new StringBuffer(String.valueOf(latitude)).append(",").append(longitude).toString();
    }

    public final void write(DataOutputStream out) throws Exception{
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeInt(altitude);
        out.writeLong(time);
    }
}
