/*
 * Collects a business query and radius, runs a local search around the route destination, and
 * leaves the matches as ContactItem objects in results. runSearch polls the shared launcher for
 * commands. Search calls searchPlaces, which asks an XML search service and falls back to
 * scrapeNearby on a mobile page when no coordinates come back. The recent-search link fills the
 * query from a saved list. Both search paths widen maxDistanceKm to the farthest match from
 * centerPoint, which searchPlaces sets before scrapeNearby runs.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/** Enter a search item. */
public final class PlaceSearchForm extends Form
{
  private final Command searchCommand = new Command(UiStrings.search[AppState.languageIndex], Command.SCREEN, 2); 
  private final Command okCommand = new Command(UiStrings.ok[AppState.languageIndex], Command.SCREEN, 5); 
  private final Command backCommand = new Command(UiStrings.exit[AppState.languageIndex], Command.SCREEN, 6); 
  /**
   * Static, and attached to the recent-search link as its default command, so choosing the link
   * reaches the launcher like the form's own commands.
   */
  private final static Command itemCommand = new Command(UiStrings.selectRecentBusiness[AppState.languageIndex], Command.SCREEN, 1);
  
  private TextField queryField, radiusField;
  private double defaultRadius;
  public double maxDistanceKm = 0; // query area 
  private GeoPoint centerPoint;  // query area center point
  public Vector results = new Vector();

