/*
 * Keeps a session with a position server over HTTP and runs a low-priority thread that, while
 * AppState.lifecycle.value is nonzero, uploads the GPS position, refreshes the route overlay, and
 * downloads buddy positions, then sleeps for the recording interval. login checks the registration
 * key, obtains a user id and a session id, confirms the account, and loads the buddy list;
 * requests after that carry both ids as query parameters. The UI thread reads the thread's results
 * through showStatusIfDue and flushPendingMessage. Replies are XML in which a "result id"
 * attribute carries an error code; some calls treat its absence as success, and others treat a
 * value of 0 as success.
 */
package unnamed;

import java.util.Vector;

public final class BuddyTracker implements Runnable {

	/**
	 * The host list is handed to fetchWithFailover; uploadPosition and startTracking call
	 * sendRequest and do not pass it.
	 */
	private static final String[] serverHosts = {"www.positions.example/online"};

    private PageFetcher httpClient = new PageFetcher();

    private String sessionId;
    private String userId;

    /**
     * verified is set only by a matching registration key; loggedIn is set only after login
     * completes, and the background requests do nothing until it is true.
     */
    public boolean verified = false;
    public boolean loggedIn = false;

    /**
     * Guarded by lock; pausing stops only the position upload, while buddy positions keep loading.
     */
    private boolean paused = false;
    private Object lock = new Object();

    /**
     * Set by the background thread when a buddy id was not known yet; it is cleared on the UI
     * thread by flushPendingMessage.
     */
    private boolean needsRefresh = false;



    /**
     * Returns true only when it showed the notice, and clears the flag so that each batch of new
     * buddies is announced once.
     */
    public final boolean flushPendingMessage() {
        boolean ret = false;

        if( needsRefresh ) {
            AppState.showMessage(UiStrings.newBuddiesFound[AppState.languageIndex]);
            needsRefresh = false;
            ret = true;
        }

        return ret;
    }




    /**
     * The thread starts here, before any login, and its requests return early until loggedIn
     * becomes true.
     */
    public BuddyTracker() {
        Thread t = new Thread(this);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }


    public final void run() {

        // Each pass catches its own exceptions so that one failed request does not stop the
        // thread; an exception thrown before the sleep skips it, and the next pass starts at once.
        while( AppState.lifecycle.value != 0 ) {
            try {
                // The upload runs inside the lock, so pause() waits for an upload already in
                // progress to finish.
                synchronized( lock ) {
                    if( !paused ) {
                        reportPosition();
                    }
                }

                RouteOverlay r;
                // Reads the overlay field once into a local so that the null check and the call
                // use the same object.
                if( (r = AppState.routeOverlay) != null )
                {
                    r.refresh();
                }

                loadBuddyPositions();

                // The interval is in seconds; e.g. 10 gives a 10000 ms sleep.
                Thread.sleep(AppState.settings.recordingInterval * 1000);
            }
            catch( Exception e ) {
                e.printStackTrace();
            }
        }
    }


    public final void pause() {
        synchronized( lock ) {
            paused = true;
        }
    }

    public final void resume() {
        synchronized( lock ) {
            paused = false;
        }
    }



    /**
     * Starts at (0,0,0) and moves only when a new fix is more than 5 units from it (as measured by
     * distanceAndBearing), so small jitter resends the previous point.
     */
    private static GeoPoint last_position = new GeoPoint(0, 0,0);
    private long last_report_time = 0;
    private String last_record_status = "";


    /**
     * Without a fix nothing is uploaded and the last status stays as it was.
     */
    private void reportPosition() throws Exception {
    	System.out.println("2a");
        if( loggedIn ) {
            System.out.println("2b");

            GeoPoint p;
            if( (p = AppState.gps.getCurrentPosition()) != null )
            {
                double res[] = AppState.distanceAndBearing(p, last_position);
                if( res[0] > 5 )
                {
                    last_position = p;
                }

                // The stored position is sent on every pass, even when it did not move.
                String tmp = uploadPosition(last_position);

                // Written under this object's monitor, which is the same one the synchronized
                // getter uses on the UI thread.
                synchronized(this) {
                    last_record_status = new String(tmp);
                    System.out.println("last_record_status="+last_record_status);
                }
            }
        }
    }


