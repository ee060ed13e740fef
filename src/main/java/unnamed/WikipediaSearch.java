/*
 * Finds articles near the route destination. fetchEntries converts the destination to latitude and
 * longitude, fetches a nearby-articles XML list behind a splash screen, and turns up to five
 * usable entries into PlaceItem objects in results. search runs it and alerts the user when
 * nothing came back. maxDistanceKm ends as the distance in kilometres from the destination to the
 * farthest accepted entry.
 */
package unnamed;

import java.util.Vector;

/** Search Wikipedia articles near the route destination. */
public final class WikipediaSearch
{
  // Result structure
  public double maxDistanceKm = 0; // query area
  /**
   * Holds PlaceItem objects in the order the service lists them.
   */
  public Vector results = new Vector();

  /** Create the WikipediaSearch object */
  public WikipediaSearch() throws Exception {
  }

  
  /**
   * Fetches the articles near the route destination.
   * @return always true
   */
  public final boolean search() throws Exception {

    // retrieve the entries from network
    fetchEntries();

    // if no entries, notify the user
    if (results.size() == 0)
      AppState.showError(UiStrings.infoNotAvailable[AppState.languageIndex]);

    return true;
  }


  /**
   * Fetch up to five articles near the destination and add them to the results.
   */
  private void fetchEntries() {
    // retrieve the position of the current destination
    final double lng = TileCoordinate.tileToLongitude(AppState.settings.mapView.tileX, AppState.settings.mapView.offsetX, AppState.settings.zoomLevel),
                 lat = TileCoordinate.tileToLatitude(AppState.settings.mapView.tileY, AppState.settings.mapView.offsetY, AppState.settings.zoomLevel);
    final GeoPoint loc = new GeoPoint(lat, lng, 0);
    
    // fetch the entries
    final PageFetcher fetcher = new PageFetcher();
    
    // display splash screen
    final SplashForm splash = new SplashForm(UiStrings.retrievingInfo[AppState.languageIndex], 0, null);
    
    try {
      // HTTP fetch, takes some time
      final byte[] pageBytes = fetcher.fetchWithFailover(null, "/findNearbyWikipedia?lat=" + lat + "&lng=" + lng, true, AppState.wikiHosts);
      
      final String wikiXML = new String(pageBytes, "UTF-8");
      System.out.println("xml=" + wikiXML);

      // process the entries, counting only the accepted ones
      final JsonParser parser = new JsonParser(wikiXML);
      int i = 0;
      String entry = null;
      // The next entry is read before the limit is tested, and i counts only accepted entries, so
      // skipped or broken ones do not use up the five.
      while (!(entry = parser.nextElement("entry")).equals("") && i < 5) {
        try {
          final JsonParser entryParser = new JsonParser(entry);
          
          // extract data structure
          final String title = entryParser.findValue("title");
          final String summary = entryParser.findValue("summary");
          final String latText = entryParser.findValue("lat");
          final String lngText = entryParser.findValue("lng");
          // An entry needs both coordinates and at least a title or a summary.
          if (!latText.equals("") && !lngText.equals("") && ( !summary.equals("") || !title.equals(""))) {
            final double latt = Double.parseDouble(latText), lngt = Double.parseDouble(lngText);
            final GeoPoint l = new GeoPoint(latt, lngt, 0);
            // Element 0 of distanceAndBearing is divided by 1000 to give kilometres, so 2500 becomes
            // 2.5.
            final double dist = AppState.distanceAndBearing(loc, l)[0] / 1000.0; // get distance in km
            if (dist > maxDistanceKm)
              maxDistanceKm = dist;
            final PlaceItem e = new PlaceItem(l, AppState.settings.zoomLevel, title, summary);
            results.addElement(e);
            i++;
          } // if nonempty
        } catch (Exception e) {
          // A bad coordinate drops only this entry, and the loop goes on.
          e.printStackTrace();
        } // try
      } // while
    } catch (Throwable t) {
      // Throwable is caught so the splash screen is closed even after a network or decoding
      // failure.
      t.printStackTrace();
    } // try
    
    // remove the splash screen
    splash.closeAndReturn();
  }
    

}
/* ----------------------------------- THE END ----------------------------------- */