  /**
   * Constructor, shows the form.
   * @param radius the initial search radius
   */
  public PlaceSearchForm(double radius) throws Exception {
    super("NavFunPro");
    this.defaultRadius = radius;
    this.queryField = new TextField(UiStrings.businessExample[AppState.languageIndex], "", 1000, TextField.ANY); 
    // Units value 1 selects the miles label; any other value selects kilometres.
    final String radiusLabel = AppState.settings.distanceUnit == 1 ? UiStrings.radiusMi[AppState.languageIndex] :
                                                      UiStrings.radiusKm[AppState.languageIndex];
    this.radiusField = new TextField(radiusLabel, radius + "", 20, TextField.DECIMAL); 
    final StringItem recentLocation = new StringItem("", UiStrings.selectRecentBusiness[AppState.languageIndex], Item.HYPERLINK);
    recentLocation.setDefaultCommand(itemCommand);
    recentLocation.setItemCommandListener(AppState.launcher);
    
    addCommand(searchCommand);
    addCommand(okCommand);
    addCommand(backCommand);
    addCommand(itemCommand);
    append(queryField);
    append(recentLocation);
    append(radiusField);
    setCommandListener(AppState.launcher);
    AppState.show(this);
  } 

  
  /**
   * Run the Search form until it is done. 
   * @return false if back key pressed
   */
  public final boolean runSearch() throws Exception {
    // Each run starts with a blank query.
    queryField.setString("");
    
    // wait here for the user to search
    final AppLauncher launcher = AppState.launcher;
    while (true) {
      // Back or the application stopping returns false, and OK returns true whether or not a
      // search has run.
      final Command cmd = launcher.takePendingCommand();
      
      // are we quitting?
      if ((cmd == backCommand) || AppState.lifecycle.value == 0)
        return false;
      else if (cmd == okCommand)
        return true;
      else if (cmd == searchCommand) {
        searchPlaces(queryField.getString());
        // Only a search with at least one match is saved in recent list 4 and ends the run;
        // otherwise an alert shows and the form keeps waiting.
        if (results.size() != 0) {
          // remember the search string among the recent ones
          AppState.recentLists.findItem(4).add(queryField.getString());          
          return true;
        } else
          AppState.showError(UiStrings.infoNotAvailable[AppState.languageIndex]);
      } else if (cmd == itemCommand) {
          // display simple recent locations list
          final TileScreen recentScreen = new TileScreen(UiStrings.selectRecentBusiness[AppState.languageIndex], AppState.recentLists.findItem(4));
          // 0 means the user left the list, which ends the whole run, and 2 copies the chosen
          // entry into the query field; the form is shown again afterwards because the list screen
          // took over the display.
          final int result = recentScreen.waitForChoice();
          if (result == 0)
            return false; // user quit
          else if (result == 2) {
            queryField.setString(recentScreen.selectedValue());
          } // if
          AppState.show(PlaceSearchForm.this);
      } // if
         
      // sleep for a short while, waiting for user response
      Thread.sleep(100); 
    } // while
  }

  
  /**
   * Query the local search service around the route destination and parse the data;
   * fall back to scraping if it returns nothing.
   * @param query the search string
   */
  private void searchPlaces(String query) {
    // the searches are centered at the route destination
    final double lng = TileCoordinate.tileToLongitude(AppState.settings.mapView.tileX, AppState.settings.mapView.offsetX, AppState.settings.zoomLevel),
    lat = TileCoordinate.tileToLatitude(AppState.settings.mapView.tileY, AppState.settings.mapView.offsetY, AppState.settings.zoomLevel);
    centerPoint = new GeoPoint(lat, lng, 0);

    // use the default radius, or a more specific one
    double radius = 0.0;
    try {
      // An empty or non-numeric radius falls back to defaultRadius.
      radius = Double.parseDouble(radiusField.getString());
    } catch (Exception e) {
      radius = defaultRadius;
    } // try
    // With units 0 the value is divided by 1.609344 before sending, so 5 becomes about 3.107.
    if (AppState.settings.distanceUnit == 0)
      radius /= 1.609344;
     
    final PageFetcher fetcher = new PageFetcher();
    final SplashForm splash = new SplashForm(UiStrings.retrievingInfo[AppState.languageIndex],
             0, AppState.logoImage);
    try {
      // At most five results are asked for; the query is URL-encoded, while the coordinates go in
      // as plain decimal text.
      final byte[] pageBytes = fetcher.fetchWithFailover(null, "/LocalSearchService/V3/localSearch"
    		  + "?appid=YOUR_APP_ID" +
          "&latitude=" + lat +
          "&longitude=" + lng +
          "&radius=" + radius +
          "&query=" + AppState.urlEncode(query) +
          "&results=5", true, AppState.searchHosts);
      final String xml = new String(pageBytes, "UTF-8");
      // The splash closes once the bytes arrive, before parsing starts.
      splash.closeAndReturn();
      
      // parse the results, if any
      System.out.println("xml.size=" + xml.length());
      final Vector allLongitudes = AppState.xmlElements("Longitude", xml);
      // A reply without any Longitude tag counts as empty and sends the search down the scraping
      // path.
      if (allLongitudes.size() > 0) {
        final Vector allLatitudes = AppState.xmlElements("Latitude", xml);
        final Vector allTitles = AppState.xmlElements("Title", xml);
        final Vector allAddresses = AppState.xmlElements("Address", xml);
        final Vector allCities = AppState.xmlElements("City", xml);
        final Vector allStates = AppState.xmlElements("State", xml);
        final Vector allPhones = AppState.xmlElements("Phone", xml);
        final Vector allRatings = AppState.xmlElements("AverageRating", xml);
        final Vector allSummaries = AppState.xmlElements("LastReviewIntro", xml);

        // The tag lists are matched by index, so entry i of each list is taken to belong to the
        // same result; a list shorter than the longitude list makes elementAt throw, and the outer
        // catch logs it, keeping the matches added before it.
        for (int i=0; i < allLongitudes.size(); i++) {
          final double longi = Double.parseDouble((String)allLongitudes.elementAt(i));
          final double lati = Double.parseDouble((String)allLatitudes.elementAt(i));
          final String title = (String)allTitles.elementAt(i);
          final String address = (String)allAddresses.elementAt(i);
          final String city = (String)allCities.elementAt(i);
          final String state = (String)allStates.elementAt(i);
          final String phone = (String)allPhones.elementAt(i);
          final String rating = (String)allRatings.elementAt(i);
          final String summary = (String)allSummaries.elementAt(i);
          
          // accept the results and add to array
          System.out.println("title1=" + title);
          final GeoPoint position = new GeoPoint(lati, longi, 0);
          final ContactItem contact = new ContactItem(position, AppState.settings.zoomLevel, title, address, city, state, phone, rating, summary);
          results.addElement(contact);
          
          // update maximum search radius distance
          final double dist = AppState.distanceAndBearing(centerPoint, position)[0] / 1000.0; // get distance in km
          if (dist > maxDistanceKm)
            maxDistanceKm = dist;
        } // for
      } else {
        // no results, try scraping instead
        scrapeNearby(lng, lat, query);
      } // if
    } catch (Throwable t) {
      // Network, parse and scrape failures are all logged here and the form comes back; runSearch
      // alerts on no result.
      t.printStackTrace();
      splash.closeAndReturn();
    } // try
    
  }

  
  /** 
   * Fetch nearby locations using scraping.
   * @param centerLng the center longitude of the search
   * @param centerLat the center latitude of the search
   */
  private void scrapeNearby(double centerLng, double centerLat, String query) throws Exception {
    final SplashForm splash = new SplashForm(UiStrings.retrievingInfo[AppState.languageIndex], 0, AppState.logoImage);
    final PageFetcher fetcher = new PageFetcher();
    fetcher.browserHeaders = false;
    final byte[] pageBytes = fetcher.fetchWithFailover(null, "/m?site=local&q=" +
           AppState.urlEncode(query) + "&near=" + centerLat + "%2C" + centerLng, true, AppState.mapHosts);
    final String pageText = new String(pageBytes, "UTF-8");
    
    // scrape the web page for title, address, phone and position
    splash.closeAndReturn();
    final JsonParser parser = new JsonParser(pageText);
    String loc = null;
    int count = 0;
    // The first block between two result links is read and discarded; each later call yields the
    // next block, until one comes back empty or five have been taken.
    parser.extractBetween("<a href=\"/m", "<a href=\"/m");
    while (!(loc = parser.extractBetween("<a href=\"/m", "<a href=\"/m")).equals("") && count < 5) {
      // count rises before the block is checked, so skipped or unparsable blocks still use up one
      // of the five.
      count++; // at most five locations
      
      JsonParser locparser = new JsonParser(loc);
      
      // attempt to retrieve phone
      String phone = locparser.extractBetween("<a href=\"wtai://wp/mc;", "\"");
      // A fresh parser is built for each lookup so it scans the whole block again; the wtai link
      // is tried first, and the tel link only when that finds nothing.
      if (phone.equals("")) {
        locparser = new JsonParser(loc);
        phone = locparser.extractBetween("<a href=\"tel:", "\"");
      } // if
      
      // position
      locparser = new JsonParser(loc);
      // Latitude lies between "latlng=" and the first encoded comma, and longitude between that
      // comma and the next.
      final String latis = locparser.extractBetween("latlng=", "%2C");
      final String longis = locparser.extractBetween("%2C", "%2C");
      // skip to the end of the tag
      locparser.extractBetween("%2C", ">");
      locparser.reset();
      System.out.println("latis=" + latis + " longis=" + longis);
      
      if (latis == null || longis == null)
        continue;
      // Coordinates that fail to parse drop this block without a message.
      try {
        // The scraped values are divided by one million, so 37422000 becomes 37.422; the next
        // three text tokens then give the title, the address and a second address line.
        final double lati = Double.parseDouble(latis) / 1000000.0, longi = Double.parseDouble(longis) / 1000000.0;
      
        // title, address, address2
        String title = locparser.nextToken();
        final String address = locparser.nextToken();
        final String address2 = locparser.nextToken();
            
        // accept the results and add to array
        System.out.println("title=" + title);
        final GeoPoint position = new GeoPoint(lati, longi, 0);
        // address2 fills the city slot, and state, rating and summary stay empty.
        final ContactItem contact = new ContactItem(position, AppState.settings.zoomLevel, title, address, 
        		                 address2, "", phone, "", "");
        results.addElement(contact);
          
        // update maximum search radius distance
        final double dist = AppState.distanceAndBearing(centerPoint, position)[0] / 1000.0; // get distance in km
        if (dist > maxDistanceKm)
          maxDistanceKm = dist;
      } catch (Exception ee) {
      } // try
    } // while
  }
  
  
}
/* ----------------------------------- THE END ----------------------------------- */