    public final synchronized String getLastRecordStatus() {
        return new String(last_record_status);
    }


    // shows the last upload status at most every 30 seconds
    public final void showStatusIfDue()
    {
        // uploadPosition returns an empty string on success, so only a failed upload leaves text
        // here; it is shown at most every 30 s, and at once the first time because the timer
        // starts at 0.
        String str;

        if( (str = getLastRecordStatus()).equals("") == false ) {

            long dt = System.currentTimeMillis() - last_report_time;

            if( dt > 30 * 1000)
            {
                last_report_time = System.currentTimeMillis();
                AppState.showMessage(str);
            }
        }
        else {
            // A successful upload resets the timer, so the next failure is shown immediately.
            last_report_time = 0;
        }
    }


    private static int[] table = new int[100]; // placeholder key table

    private static int keyIndex = 1;



    /**
     * Returns the entry at keyIndex and advances the index by 7 plus a sixtieth of that entry,
     * wrapping at the table length.
     */
    private static int nextKey() {
        int ret = table[keyIndex];

        keyIndex = (keyIndex + 7 + (ret / 60)) % table.length;

        return ret;
    }

    /**
     * Resetting keyIndex makes every call walk the table from the same start, so the same input
     * always gives the same output.
     */
    private static String hashKey(String s) {

        keyIndex = 1;
        {
            StringBuffer sb = new StringBuffer();

            int sum = 0;
            for( int k = 0; k < s.length(); k++ ) {
                // Characters are summed modulo 32000; e.g. "ab" gives 97+98=195.
                sum = (sum + s.charAt(k)) % 32000;
            }

            for( int k = 0; k < s.length(); k++ )
            {
                // Each character becomes one lowercase letter from the sum, the character, and the
                // next table entry modulo 26, so the output has the input's length.
                char ch = (char)((int)'a' + (sum + s.charAt(k) + nextKey()) % 26);

                sb.append(ch);
            }

            s = sb.toString();
        }



        Md5 md5 = new Md5(s);
        String h = md5.toHex();

        // Keeps only the first 12 hex digits of the MD5 digest as the key.
        h = h.substring(0, 12);

        return h;

    }



    // registers a new user account
    public final void register(String eMail, String password) throws Exception {
        // Success requires a result id of 0; any other code is turned into an error message and
        // thrown.
        String a = "/os.asp?a=ur&e=" + AppState.urlEncode(eMail) + "&p=" + AppState.urlEncode(password);

        byte response[] = httpClient.fetchWithFailover(null, a, false, serverHosts);


        String xml = new String(response, "UTF-8");

        String resultId = firstXmlField("result id", xml);
        int ret;
        if( (ret = Integer.parseInt(resultId)) == 0 ) {
            return;
        } else {
            String errMsg = AppState.errorMessage(ret, eMail, password, "", "");
            throw new Exception(errMsg);
        }

    }





    // logs the user in and creates a session
    public final boolean login(String eMail, String password, String regKey) throws Exception {

    	AppState.startedAt = System.currentTimeMillis();

        // A key mismatch only shows a message; login goes on and sends the key to the server
        // regardless.
        verifyCredentials(regKey, eMail);

        if( regKey.equals("") ) {
            regKey = "dummy";
        }


        String a = "/os.asp?a=ul&e=" + AppState.urlEncode(eMail) + "&p=" + AppState.urlEncode(password) + "&s=" + AppState.urlEncode(regKey) + "&d=J2ME";

        byte response[] = httpClient.fetchWithFailover(null, a, false, serverHosts);


        String xml = new String(response, "UTF-8");

        System.out.println( "xml=" + xml );

        String resultId = firstXmlField("result id", xml);

        // Login reports success by omitting the result id; code 12 returns false and any other
        // code throws.
        if( resultId == null )
        {
            userId = firstXmlField("user id", xml);
            sessionId = firstXmlText("session", xml);
            // The account is confirmed before loggedIn is set, so a confirmation error leaves the
            // tracker logged out; loadBuddyList runs after, because it returns early until
            // loggedIn is true.
            confirmAccount();
            loggedIn = true;

            loadBuddyList();

            return true;
        }
        else
        {
            int ret;
            if( (ret = Integer.parseInt(resultId)) == 12 )
            {
                return false;
            }
            else
            {
                String errMsg = AppState.errorMessage(ret, eMail, password, "", "");

                throw new Exception(errMsg);
            }
        }
    }



