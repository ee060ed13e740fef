/*
 * Stand-in for the remote web services the app talks to (positions server, tile prefix server, map and
 * satellite tile servers, geocoder, local business search and its mobile page, directions / reverse
 * address page, nearby articles, nearby weather); not the real services. One HTTP server on
 * 127.0.0.1 dispatches by exact path (gaps/services.md §1-§3). Every answer is worked out from the
 * request, the in-memory state (PositionsServer) and the small TSV files in stubs/data/.
 *
 * System properties: stubs.http.port (default 80), stubs.dir (default "stubs"; data files are read
 * from STUBS_DIR/data/), stubs.tiles.version (default 1), stubs.prefix.fail (true: the prefix server
 * answers "error no-prefix"), plus the GpsServer ones (stubs.gps.port, stubs.gps.speed, stubs.track).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class StubServer {

    private static HttpServer http;
    private static ExecutorService pool;

    private StubServer() {
    }

    /** Starts the HTTP and GPS stand-ins on daemon threads; later calls do nothing. */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        final int port = Integer.getInteger("stubs.http.port", 80).intValue();
        final HttpServer[] made = new HttpServer[1];
        final IOException[] failed = new IOException[1];
        // The HTTP dispatcher thread inherits the daemon flag of the thread that starts it.
        Thread starter = new Thread(new Runnable() {
            public void run() {
                try {
                    HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
                    s.createContext("/", new Dispatcher());
                    pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
                        public Thread newThread(Runnable r) {
                            Thread t = new Thread(r, "stub-http");
                            t.setDaemon(true);
                            return t;
                        }
                    });
                    s.setExecutor(pool);
                    s.start();
                    made[0] = s;
                } catch (IOException e) {
                    failed[0] = e;
                }
            }
        }, "stub-http-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failed[0] != null) {
            throw new IllegalStateException("stub HTTP server cannot listen on 127.0.0.1:" + port, failed[0]);
        }
        http = made[0];
        GpsServer.start();
    }

    /** Clears all in-memory state (users, sessions, buddy lists, positions, messages, tracks). */
    public static void reset() {
        PositionsServer.reset();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in servers: http 127.0.0.1:" + http.getAddress().getPort()
                + ", gps 127.0.0.1:" + GpsServer.port());
        Object forever = new Object();
        synchronized (forever) {
            while (true) {
                forever.wait();
            }
        }
    }

    // ------------------------------------------------------------------ dispatch

    private static final class Dispatcher implements HttpHandler {
        public void handle(HttpExchange ex) throws IOException {
            byte[] body;
            String type = "text/plain; charset=UTF-8";
            try {
                String path = ex.getRequestURI().getRawPath();
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                if (path.equals("/online/os.asp")) {
                    body = utf8(PositionsServer.handle(q));
                    type = "text/xml; charset=UTF-8";
                } else if (path.equals("/online/_state")) {
                    body = utf8(PositionsServer.stateJson());
                } else if (path.equals("/online/_reset")) {
                    reset();
                    body = utf8("ok reset");
                } else if (path.equals("/fastmaps_server/fastmaps_server")) {
                    body = utf8(Boolean.getBoolean("stubs.prefix.fail") ? "error no-prefix"
                            : "ok /maptile?v=" + version() + " /sattile?v=" + version());
                } else if (path.equals("/maptile")) {
                    body = TileImages.mapTile(q.get("x"), q.get("y"), q.get("zoom"));
                    type = "image/png";
                } else if (path.equals("/sattile")) {
                    body = TileImages.satTile(q.get("t"));
                    type = "image/png";
                } else if (path.equals("/MapsService/V1/geocode")) {
                    body = utf8(geocode(q));
                    type = "text/xml; charset=UTF-8";
                } else if (path.equals("/LocalSearchService/V3/localSearch")) {
                    body = utf8(localSearch(q));
                    type = "text/xml; charset=UTF-8";
                } else if (path.equals("/m")) {
                    body = utf8(mobileLocal(q));
                    type = "text/html; charset=UTF-8";
                } else if (path.equals("/maps")) {
                    body = directions(q).getBytes("ISO-8859-1");
                    type = "text/html; charset=ISO-8859-1";
                } else if (path.equals("/findNearbyWikipedia")) {
                    body = utf8(articles(q));
                    type = "text/xml; charset=UTF-8";
                } else if (path.equals("/findNearByWeatherJSON")) {
                    body = utf8(weather(q));
                    type = "application/json; charset=UTF-8";
                } else {
                    body = new byte[0];
                }
            } catch (RuntimeException e) {
                // Never a 5xx: the app would treat it as a dead host. An empty body means "nothing".
                e.printStackTrace();
                body = new byte[0];
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    private static String version() {
        return System.getProperty("stubs.tiles.version", "1");
    }

    /** Form-decodes a raw query (UTF-8, '+' and %20 both give a space); the first value of a name wins. */
    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<String, String>();
        if (raw == null) {
            return m;
        }
        for (String part : raw.split("&")) {
            if (part.length() == 0) {
                continue;
            }
            int eq = part.indexOf('=');
            String k = decode(eq < 0 ? part : part.substring(0, eq));
            String v = decode(eq < 0 ? "" : part.substring(eq + 1));
            if (!m.containsKey(k)) {
                m.put(k, v);
            }
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lenient number: anything unparsable is NaN. */
    static double num(String s) {
        if (s == null) {
            return Double.NaN;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static boolean validLatLon(double lat, double lon) {
        return !Double.isNaN(lat) && !Double.isNaN(lon) && Math.abs(lat) <= 90 && Math.abs(lon) <= 180;
    }

    static String f6(double d) {
        return String.format(Locale.ROOT, "%.6f", d);
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String json(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    // ------------------------------------------------------------------ geography

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Initial bearing in compass degrees (0 = north, clockwise), 0..360. */
    static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0;
    }

    private static final String[] POINTS = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};

    static String compassName(double deg) {
        return POINTS[(int) Math.floor(((deg + 22.5) % 360.0) / 45.0) % 8];
    }

    static String km(double metres) {
        return metres < 1000 ? Math.round(metres) + " m" : String.format(Locale.ROOT, "%.1f km", metres / 1000.0);
    }

    // ------------------------------------------------------------------ data files

    /** Rows of stubs/data/NAME.tsv: tab-separated, blank and '#' lines skipped, short rows padded. */
    static List<String[]> table(String name, int columns) {
        List<String[]> rows = new ArrayList<String[]>();
        File f = new File(new File(System.getProperty("stubs.dir", "stubs"), "data"), name);
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
            try {
                String line;
                while ((line = r.readLine()) != null) {
                    if (line.trim().length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    String[] cells = line.split("\t", -1);
                    String[] row = new String[columns];
                    for (int i = 0; i < columns; i++) {
                        row[i] = i < cells.length ? cells[i].trim() : "";
                    }
                    rows.add(row);
                }
            } finally {
                r.close();
            }
        } catch (IOException e) {
            System.err.println("stand-in: cannot read " + f + ": " + e);
        }
        return rows;
    }

    static Set<String> tokens(String s) {
        Set<String> t = new HashSet<String>();
        for (String w : s.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (w.length() > 0) {
                t.add(w);
            }
        }
        return t;
    }

    /** Rows with a finite position (columns latCol, latCol+1) within maxMetres, nearest first. */
    static List<String[]> nearest(List<String[]> rows, int latCol, final double lat, final double lon, double maxMetres) {
        List<String[]> out = new ArrayList<String[]>();
        final Map<String[], Double> dist = new HashMap<String[], Double>();
        for (String[] r : rows) {
            double la = num(r[latCol]), lo = num(r[latCol + 1]);
            if (!validLatLon(la, lo)) {
                continue;
            }
            double d = distance(lat, lon, la, lo);
            if (d <= maxMetres) {
                out.add(r);
                dist.put(r, Double.valueOf(d));
            }
        }
        Collections.sort(out, new Comparator<String[]>() {
            public int compare(String[] a, String[] b) {
                return dist.get(a).compareTo(dist.get(b));
            }
        });
        return out;
    }

    // ------------------------------------------------------------------ §3.4 geocoder

    private static final String XML_DECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /** addresses.tsv: street city state zip country lat lon. First row whose tokens contain all query tokens. */
    static String geocode(Map<String, String> q) {
        Set<String> want = tokens(q.containsKey("location") ? q.get("location") : "");
        StringBuilder b = new StringBuilder(XML_DECL).append("<ResultSet>");
        if (!want.isEmpty()) {
            for (String[] r : table("addresses.tsv", 7)) {
                if (tokens(r[0] + " " + r[1] + " " + r[2] + " " + r[3] + " " + r[4]).containsAll(want)
                        && validLatLon(num(r[5]), num(r[6]))) {
                    b.append("<Result precision=\"address\"><Latitude>").append(f6(num(r[5])))
                            .append("</Latitude><Longitude>").append(f6(num(r[6])))
                            .append("</Longitude><Address>").append(xml(r[0]))
                            .append("</Address><City>").append(xml(r[1]))
                            .append("</City><State>").append(xml(r[2]))
                            .append("</State><Zip>").append(xml(r[3]))
                            .append("</Zip><Country>").append(xml(r[4]))
                            .append("</Country></Result>");
                    break;
                }
            }
        }
        return b.append("</ResultSet>").toString();
    }

    // ------------------------------------------------------------------ §3.5 / §3.6 businesses

    /** businesses.tsv: name keywords street city state phone rating review lat lon. */
    private static List<String[]> businesses(String query, double lat, double lon, double maxMetres) {
        List<String[]> hits = new ArrayList<String[]>();
        Set<String> want = tokens(query == null ? "" : query);
        if (want.isEmpty() || !validLatLon(lat, lon) || !(maxMetres >= 0) || Double.isInfinite(maxMetres)) {
            return hits;
        }
        for (String[] r : table("businesses.tsv", 10)) {
            if (tokens(r[0] + " " + r[1]).containsAll(want)) {
                hits.add(r);
            }
        }
        return nearest(hits, 8, lat, lon, maxMetres);
    }

    /** XML search: query tokens match, within radius miles of latitude/longitude, at most results rows. */
    static String localSearch(Map<String, String> q) {
        double radiusMiles = num(q.get("radius"));
        double results = num(q.get("results"));
        int max = Double.isNaN(results) ? 5 : (int) Math.max(0, Math.min(20, results));
        List<String[]> hits = businesses(q.get("query"), num(q.get("latitude")), num(q.get("longitude")),
                radiusMiles * 1609.344);
        if (hits.size() > max) {
            hits = hits.subList(0, max);
        }
        StringBuilder b = new StringBuilder(XML_DECL)
                .append("<ResultSet totalResultsReturned=\"").append(hits.size()).append("\">");
        for (String[] r : hits) {
            b.append("<Result><Title>").append(xml(r[0])).append("</Title><Address>").append(xml(r[2]))
                    .append("</Address><City>").append(xml(r[3])).append("</City><State>").append(xml(r[4]))
                    .append("</State><Phone>").append(xml(r[5])).append("</Phone><Latitude>").append(f6(num(r[8])))
                    .append("</Latitude><Longitude>").append(f6(num(r[9]))).append("</Longitude><Rating><AverageRating>")
                    .append(xml(r[6])).append("</AverageRating><LastReviewIntro>").append(xml(r[7]))
                    .append("</LastReviewIntro></Rating></Result>");
        }
        return b.append("</ResultSet>").toString();
    }

    /** Mobile result page: the 5 nearest matches within 50 km of near=LAT,LNG, between a header and a footer link. */
    static String mobileLocal(Map<String, String> q) {
        String near = q.containsKey("near") ? q.get("near") : "";
        int comma = near.indexOf(',');
        double lat = comma < 0 ? Double.NaN : num(near.substring(0, comma));
        double lon = comma < 0 ? Double.NaN : num(near.substring(comma + 1));
        List<String[]> hits = businesses(q.get("q"), lat, lon, 50000);
        StringBuilder b = new StringBuilder("<html><body><a href=\"/m?site=local\">Local</a>");
        for (int i = 0; i < hits.size() && i < 5; i++) {
            String[] r = hits.get(i);
            long id = 101 + i;
            b.append("<div><a href=\"/maps?cid=").append(id).append("&amp;latlng=")
                    .append(Math.round(num(r[8]) * 1e6)).append("%2C").append(Math.round(num(r[9]) * 1e6))
                    .append("%2C").append(id).append("\">").append(text(r[0])).append("</a><br/>")
                    .append(text(r[2])).append("<br/>").append(text(r[3])).append("<br/>");
            String phone = r[5].replace(" ", "");
            if (phone.length() > 0) {
                b.append("<a href=\"wtai://wp/mc;").append(phone.replace("\"", "")).append("\">Call</a>");
            }
            b.append("</div>");
        }
        return b.append("<a href=\"/m?site=local&amp;start=5\">Next</a></body></html>").toString();
    }

    /** A non-blank text run: the scrapers skip blank runs, which would shift the fields. */
    private static String text(String s) {
        return s.trim().length() == 0 ? "-" : xml(s);
    }

    // ------------------------------------------------------------------ §3.7 directions / reverse address

    static String directions(Map<String, String> q) {
        String sa = q.containsKey("saddr") ? q.get("saddr") : "";
        String da = q.containsKey("daddr") ? q.get("daddr") : "";
        double[] s = latLng(sa), d = latLng(da);
        StringBuilder b = new StringBuilder("<html><body>");
        if (s == null || d == null) {
            return b.append("<p>No route found.</p></body></html>").toString();
        }
        List<String[]> addresses = table("addresses.tsv", 7);
        List<String[]> start = nearest(addresses, 5, s[0], s[1], 1000);
        List<String[]> end = nearest(addresses, 5, d[0], d[1], 1000);
        boolean reverse = sa.trim().equals(da.trim()) || (s[0] == d[0] && s[1] == d[1]);
        if (start.isEmpty() && reverse) {
            return b.append("<p>No address found near ").append(f6(s[0])).append(',').append(f6(s[1]))
                    .append(".</p></body></html>").toString();
        }
        String[] lines = start.isEmpty() ? new String[] {f6(s[0]) + "," + f6(s[1]), "-", "-"} : addressLines(start.get(0));
        String dest = end.isEmpty() ? f6(d[0]) + "," + f6(d[1]) : addressLines(end.get(0))[0];
        double dist = distance(s[0], s[1], d[0], d[1]);
        double bear = bearing(s[0], s[1], d[0], d[1]);
        long minutes = Math.round(dist / 1000.0 / 40.0 * 60.0); // 40 km/h in town
        b.append("<p><b>Start from</b></p>");
        for (String l : lines) {
            b.append("<div>").append(ascii(l)).append("</div>");
        }
        b.append("<ol><li>Head <b>").append(compassName(bear)).append("</b> (")
                .append(Math.round(bear)).append(" degrees)</li><li>Continue ").append(km(dist))
                .append("</li><li>Total ").append(km(dist)).append(", about ").append(minutes)
                .append(" min</li><li>Destination ").append(ascii(dest)).append("</li></ol>")
                .append("<p><b>Arrive at</b></p><div>").append(ascii(dest)).append("</div>")
                .append("<form method=\"get\" action=\"/maps\"><input name=\"saddr\"/></form></body></html>");
        return b.toString();
    }

    private static String[] addressLines(String[] r) {
        String zip = r[3].length() > 0 ? " " + r[3] : "";
        return new String[] {r[0], r[1] + ", " + r[2] + zip, r[4]};
    }

    /** The page is read as ISO-8859-1: keep it ASCII and free of markup characters. */
    private static String ascii(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            b.append(c >= 0x20 && c < 0x7f && c != '<' && c != '>' && c != '&' ? c : '?');
        }
        return b.toString().trim().length() == 0 ? "-" : b.toString();
    }

    private static double[] latLng(String s) {
        int c = s.indexOf(',');
        if (c < 0) {
            return null;
        }
        double la = num(s.substring(0, c)), lo = num(s.substring(c + 1));
        return validLatLon(la, lo) ? new double[] {la, lo} : null;
    }

    // ------------------------------------------------------------------ §3.8 articles

    /** articles.tsv: title summary lat lng. Entries within 10 km, nearest first, at most 10. */
    static String articles(Map<String, String> q) {
        double lat = num(q.get("lat")), lon = num(q.get("lng"));
        StringBuilder b = new StringBuilder(XML_DECL).append("<results>");
        if (validLatLon(lat, lon)) {
            List<String[]> rows = nearest(table("articles.tsv", 4), 2, lat, lon, 10000);
            for (int i = 0; i < rows.size() && i < 10; i++) {
                String[] r = rows.get(i);
                double d = distance(lat, lon, num(r[2]), num(r[3])) / 1000.0;
                b.append("<entry><title>").append(xml(r[0])).append("</title><summary>").append(xml(r[1]))
                        .append("</summary><lat>").append(f6(num(r[2]))).append("</lat><lng>").append(f6(num(r[3])))
                        .append("</lng><distance>").append(String.format(Locale.ROOT, "%.2f", d))
                        .append("</distance></entry>");
            }
        }
        return b.append("</results>").toString();
    }

    // ------------------------------------------------------------------ §3.9 weather

    /** stations.tsv: name lat lng clouds condition windDir windSpeed temp. Nearest station within 300 km. */
    static String weather(Map<String, String> q) {
        double lat = num(q.get("lat")), lon = num(q.get("lng"));
        List<String[]> rows = validLatLon(lat, lon) ? nearest(table("stations.tsv", 8), 1, lat, lon, 300000)
                : new ArrayList<String[]>();
        if (rows.isEmpty()) {
            return "{\"status\":{\"message\":\"no observation\",\"value\":15}}";
        }
        String[] r = rows.get(0);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        double dir = num(r[5]);
        return "{\"weatherObservation\":{\"clouds\":\"" + json(r[3]) + "\",\"weatherCondition\":\"" + json(r[4])
                + "\",\"windDirection\":" + (Double.isNaN(dir) ? 0 : Math.round(dir))
                + ",\"lng\":" + num(r[2]) + ",\"lat\":" + num(r[1])
                + ",\"windSpeed\":\"" + json(r[6]) + "\",\"datetime\":\"" + fmt.format(new Date())
                + "\",\"temperature\":\"" + json(r[7]) + "\",\"stationName\":\"" + json(r[0]) + "\"}}";
    }
}
