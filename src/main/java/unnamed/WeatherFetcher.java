/*
 * Looks up the weather observation near the map view's center. The center's tile and pixel offset
 * at the current zoom are turned into latitude and longitude, a JSON path is requested from the
 * wiki hosts with failover, and fields are cut out of the text by start and end markers. A
 * WeatherInfo built from them is stored in weather; refresh clears that field first and reports an
 * error when nothing was stored. A splash form shows during the request.
 */
package unnamed;

public final class WeatherFetcher {
    /**
     * Stays null until a fetch yields both coordinates.
     */
    public MapItem weather = null;

    public WeatherFetcher() throws Exception {
    }

    /**
     * Always returns true. weather is cleared first, so a failed fetch shows an error and never
     * leaves an earlier result as current.
     */
    public final boolean refresh() throws Exception {
        weather = null;
        fetchWeather();
        if (weather == null) {
            AppState.showError(UiStrings.infoNotAvailable[AppState.languageIndex]);
        }
        return true;
    }

    private void fetchWeather() {
        // Tile index plus pixel offset at the current zoom give the point the map view is centered
        // on.
        double longitude = TileCoordinate.tileToLongitude(
            AppState.settings.mapView.tileX, AppState.settings.mapView.offsetX, AppState.settings.zoomLevel);
        double latitude = TileCoordinate.tileToLatitude(
            AppState.settings.mapView.tileY, AppState.settings.mapView.offsetY, AppState.settings.zoomLevel);

        PageFetcher fetcher = new PageFetcher();
        SplashForm splash = new SplashForm(UiStrings.retrievingInfo[AppState.languageIndex], 0, null);
        try {
            String path = new StringBuffer("/findNearByWeatherJSON?lat=")
                .append(latitude).append("&lng=").append(longitude).toString();
            byte[] data = fetcher.fetchWithFailover(null, path, true, AppState.wikiHosts);
            String json = new String(data, "UTF-8");
            // Writes the raw response to the console.
            System.out.println(new StringBuffer("xml=").append(json).toString());
            JsonParser parser = new JsonParser(json);
            try {
                String cloud = parser.extract("\"clouds\":\"", "\"");
                // A value of "n/a" is shown as an empty string.
                if (cloud.equals("n/a")) cloud = "";

                String condition = parser.extract("\"weatherCondition\":\"", "\"");
                if (condition.equals("n/a")) condition = "";

                // These three values are unquoted numbers in the JSON, so each ends at the next
                // comma rather than a quote.
                String windDirStr = parser.extract("\"windDirection\":", ",");
                String lngStr = parser.extract("\"lng\":", ",");
                String latStr = parser.extract("\"lat\":", ",");
                String windSpeedStr = parser.extract("\"windSpeed\":\"", "\"");
                String observedAt = parser.extract("\"datetime\":\"", "\"");
                String temperatureStr = parser.extract("\"temperature\":\"", "\"");
                String stationName = parser.extract("\"stationName\":\"", "\"");

                // WeatherInfo is built only when both coordinates are present. Otherwise weather
                // stays null.
                if (!latStr.equals("") && !lngStr.equals("")) {
                    // A value that does not parse throws here, is caught below and leaves weather
                    // null.
                    double lat = Double.parseDouble(latStr);
                    double lng = Double.parseDouble(lngStr);
                    GeoPoint point = new GeoPoint(lat, lng, 0);
                    weather = new WeatherInfo(point, AppState.settings.zoomLevel, stationName,
                        observedAt, cloud, condition, windSpeedStr, windDirStr, temperatureStr);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Both catch blocks swallow their errors, so the splash closes whether or not the request
        // worked.
        splash.closeAndReturn();
    }
}
