package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A latitude/longitude point with a zoom and a millisecond timestamp. Every constructor sets
 * distance to -1.
 */
public final class GeoPoint {

    private GeoPoint() {
    }

    /**
     * Uses exact double equality; p must not be null.
     */
    public final boolean samePlace(final GeoPoint p) {
        if (p.latitude==latitude && p.longitude==longitude)
            return true;
        else
            return false;
    }

    public GeoPoint(final DataInputStream in) throws Exception {
        distance=-1;
        latitude=in.readDouble();
        longitude=in.readDouble();
        zoom=in.readInt();
        time=in.readLong();
    }
    public GeoPoint(final double lat, final double lon,final  int altitude,final  long t) {
        latitude=lat;
        longitude=lon;
        zoom=altitude;
        time=t;
        distance=-1;
    }

    public GeoPoint(final double lat, final double lon,final  int altitude) {
        latitude=lat;
        longitude=lon;
        zoom=altitude;
        time=System.currentTimeMillis();
        distance=-1;
    }

    /**
     * The age is subtracted in milliseconds, so 30 gives a time 30000 ms in the past. The int
     * product overflows above 2147483 seconds.
     */
    public GeoPoint(final double lat, final double lon,final  int altitude,final  int secondsOld) {
        latitude=lat;
        longitude=lon;
        zoom=altitude;
        time=System.currentTimeMillis()-1000*secondsOld;
        distance=-1;
    }
    
    public double latitude= 0;
    public double longitude= 0;
    public int zoom=0;
    public long time=System.currentTimeMillis();
    public double distance;

    public final String toString() {
        return new StringBuffer(String.valueOf(latitude)).append(",").append(longitude).toString();
    }

    /**
     * Writes 28 bytes (8+8+4+8) in the order the stream constructor reads them back.
     */
    public final void write(DataOutputStream out) throws Exception{
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeInt(zoom);
        out.writeLong(time);
    }
}
