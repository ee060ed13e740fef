/*
 * Stand-in for the device's JSR-179 location API (javax.microedition.location), used only to build
 * and run the app in the emulator. It is not the real implementation and covers only what the app uses.
 */
package javax.microedition.location;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Replays a track file: one "lat,lon,alt" waypoint per line (decimal degrees, metres), "#" comment
 * lines, and "nofix,SECONDS" lines meaning no fix is delivered for that many seconds once the
 * preceding waypoint is reached. The position moves along the waypoints at the speed given by the
 * system property stubs.location.speed (km/h, default 30) and loops from the last waypoint back to
 * the first. The file is stubs.location.track (default stubs/data/track.csv, relative to the
 * working directory). If it cannot be read, the state is TEMPORARILY_UNAVAILABLE and no fixes are
 * delivered.
 */
final class TrackProvider extends LocationProvider {
  private static final double EARTH_RADIUS = 6371000.0;

  /** Each entry is {lat, lon, alt} for a waypoint or {NaN, seconds} for a nofix line. */
  private final List<double[]> entries = new ArrayList<double[]>();
  private final double metresPerSecond;
  private final boolean loaded;
  private Thread worker;

  TrackProvider() {
    metresPerSecond = Math.max(0.0, parseDouble(System.getProperty("stubs.location.speed"), 30.0)) / 3.6;
    boolean ok = false;
    final String path = System.getProperty("stubs.location.track", "stubs/data/track.csv");
    try {
      final BufferedReader in = new BufferedReader(new FileReader(path));
      try {
        for (String line = in.readLine(); line != null; line = in.readLine()) {
          line = line.trim();
          if (line.length() == 0 || line.startsWith("#")) continue;
          final String[] f = line.split(",");
          if (f[0].trim().equalsIgnoreCase("nofix")) {
            entries.add(new double[] {Double.NaN, Double.parseDouble(f[1].trim())});
          } else {
            entries.add(new double[] {Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim()),
                f.length > 2 ? Double.parseDouble(f[2].trim()) : Double.NaN});
            ok = true;
          }
        }
      } finally {
        in.close();
      }
    } catch (IOException e) {
      ok = false;
    } catch (RuntimeException e) {
      ok = false;
    }
    if (!ok) {
      System.out.println("JSR-179 stand-in: cannot read track " + path);
    }
    loaded = ok;
  }

  private static double parseDouble(String s, double dflt) {
    try {
      return s == null ? dflt : Double.parseDouble(s.trim());
    } catch (NumberFormatException e) {
      return dflt;
    }
  }

  public int getState() {
    return loaded ? AVAILABLE : TEMPORARILY_UNAVAILABLE;
  }

  public synchronized void setLocationListener(final LocationListener listener, int interval,
      int timeout, int maxAge) {
    stop();
    if (listener == null || !loaded) return;
    final int seconds = interval <= 0 ? 1 : interval;
    worker = new Thread("JSR-179 stand-in") {
      public void run() {
        replay(this, listener, seconds);
      }
    };
    worker.setDaemon(true);
    worker.start();
  }

  public void reset() {
    stop();
  }

  private synchronized void stop() {
    if (worker != null) {
      worker.interrupt();
      worker = null;
    }
  }

  private synchronized boolean isCurrent(Thread t) {
    return worker == t;
  }

  /** Metres between two points (equirectangular approximation; fine for short legs). */
  private static double distance(double lat1, double lon1, double lat2, double lon2) {
    final double x = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
    final double y = Math.toRadians(lat2 - lat1);
    return Math.sqrt(x * x + y * y) * EARTH_RADIUS;
  }

  /** Walks the track until this thread is no longer the current worker. */
  private void replay(Thread self, LocationListener listener, int seconds) {
    final int n = entries.size();
    int next = 0;
    while (Double.isNaN(entries.get(next)[0])) next++;
    final double[] first = entries.get(next);
    double lat = first[0], lon = first[1], alt = first[2];
    double pause = 0;
    next = (next + 1) % n;
    while (isCurrent(self)) {
      final double prevLat = lat, prevLon = lon;
      boolean emit = true;
      if (pause > 0) {
        pause -= seconds;
        emit = false;
      } else {
        double step = metresPerSecond * seconds;
        // Bounded so that a track whose waypoints all coincide cannot spin forever.
        for (int guard = 0; step > 0 && guard < 10 * n; guard++) {
          if (Double.isNaN(entries.get(next)[0])) {
            pause += entries.get(next)[1];
            next = (next + 1) % n;
            if (pause > 0) break;
            continue;
          }
          final double[] target = entries.get(next);
          final double d = distance(lat, lon, target[0], target[1]);
          if (step < d) {
            final double t = step / d;
            lat += (target[0] - lat) * t;
            lon += (target[1] - lon) * t;
            alt += (target[2] - alt) * t;
            break;
          }
          step -= d;
          lat = target[0];
          lon = target[1];
          alt = target[2];
          next = (next + 1) % n;
        }
      }
      if (emit) {
        final float speed = (float) (distance(prevLat, prevLon, lat, lon) / seconds);
        final QualifiedCoordinates qc = new QualifiedCoordinates(lat, lon, (float) alt, 5.0f, 10.0f);
        listener.locationUpdated(this, new Location(qc, speed, System.currentTimeMillis(), true));
      }
      try {
        Thread.sleep(seconds * 1000L);
      } catch (InterruptedException e) {
        return;
      }
    }
  }
}