    private void confirmAccount() throws Exception {
        String nickname = AppState.settings.userName;
        String country = AppState.settings.phone;

        // The phone setting is sent as the country only when it is non-empty and the key is both
        // verified and licensed; otherwise "0000" is sent.
        if( country.equals("") || !verified || !AppState.licensed ) {
            country = "0000";
        }


        String b = "/os.asp?a=uc" +
            "&i=" + userId + "&s=" + sessionId +
            "&n=" + AppState.urlEncode(nickname) +
            "&c=" + country;

        byte response[] = httpClient.fetchWithFailover(null, b, false, serverHosts);

        String xml = new String(response, "UTF-8");

        String resultId = firstXmlField("result id", xml);

        int ret;
        if( (ret = Integer.parseInt(resultId)) == 0 ) {
            // ok
        } else {
            String errMsg = AppState.errorMessage(ret, nickname, "", country, nickname);
            throw new Exception(errMsg);
        }
    }




    private void loadBuddyList() throws Exception {

        if( !loggedIn ) {
            return;
        }

        String b = "/os.asp?a=bl" +
            "&i=" + userId + "&s=" + sessionId;

        byte response[] = httpClient.fetchWithFailover(null, b, false, serverHosts);

        String xml = new String(response, "UTF-8");

        String resultId = firstXmlField("result id", xml);

        System.out.println( "xml=" + xml );

        if( resultId == null )
        {
            Vector<String> buddyId = AppState.xmlAttributes("buddy id", xml);
            Vector<String> nickName = AppState.xmlElements("nickname", xml);
            Vector<String> enabled = AppState.xmlElements("enabled", xml);

            // The three lists must pair up index by index, so their sizes are checked first.
            Assertions.check(buddyId.size() == nickName.size() && nickName.size() == enabled.size(), "Buddy info not consistent");

            // Locks the shared store against the UI thread while adding entries.
            synchronized ( AppState.items ) {
                for( int k = 0; k < buddyId.size(); k++ ) {
                    // The enabled value is parsed only as a check; a non-numeric value throws and
                    // aborts the load.
                    Integer.parseInt(enabled.elementAt(k));

                    Marker buddy = new Marker(buddyId.elementAt(k), nickName.elementAt(k));

                    // Only ids not already in the store are added, so reloading does not duplicate
                    // buddies.
                    if( AppState.items.findByName(buddy.id) == null ) AppState.items.addPoint(buddy);
                }
            }
        }
        else {
            int ret = Integer.parseInt(resultId);
            String errMsg = AppState.errorMessage(ret, "", "", "", "");
            throw new Exception(errMsg);
        }
    }




    public final void addBuddy(String nickName, String country) throws Exception {
        String resultId;

        // An empty country is sent as "0000".
        if( country.equals("") ) {
            country = "0000";
        }

        String b = "/os.asp?a=ba" +
            "&i=" + userId + "&s=" + sessionId +
            "&n=" + AppState.urlEncode(nickName) + "&c=" + country;


        byte response[] = httpClient.fetchWithFailover(null, b, false, serverHosts);

        String xml = new String(response, "UTF-8");

        System.out.println( "xml=" + xml );

        String msg = null;

        if( (resultId = firstXmlField("result id", xml)) == null )
        {
            String buddyId = firstXmlField("buddy id", xml);
            String n = firstXmlText("nickname", xml);

            synchronized ( AppState.items ) {
                Marker m = new Marker(buddyId, n);

                AppState.items.addPoint(m);
            }

            msg = UiStrings.buddyAdded[AppState.languageIndex];
        }
        else {
            int ret;
            // Server errors are shown rather than thrown; only failures from the request itself
            // propagate.
            msg = AppState.errorMessage(ret = Integer.parseInt(resultId), AppState.settings.email, "", "", nickName);
        }

        AppState.showMessage(msg);
    }


