/*
 * Stand-in for an external NMEA GPS receiver reached over a stream connection (socket://127.0.0.1:10110);
 * not a real GPS. Each client gets its own stream from connect time: once per second a $GPRMC then a
 * $GPGGA sentence, CRLF-terminated, with valid checksums, moving along the track file at a fixed speed
 * and looping (gaps/services.md §4.2). The stream is never closed and never carries an empty line.
 *
 * Track file (system property stubs.track, default STUBS_DIR/data/track.csv): one "lat,lon,alt"
 * waypoint per line, '#' comment lines, and "nofix,SECONDS" lines meaning no-fix sentences (status V,
 * quality 0) for that long once the waypoint before it is reached. After the last waypoint the
 * receiver travels back to the first. Other properties: stubs.gps.port (default 10110),
 * stubs.gps.speed (km/h, default 30).
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class GpsServer {

    private static ServerSocket server;

    private GpsServer() {
    }

    /** Starts the listener on a daemon thread; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        int port = Integer.getInteger("stubs.gps.port", 10110).intValue();
        try {
            server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("stub GPS server cannot listen on 127.0.0.1:" + port, e);
        }
        daemon(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        final Socket s = server.accept();
                        daemon(new Runnable() {
                            public void run() {
                                stream(s);
                            }
                        }, "stub-gps-client");
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "stub-gps-accept");
    }

    static int port() {
        return server == null ? -1 : server.getLocalPort();
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    /** One leg of the looped journey: a move from a to b, or a pause without fix at a (b == null). */
    private static final class Leg {
        final double[] a, b;
        final double seconds, metres;

        Leg(double[] a, double[] b, double pauseSeconds, double mps) {
            this.a = a;
            this.b = b;
            this.metres = b == null ? 0 : StubServer.distance(a[0], a[1], b[0], b[1]);
            this.seconds = b == null ? pauseSeconds : metres / mps;
        }
    }

    static List<Leg> legs(String file, double kmh) {
        List<Leg> legs = new ArrayList<Leg>();
        double mps = kmh / 3.6, leading = 0;
        double[] first = null, prev = null;
        try {
            BufferedReader r = new BufferedReader(new FileReader(file));
            try {
                String line;
                while ((line = r.readLine()) != null) {
                    line = line.trim();
                    String[] f = line.split("\\s*,\\s*");
                    if (line.length() == 0 || line.startsWith("#") || f.length < 2) {
                        continue;
                    }
                    double v0 = StubServer.num(f[0]), v1 = StubServer.num(f[1]);
                    if (f[0].equalsIgnoreCase("nofix")) {
                        if (v1 > 0 && prev != null) {
                            legs.add(new Leg(prev, null, v1, mps));
                        } else if (v1 > 0) {
                            leading += v1;
                        }
                    } else if (StubServer.validLatLon(v0, v1)) {
                        double alt = f.length > 2 ? StubServer.num(f[2]) : 0;
                        double[] p = {v0, v1, Double.isNaN(alt) || Double.isInfinite(alt) ? 0 : alt};
                        if (prev == null) {
                            first = p;
                            if (leading > 0) {
                                legs.add(new Leg(p, null, leading, mps));
                            }
                        } else {
                            legs.add(new Leg(prev, p, 0, mps));
                        }
                        prev = p;
                    }
                }
            } finally {
                r.close();
            }
        } catch (IOException e) {
            System.err.println("stand-in GPS: cannot read track " + file + ": " + e);
        }
        if (prev != null) {
            legs.add(new Leg(prev, first, 0, mps)); // back to the start, then loop
        }
        return legs;
    }

    /** Streams fixes to one client until it goes away. */
    private static void stream(Socket s) {
        String file = System.getProperty("stubs.track",
                new File(new File(System.getProperty("stubs.dir", "stubs"), "data"), "track.csv").getPath());
        double kmh = StubServer.num(System.getProperty("stubs.gps.speed", "30"));
        if (!(kmh > 0) || Double.isInfinite(kmh)) {
            kmh = 30;
        }
        List<Leg> legs = legs(file, kmh);
        double total = 0;
        for (Leg l : legs) {
            total += l.seconds;
        }
        long start = System.currentTimeMillis();
        try {
            OutputStream out = s.getOutputStream();
            for (long tick = 0;; tick++) {
                long wait = start + tick * 1000 - System.currentTimeMillis();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
                out.write(fix(legs, total, tick, kmh).getBytes("US-ASCII"));
                out.flush();
            }
        } catch (IOException e) {
            // client gone
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            try {
                s.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /** The RMC + GGA pair for second `tick` since connect. */
    static String fix(List<Leg> legs, double total, long tick, double kmh) {
        Date now = new Date();
        String time = utc("HHmmss", now) + ".00", date = utc("ddMMyy", now);
        if (legs.isEmpty()) {
            return noFix(time, date);
        }
        Leg leg = legs.get(0);
        double t = total > 0 ? tick % total : 0;
        for (Leg l : legs) {
            leg = l;
            if (t < l.seconds) {
                break;
            }
            t -= l.seconds;
        }
        if (leg.b == null) {
            return noFix(time, date);
        }
        double f = leg.seconds > 0 ? Math.min(1, t / leg.seconds) : 0;
        double lat = leg.a[0] + (leg.b[0] - leg.a[0]) * f;
        double lon = leg.a[1] + (leg.b[1] - leg.a[1]) * f;
        double alt = leg.a[2] + (leg.b[2] - leg.a[2]) * f;
        boolean moving = leg.metres > 0.5;
        double course = moving ? StubServer.bearing(leg.a[0], leg.a[1], leg.b[0], leg.b[1]) : 0;
        double knots = moving ? kmh / 1.852 : 0;
        String la = coord(Math.abs(lat), 2) + "," + (lat < 0 ? "S" : "N");
        String lo = coord(Math.abs(lon), 3) + "," + (lon < 0 ? "W" : "E");
        return sentence(String.format(Locale.ROOT, "GPRMC,%s,A,%s,%s,%.1f,%.1f,%s,,,A", time, la, lo, knots, course, date))
                + sentence(String.format(Locale.ROOT, "GPGGA,%s,%s,%s,1,08,0.9,%.1f,M,0.0,M,,", time, la, lo, alt));
    }

    private static String noFix(String time, String date) {
        return sentence("GPRMC," + time + ",V,,,,,,," + date + ",,,N") + sentence("GPGGA," + time + ",,,,,0,00,99.9,,M,,M,,");
    }

    /** ddmm.mmmm (2 degree digits) or dddmm.mmmm (3), rounded to 1/10000 minute. */
    static String coord(double deg, int degDigits) {
        long units = Math.round(deg * 600000.0); // 1/10000 minute
        long d = units / 600000, m = units % 600000;
        return String.format(Locale.ROOT, "%0" + degDigits + "d%02d.%04d", d, m / 10000, m % 10000);
    }

    /** $BODY*CS\r\n with the XOR checksum of BODY. */
    static String sentence(String body) {
        int cs = 0;
        for (int i = 0; i < body.length(); i++) {
            cs ^= body.charAt(i);
        }
        return "$" + body + "*" + String.format("%02X", cs) + "\r\n";
    }

    private static String utc(String pattern, Date d) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }
}
