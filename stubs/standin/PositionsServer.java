/*
 * Stand-in for the positions server (http://www.positions.example/online/os.asp?a=ACTION&...) that the
 * app's BuddyTracker talks to; not the real service. Keeps users, sessions, nicknames, pincodes,
 * buddy lists, last positions, chat queues and tracks in memory, per gaps/services.md §2.
 *
 * Reply shapes (each body is the XML declaration, a newline, then one <os> root):
 *   error (any action)   <os><result id="N"/></os>
 *   ur uc bd cs up       <os><result id="0"/></os>
 *   ul                   <os><user id="7"/><session>9f86d081884c7d65</session></os>
 *   bl                   <os><list><buddy id="8"><nickname>anna</nickname><enabled>1</enabled></buddy>...</list></os>
 *   ba                   <os><buddy id="8"><nickname>anna</nickname></buddy></os>
 *   bp                   <os><positions><buddyposition id="8"><age>12</age><t>10</t><y>52.373100</y>
 *                            <x>4.892200</x><h>270</h></buddyposition>...</positions></os>
 *   cr                   <os><inbox><item><buddy>8</buddy><m>hi%20there</m></item>...</inbox></os>
 *   ct                   <os><track id="3"/></os>
 * Result codes (services.md §2.4): 10 bad email, 11 email taken, 12 unknown email, 13 bad password,
 * 20 bad nickname, 21 nickname taken, 22 no such buddy nickname, 30 pincode mismatch, 31 pincode
 * not 4 digits, 40 not in buddy list, 41 already in buddy list, 50 bad user id / session,
 * 51 bad parameter or unknown action.
 */
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class PositionsServer {

    private static final String DECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
    private static final int MAX_AGE = 2000000;

    private static final class User {
        int id;
        String email, password, nickname = "", pincode = "0000", licence = "", device = "";
        final List<Entry> buddies = new ArrayList<Entry>();
        Position last;
    }

    private static final class Entry {
        final int buddy;
        final String pincode;

        Entry(int buddy, String pincode) {
            this.buddy = buddy;
            this.pincode = pincode;
        }
    }

    private static final class Position {
        double lat, lon;
        String heading;
        int speed, interval;
        long at;
    }

    private static final class Message {
        int from, to;
        String text;
        long time;
        boolean delivered;
    }

    private static final class Track {
        int id, owner;
        long created;
        final List<double[]> points = new ArrayList<double[]>(); // time ms, lat, lon, v, h
    }

    private static final Object LOCK = new Object();
    private static final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private static final Map<String, Integer> sessions = new HashMap<String, Integer>();
    private static final List<Message> messages = new ArrayList<Message>();
    private static final Map<Integer, Track> tracks = new LinkedHashMap<Integer, Track>();
    private static int nextUser = 1, nextTrack = 1;
    private static final SecureRandom random = new SecureRandom();

    private PositionsServer() {
    }

    static void reset() {
        synchronized (LOCK) {
            users.clear();
            sessions.clear();
            messages.clear();
            tracks.clear();
            nextUser = 1;
            nextTrack = 1;
        }
    }

    static String handle(Map<String, String> q) {
        synchronized (LOCK) {
            return DECL + "<os>" + act(q) + "</os>";
        }
    }

    private static String result(int code) {
        return "<result id=\"" + code + "\"/>";
    }

    private static String p(Map<String, String> q, String name) {
        String v = q.get(name);
        return v == null ? "" : v;
    }

    private static String act(Map<String, String> q) {
        String a = p(q, "a");
        if (a.equals("ur")) {
            return register(p(q, "e"), p(q, "p"));
        }
        if (a.equals("ul")) {
            return login(q);
        }
        if (!a.matches("uc|bl|ba|bd|bp|cr|cs|ct|up")) {
            return result(51);
        }
        User u = session(p(q, "i"), p(q, "s"));
        if (u == null) {
            return result(50);
        }
        if (a.equals("uc")) {
            return confirm(u, p(q, "n"), p(q, "c"));
        } else if (a.equals("bl")) {
            return buddyList(u);
        } else if (a.equals("ba")) {
            return addBuddy(u, p(q, "n"), p(q, "c"));
        } else if (a.equals("bd")) {
            Entry e = entry(u, p(q, "b"));
            if (e == null) {
                return result(40);
            }
            u.buddies.remove(e);
            return result(0);
        } else if (a.equals("bp")) {
            return positions(u);
        } else if (a.equals("cr")) {
            return inbox(u);
        } else if (a.equals("cs")) {
            Entry e = entry(u, p(q, "b"));
            if (e == null) {
                return result(40);
            }
            Message m = new Message();
            m.from = u.id;
            m.to = e.buddy;
            m.text = p(q, "m");
            m.time = System.currentTimeMillis();
            messages.add(m);
            return result(0);
        } else if (a.equals("ct")) {
            Track t = new Track();
            t.id = nextTrack++;
            t.owner = u.id;
            t.created = System.currentTimeMillis();
            tracks.put(Integer.valueOf(t.id), t);
            return "<track id=\"" + t.id + "\"/>";
        } else {
            return upload(u, q);
        }
    }

    private static User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private static User byNickname(String nick) {
        for (User u : users.values()) {
            if (u.nickname.length() > 0 && u.nickname.equalsIgnoreCase(nick)) {
                return u;
            }
        }
        return null;
    }

    private static String register(String email, String password) {
        if (!email.matches("[^@\\s<>&\"]+@[^@\\s<>&\"]+\\.[^@\\s<>&\"]+")) {
            return result(10);
        }
        if (password.length() == 0) {
            return result(13);
        }
        if (byEmail(email) != null) {
            return result(11);
        }
        User u = new User();
        u.id = nextUser++;
        u.email = email;
        u.password = password;
        users.put(Integer.valueOf(u.id), u);
        return result(0);
    }

    private static String login(Map<String, String> q) {
        User u = byEmail(p(q, "e"));
        if (u == null) {
            return result(12);
        }
        if (p(q, "p").length() == 0 || !u.password.equals(p(q, "p"))) {
            return result(13);
        }
        u.licence = p(q, "s");
        u.device = p(q, "d");
        StringBuilder token = new StringBuilder();
        do {
            token.setLength(0);
            for (int i = 0; i < 16; i++) {
                token.append(Character.forDigit(random.nextInt(16), 16));
            }
        } while (sessions.containsKey(token.toString()));
        sessions.put(token.toString(), Integer.valueOf(u.id));
        return "<user id=\"" + u.id + "\"/><session>" + token + "</session>";
    }

    /** The user whose id is i, if s is one of that user's sessions. */
    private static User session(String i, String s) {
        Integer owner = sessions.get(s);
        return owner != null && i.equals(owner.toString()) ? users.get(owner) : null;
    }

    private static String confirm(User u, String nick, String pin) {
        if (!nick.matches("[A-Za-z0-9 _.-]{1,30}")) {
            return result(20);
        }
        User other = byNickname(nick);
        if (other != null && other != u) {
            return result(21);
        }
        if (!pin.matches("[0-9]{4}")) {
            return result(31);
        }
        u.nickname = nick;
        u.pincode = pin;
        return result(0);
    }

    private static Entry entry(User u, String buddyId) {
        for (Entry e : u.buddies) {
            if (String.valueOf(e.buddy).equals(buddyId)) {
                return e;
            }
        }
        return null;
    }

    private static boolean enabled(Entry e) {
        User b = users.get(Integer.valueOf(e.buddy));
        return b != null && b.pincode.equals(e.pincode);
    }

    private static String buddyList(User u) {
        StringBuilder b = new StringBuilder("<list>");
        for (Entry e : u.buddies) {
            User buddy = users.get(Integer.valueOf(e.buddy));
            b.append("<buddy id=\"").append(e.buddy).append("\"><nickname>")
                    .append(buddy == null ? "" : buddy.nickname).append("</nickname><enabled>")
                    .append(enabled(e) ? 1 : 0).append("</enabled></buddy>");
        }
        return b.append("</list>").toString();
    }

    private static String addBuddy(User u, String nick, String pin) {
        User buddy = byNickname(nick);
        if (buddy == null || buddy == u) {
            return result(22);
        }
        if (!pin.matches("[0-9]{4}")) {
            return result(31);
        }
        if (entry(u, String.valueOf(buddy.id)) != null) {
            return result(41);
        }
        if (!buddy.pincode.equals(pin)) {
            return result(30);
        }
        u.buddies.add(new Entry(buddy.id, pin));
        return "<buddy id=\"" + buddy.id + "\"><nickname>" + buddy.nickname + "</nickname></buddy>";
    }

    private static String positions(User u) {
        StringBuilder b = new StringBuilder("<positions>");
        long now = System.currentTimeMillis();
        for (Entry e : u.buddies) {
            User buddy = users.get(Integer.valueOf(e.buddy));
            if (buddy == null || buddy.last == null || !enabled(e)) {
                continue;
            }
            Position p = buddy.last;
            long age = Math.min(MAX_AGE, Math.max(0, (now - p.at) / 1000));
            b.append("<buddyposition id=\"").append(buddy.id).append("\"><age>").append(age)
                    .append("</age><t>").append(p.interval).append("</t><y>").append(StubServer.f6(p.lat))
                    .append("</y><x>").append(StubServer.f6(p.lon)).append("</x><h>").append(p.heading)
                    .append("</h></buddyposition>");
        }
        return b.append("</positions>").toString();
    }

    private static String inbox(User u) {
        StringBuilder b = new StringBuilder("<inbox>");
        int n = 0;
        for (Iterator<Message> it = messages.iterator(); it.hasNext() && n < 20;) {
            Message m = it.next();
            if (m.to == u.id && !m.delivered) {
                m.delivered = true;
                n++;
                b.append("<item><buddy>").append(m.from).append("</buddy><m>").append(percent(m.text))
                        .append("</m></item>");
            }
        }
        return b.append("</inbox>").toString();
    }

    /** Percent-encodes the UTF-8 bytes of everything outside [A-Za-z0-9-_.~]; XML-safe, reversed by decodeText. */
    static String percent(String s) {
        StringBuilder b = new StringBuilder();
        for (byte x : StubServer.utf8(s)) {
            int c = x & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.~".indexOf(c) >= 0) {
                b.append((char) c);
            } else {
                b.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
            }
        }
        return b.toString();
    }

    private static String upload(User u, Map<String, String> q) {
        double lon = StubServer.num(q.get("x")), lat = StubServer.num(q.get("y"));
        if (!StubServer.validLatLon(lat, lon) || Double.isInfinite(lat) || Double.isInfinite(lon)) {
            return result(51);
        }
        double interval = StubServer.num(q.get("p")), speed = StubServer.num(q.get("v")), h = StubServer.num(q.get("h"));
        Position p = new Position();
        p.lat = lat;
        p.lon = lon;
        p.interval = interval >= 1 && interval < 1e6 ? (int) interval : 1;
        p.speed = speed >= 0 && speed < 1e6 ? (int) speed : 0;
        p.heading = Double.isNaN(h) || Double.isInfinite(h) ? "" : String.valueOf((((int) Math.round(h % 360.0)) + 360) % 360);
        p.at = System.currentTimeMillis();
        u.last = p;
        Track t = tracks.get(Integer.valueOf((int) StubServer.num(q.get("t"))));
        if (t != null && t.owner == u.id && String.valueOf(t.id).equals(p(q, "t"))) {
            t.points.add(new double[] {p.at, lat, lon, p.speed, p.heading.length() == 0 ? Double.NaN : Double.parseDouble(p.heading)});
        }
        return result(0);
    }

    /** Test-only dump of the whole state (not used by the app). */
    static String stateJson() {
        synchronized (LOCK) {
            StringBuilder b = new StringBuilder("{\"users\":[");
            String sep = "";
            for (User u : users.values()) {
                b.append(sep).append("{\"id\":").append(u.id).append(",\"email\":\"").append(StubServer.json(u.email))
                        .append("\",\"nickname\":\"").append(StubServer.json(u.nickname)).append("\",\"pincode\":\"")
                        .append(u.pincode).append("\",\"licence\":\"").append(StubServer.json(u.licence))
                        .append("\",\"device\":\"").append(StubServer.json(u.device)).append("\",\"buddies\":[");
                String s2 = "";
                for (Entry e : u.buddies) {
                    b.append(s2).append("{\"id\":").append(e.buddy).append(",\"enabled\":").append(enabled(e)).append('}');
                    s2 = ",";
                }
                b.append("],\"position\":");
                if (u.last == null) {
                    b.append("null");
                } else {
                    b.append(String.format(Locale.ROOT, "{\"lat\":%.6f,\"lon\":%.6f,\"h\":\"%s\",\"v\":%d,\"p\":%d,\"at\":%d}",
                            u.last.lat, u.last.lon, u.last.heading, u.last.speed, u.last.interval, u.last.at));
                }
                b.append('}');
                sep = ",";
            }
            b.append("],\"sessions\":").append(sessions.size()).append(",\"messages\":[");
            sep = "";
            for (Message m : messages) {
                b.append(sep).append("{\"from\":").append(m.from).append(",\"to\":").append(m.to).append(",\"text\":\"")
                        .append(StubServer.json(m.text)).append("\",\"delivered\":").append(m.delivered).append('}');
                sep = ",";
            }
            b.append("],\"tracks\":[");
            sep = "";
            for (Track t : tracks.values()) {
                b.append(sep).append("{\"id\":").append(t.id).append(",\"owner\":").append(t.owner)
                        .append(",\"points\":").append(t.points.size()).append('}');
                sep = ",";
            }
            return b.append("]}").toString();
        }
    }
}