    public final void removeBuddy(Marker buddy) throws Exception {
        String resultId;

        String b = "/os.asp?a=bd" +
            "&i=" + userId + "&s=" + sessionId +
            "&b=" + AppState.urlEncode(buddy.id);

        byte response[] = httpClient.fetchWithFailover(null, b, false, serverHosts);

        String xml = new String(response, "UTF-8");

        String msg = null;


        int ret;
        // The buddy is removed locally only after the server answers 0.
        if( (ret = Integer.parseInt(resultId = firstXmlField("result id", xml))) == 0 ) {
            synchronized ( AppState.items ) {
                AppState.items.removePoint(buddy);
            }

            msg = UiStrings.buddyRemoved[AppState.languageIndex];
        } else {
            msg = AppState.errorMessage(ret, buddy.label, "", "", buddy.label);
        }

        AppState.showMessage(msg);
    }



    private void loadBuddyPositions() throws Exception {
        String resultId;

        if( !loggedIn ) {
            return;
        }

        String b = "/os.asp?a=bp" +
            "&i=" + userId + "&s=" + sessionId;

        byte response[] = httpClient.fetchWithFailover(null, b, false, serverHosts);

        String xml = new String(response, "UTF-8");

        System.out.println( "getBuddyPositions xml=" + xml );

        if( (resultId = firstXmlField("result id", xml)) == null )
        {
            System.out.println( "getBuddyPositions 2" );

            Vector<String> buddyId = AppState.xmlAttributes("buddyposition id", xml);
            Vector<String> age = AppState.xmlElements("age", xml);
            Vector<String> t = AppState.xmlElements("t", xml);
            Vector<String> y = AppState.xmlElements("y", xml);
            Vector<String> x = AppState.xmlElements("x", xml);
            Vector<String> h = AppState.xmlElements("h", xml);


            // The t list is left out of the size check, so it is read by index on the assumption
            // that it matches the others.
            Assertions.check(buddyId.size() == age.size() && y.size() == x.size() && age.size() == y.size() && h.size() == y.size(),
                "Buddy info not consistent");

            System.out.println( "getBuddyPositions 3" );

            synchronized ( AppState.items ) {
                for( int k = 0; k < buddyId.size(); k++ ) {

                	System.out.println( "getBuddyPositions 4" );

                    // y holds the latitude and x the longitude.
                    double lat = Double.parseDouble(y.elementAt(k));
                    double lon = Double.parseDouble(x.elementAt(k));

                    int age1 = Integer.parseInt(age.elementAt(k));
                    int t1 = Integer.parseInt(t.elementAt(k));


                    GeoPoint pt = new GeoPoint(lat, lon, 0, age1);


                    Marker m;

                    // unknown buddy: reload the buddy list and look it up again
                    if( (m =AppState.items.findByName(buddyId.elementAt(k))) == null )
                    {
                        loadBuddyList();

                        needsRefresh = true;

                        m = AppState.items.findByName(buddyId.elementAt(k));
                    }
                    // An id still unknown after the reload is skipped.
                    if( m != null ) {
                        m.setPosition(pt, AppState.settings.zoomLevel);

                        String h1 = h.elementAt(k);

                        m.setAgeAndTimeout(age1, t1);

                        if( !h1.equals("") ) {
                            // Headings are truncated to whole degrees before conversion; e.g.
                            // "90.7" becomes 90.
                            m.heading = Format.compassToRadians((int)(Double.parseDouble(h.elementAt(k))));
                        }
                    }
                }
            }
        }

        else {
            int ret = Integer.parseInt(resultId);
            String errMsg = AppState.errorMessage(ret, "", "", "", "");
            throw new Exception(errMsg);
        }
    }




