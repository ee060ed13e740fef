/*
 * Turns one NMEA line into a GeoPoint in decimal degrees, accepting only $GPRMC and $GPGGA
 * sentences and returning null on any other type, a missing fix or an unparsable field. Altitude
 * and speed are static: GGA lines update altitude, RMC lines update speed, and each returned point
 * carries the latest value of both, so speed stays -1 until an RMC line has been parsed.
 */
package unnamed;

public final class GpsParser {

  private static int altitude = 0;
  private static double speed = -1;
    
  public static String lastSentence="";

  private static double toDegrees(double value) {
      if (value >= 0) {
          return ddmmToDegrees(value);
      } else {
          return -ddmmToDegrees(-value);
      }
  }

  /**
   * Splits ddmm.mmm into degrees plus minutes/60, e.g. 4807.038 gives 48 and 7.038, so 48.1173.
   */
  private static double ddmmToDegrees(double value) {
      double degrees = Math.floor(value/100);
      System.out.println("x1="+degrees);
      double degreesAsDdmm = degrees*100;
      System.out.println("x3="+degreesAsDdmm);
      double minutes = value - degreesAsDdmm;
      System.out.println("x2="+minutes);
      value = degrees + minutes / 60.0;
      return value;
  }
  
  public static GeoPoint parseNmea(String nmeaLine) {

    AppState.keepAlive();

    // defaults
    double latmdm = 0;
    double lonmdm = 0;
    int altiTmp = altitude;

    StringSplitter items = new StringSplitter(nmeaLine, ",");
    try {
      String sentenceType = items.next();

      if (sentenceType.equals("$GPRMC")) { // recommended minimum data

        items.next(); // time
        String status = items.next();
        if (!status.equals("A")) {
          throw new Exception("invalid"); // no fix
        }
        // lat                              
       latmdm = -Double.parseDouble(items.next());
       String ns = items.next();
        if (ns.equalsIgnoreCase("n")) {
          latmdm =-latmdm;
        }
        // lon
        lonmdm = -Double.parseDouble(items.next());
        ns = items.next();
        if (ns.equalsIgnoreCase("e")) {
            lonmdm = -lonmdm;
        }
        
        lastSentence = items.next();

        double knots = Double.parseDouble(lastSentence); // knots
        lastSentence+= ","+knots;
        // Knots times 1.852 gives km/h and dividing by 3600 gives km per second, e.g. 10 knots
        // becomes about 0.00514.
        speed = knots*1.852/3600;

      } else if (sentenceType.equals("$GPGGA")) { // GPS fix

        items.next(); // time gps info //ignored

        // latitude
        latmdm = -Double.parseDouble(items.next());
        String ns = items.next();
        if (ns.equalsIgnoreCase("n")) {
          latmdm = -latmdm;
        }
        // longitude
        lonmdm = -Double.parseDouble(items.next());
        ns = items.next();
        if (ns.equalsIgnoreCase("e")) {
            lonmdm = -lonmdm;
          }
        String fix = items.next(); // fix
        if (fix.equals("0")) {
          throw new Exception("invalid");
        } // no fix

        items.next(); //sat count
        items.next(); // HDOP

        // Rounds half up, e.g. 545.5 becomes 546.
        altitude = (int) Math.floor(0.5 + Double.parseDouble(items.next()));
        altiTmp = altitude;
        System.out.println("atl="+altiTmp);

        } else {
          throw new Exception("invalid type");
        }
    } catch (Exception ex) {
      return null;
    }

    // convert to deg
    GeoPoint gPoint = new GeoPoint(toDegrees(latmdm),
    toDegrees(lonmdm), altiTmp);
    gPoint.speed = speed;
    return gPoint;
  }
}
