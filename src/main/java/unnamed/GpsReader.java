package unnamed;

import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Reads NMEA lines from a stream connection on a low-priority thread and keeps the latest parsed
 * fix.
 */
public final class GpsReader implements LocationProvider, Runnable {

  private InputStreamReader reader = null;
  private StreamConnection connection = null;
  private volatile boolean running = false;
  private Object lock = new Object();
  private GeoPoint lastFix = null;
  private long lastFixTime = 0L;

  public GpsReader(String url) throws Exception {
    try {
      connection = (StreamConnection) Connector.open(url,
          Connector.READ);
      reader = new InputStreamReader(connection.openInputStream());
      Thread thread = new Thread(this);
      thread.setPriority(Thread.MIN_PRIORITY);
      System.out.println("l4");

      // thread ready to feed us with fixes
      running = true;
      thread.start();
    } catch (Exception exception) {
      System.out.println("l8");
      reset(); // closes a connection that opened before the failure
    } // end try
  } // end GpsReader

  public final void reset() {
    running = false;
    try {
      if (reader != null) {
        reader.close();
      } // end if
      if (connection != null) {
        connection.close();
      } // end if
    } catch (Exception exception) {
    }
  } // end reset

  public final GeoPoint getLocation() {
    if (!running) {
      return null;
    }
    synchronized (lock) {
      // A fix older than 20 s (20000 ms) counts as lost, so null is returned.
      if (System.currentTimeMillis() - lastFixTime>20000L) {
        return null;
      } else {
        return lastFix;
      } 
    } // end lock
  } // end getLocation

  public final void run() {
     while (running) { 
      String nmeaLine;
      try {
        nmeaLine = "";
        while (true) { // read line
          if (!running) {
            break;
          } // end if
          int ch = reader.read(); // read() blocks if nothing available
          if (ch < 0) {
            throw new java.io.EOFException(); // the device hung up
          } else if (ch=='\r') {
            break; // one line
          } else {
            nmeaLine += (char) ch;
          }
        } // end while
        
        Thread.sleep(10);

         // Drops the first character, which is the '\n' left after the previous '\r', and the last
         // character. An empty line throws here.
         nmeaLine = nmeaLine.substring(1, nmeaLine.length() - 1);

        if (running) { // read out NMEA sentence

        // parse
          GeoPoint fix = GpsParser.parseNmea(nmeaLine);

        // store latest
        synchronized (lock) {
          if (fix!=null) {
            lastFix = fix;
            lastFixTime = System.currentTimeMillis();
          }
        } // end lock

      }

    } catch (Exception e) {
          // Any exception ends the thread: reset clears running and closes the stream.
          reset();
    }
  }
}

}