    /**
     * Returns null when logged out or when no message came from a known buddy; with several
     * messages every one is logged, but only the last is returned.
     */
    public final String fetchMessages() throws Exception {

        if( !loggedIn ) {
            return null;
        }

        String msg = null;

        String b = "/os.asp?a=cr" +
            "&i=" + userId + "&s=" + sessionId;

        byte response[] = httpClient.fetchWithFailover(null, b, false, serverHosts);

        String xml = new String(response, "UTF-8");

        System.out.println( "xml=" + xml );

        String resultId;

        if( (resultId = firstXmlField("result id", xml)) == null ) {
            Vector<String> buddyId = AppState.xmlElements("buddy", xml);
            Vector<String> m = AppState.xmlElements("m", xml); // message

            Assertions.check(buddyId.size() == m.size(), "message info not consistent");

            for( int k = 0; k < m.size(); k++ ) {

                String fromNick = null;
                Marker m1;
                if( (m1 = AppState.items.findByName(buddyId.elementAt(k))) != null )
                {
                    fromNick = m1.label;
                }


                // Messages from ids that are not in the store are dropped, neither logged nor
                // returned.
                if( fromNick != null )
                {
                    String msg1 = m.elementAt(k);

                    // The decoded text is wrapped between the 0xFFFF and 0xFFFE characters after
                    // the ">>nick: " prefix.
                    msg1 = (">>" + fromNick + ": ") + (char)0xffff + AppState.decodeText(msg1) + " " + (char)0xfffe;


                    msg = msg1;

                    AppState.logMessage(">>" + fromNick + ": " + AppState.decodeText(m.elementAt(k)));
                }
            }
        }
        else {
            int ret = Integer.parseInt(resultId);
            String errMsg = AppState.errorMessage(ret, "", "", "", "");
            throw new Exception(errMsg);
        }

        return msg;
    }




    public final void sendMessage(String msg, Marker dest) throws Exception {

        String b = "/os.asp?a=cs" +
            "&i=" + userId + "&s=" + sessionId +
            "&b=" + dest.id +
            "&m=" + AppState.urlEncode(msg);


        byte response[] = httpClient.fetchWithFailover(null, b, false, serverHosts);

        String xml = new String(response, "UTF-8");

        int ret;
        // A nonzero result is shown as a message instead of thrown.
        if( (ret = Integer.parseInt(firstXmlField("result id", xml))) != 0 ) {
            String err = AppState.errorMessage(ret, "", "", "", dest.label);
            AppState.showMessage(err);
        }
    }





    // startTracking - start tracking for user
    public final void startTracking() throws Exception {
        String trackId = null;


        // While logged out, "dummy" is saved as the track id.
        if( !loggedIn ) {
            AppState.settings.trackId = "dummy";
            AppState.settings.save();
        }
        else {

            try {
                String c = "/os.asp?a=ct" +
                    "&i=" + userId + "&s=" + sessionId;

                // sendRequest returns null on failure, and the reason comes from getLastError.
                byte r[] = httpClient.sendRequest(null, c);
                String result;
                if( r == null ) {
                    throw new Exception(httpClient.getLastError());
                }


                result = new String(r, "UTF-8");

                if( (trackId = firstXmlField("track id", result)) == null ) {
                    int tmp;
                    throw new Exception(AppState.errorMessage(tmp = Integer.parseInt(firstXmlField("result id", result)), AppState.settings.email, AppState.settings.password, "", ""));
                }
                else {
                    AppState.settings.trackId = trackId;
                    AppState.settings.save();
                }
            } catch( Exception ex ) {
                // Every failure here, including server error codes, is shown with the
                // cannot-reach-server prefix and is not rethrown.
                AppState.showMessage(UiStrings.cannotReachServer[AppState.languageIndex] + ex.getMessage());
            }
        }
    }




