/*
 * Turns the route destination into an address by fetching a mobile directions page with the
 * destination as both start and end, then reading the text of the start step. A splash screen
 * covers the network wait and is always closed afterwards. The user is alerted when no address was
 * found, and the result is left in the public address field.
 */
package unnamed;

/** Given a route, reverse geocode the destination address. */
public final class ReverseGeocoder
{
  // Result structure, null if no address available
  public WeatherStation address = null;


  /** Calculate the address of the destination. */
  public final boolean lookupAddress() {

    System.out.println("run inverse");

    // show splash screen
    final SplashForm splash = new SplashForm(UiStrings.retrievingInfo[AppState.languageIndex], 0, AppState.logoImage);
    
    // address
    try {
      // we are only interested in the end position
      final double lng = TileCoordinate.tileToLongitude(AppState.settings.mapView.tileX, AppState.settings.mapView.offsetX, AppState.settings.zoomLevel),
                   lat = TileCoordinate.tileToLatitude(AppState.settings.mapView.tileY, AppState.settings.mapView.offsetY, AppState.settings.zoomLevel);
      final PageFetcher fetcher = new PageFetcher();
      fetcher.browserHeaders = false;
      // The comma between latitude and longitude is URL-encoded as %2C.
      final String position = lat + "%2C" + lng;
      
      final byte[] pageBytes = fetcher.fetchWithFailover(null, "/maps?site=local&source=mobileproducts&output=mobile&site=local&btnG=Routebeschrijving&saddr="
              + position + "&daddr=" + position, true, AppState.mapHosts);
      final String pageText = new String(pageBytes, "ISO-8859-1");
      System.out.println("html=" + pageText);
    
      final JsonParser parser = new JsonParser(pageText);
      
      // extract the part describing the start location
      final String summary = parser.extractBetween("Start from", "Arrive at");
      // The three tokens after "Start from" become the address lines, and only the first decides
      // whether a result is stored.
      final JsonParser summaryParser = new JsonParser(summary);

      // address lines
      final String address = summaryParser.nextToken();
      final String address1 = summaryParser.nextToken();
      final String address2 = summaryParser.nextToken();
      

      // only accept a non-empty address
      System.out.println("address=" + address);
      if (!address.equals(""))
        this.address = new WeatherStation(new GeoPoint(lat, lng, 0), AppState.settings.zoomLevel, address, address1, "", "", address2);
    } catch (Exception e) {
      // Any failure in fetching or parsing is only logged and leaves address unchanged, so the
      // splash still closes below.
      e.printStackTrace();
    } // try
    
    // we can close the splash window, as we are done
    splash.closeAndReturn();

    // notify user address is not available
    if (address == null)
      AppState.showError(UiStrings.infoNotAvailable[AppState.languageIndex]);
    // Always true; callers learn of success from address.
    return true;
  }

}
/* ----------------------------------- THE END ----------------------------------- */