    private String uploadPosition(GeoPoint pnt) throws Exception
    {
        int ret;

        String b = "";
        String s1 = "";

        String tid = "";
        // The track parameter is added only when a track id has been saved.
        if( !AppState.settings.trackId.equals("") ) {
            tid = "&t=" +  AppState.settings.trackId;
        }

        // Speed is multiplied by 3600 and truncated; e.g. 0.01 gives 36.
        int t = (int)(AppState.gps.speed * 3600.0);
        int h = Format.radToCompass(AppState.gps.bearing);

        b = "/os.asp?a=up" +
            "&i=" + userId + "&s=" + sessionId + tid +
            "&x=" + pnt.longitude + "&y=" + pnt.latitude + "&p=" + AppState.settings.recordingInterval +
            "&v=" + t + "&h=" + h;


        try
        {
            byte r[] = httpClient.sendRequest(null, b);
            if( r == null ) {
                throw new Exception(httpClient.getLastError());
            }

            System.out.println("r=" + r);

            String result = new String(r, "UTF-8");

            // Echoes the raw bytes one per char to the console, separately from the UTF-8 decoded
            // copy printed below.
            for( int k = 0; k < r.length; k++ )
            {
                char ch = (char)r[k];

                System.out.print(ch);
            }

            System.out.println();

            System.out.println( "xml=" + result );


            if( (ret = Integer.parseInt(firstXmlField("result id", result))) != 0 ) {
                s1 = AppState.errorMessage(ret, "", "", "", "");
            }
        }
        catch (Exception ex)
        {
            s1 = UiStrings.cannotReachServer[AppState.languageIndex] + ex.getMessage();
            ex.printStackTrace();
            System.out.println("res=" + s1);
        }

        // An empty result means success; otherwise it holds the error text that showStatusIfDue
        // displays.
        return s1;
    }



    /**
     * Returns the first matching attribute value, or null when there is none; the callers read
     * null as no error code.
     */
    private static String firstXmlField(String field, String xml)
    {
        Vector<String> v;
        String ret = null;
        if( (v = AppState.xmlAttributes(field, xml)).size() > 0 )
        {
            ret = v.elementAt(0);
        }
        return ret;
    }

    /**
     * Same as firstXmlField, but for element text.
     */
    private static String firstXmlText(String field, String xml)
    {
        Vector<String> v;
        String ret = null;
        if( (v = AppState.xmlElements(field, xml)).size() > 0 )
        {
            ret = v.elementAt(0);
        }
        return ret;
    }




    /**
     * Tries an exact match first, then replaces each 'o' in s1 only with '0'; e.g. "o1" matches
     * "01", but "01" does not match "o1".
     */
    private static boolean matchesWithZeroForO(String s1, String s2) {
        if( s1.equals(s2) ) {
            return true;
        } else {
            s1 = s1.replace('o','0');

            if( s1.equals(s2) ) {
                return true;
            }
        }

        return false;
    }



    /**
     * The key is lowercased and must equal the hash of the address, either as typed or in lower
     * case, and the address must be longer than 5 characters.
     */
    public final void verifyCredentials(String regKey, String eMail) {
        regKey = regKey.toLowerCase();

        if( eMail.length() > 5 && (matchesWithZeroForO(regKey, hashKey(eMail)) || matchesWithZeroForO(regKey, hashKey(eMail.toLowerCase()))) ) {
            verified = true;

            AppState.licensed = true;
        }
        else {
            // A failed check leaves licensed as it was and only shows a message.
            AppState.showMessage(UiStrings.invalidLicenseMessage[AppState.languageIndex]);
        }

        markSecondaryMatch(regKey, eMail);
    }

    /**
     * Repeats the same test and sets only licensed, not verified.
     */
    private void markSecondaryMatch(String regKey, String eMail) {
        regKey = regKey.toLowerCase();

        if( eMail.length() > 5 && (matchesWithZeroForO(regKey, hashKey(eMail)) || matchesWithZeroForO(regKey, hashKey(eMail.toLowerCase()))) ) {
            AppState.licensed = true;
        }
    }


}
