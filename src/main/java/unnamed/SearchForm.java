/*
 * Address search form: the user types an address or picks one from the recent list in slot 3, and
 * a search geocodes it into a RouteItem kept in result. runForm reads commands from the launcher
 * every 100 ms, and a successful search also adds the typed address to slot 3. Both the menu entry
 * and the hyperlink item trigger the same static recent command.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class SearchForm extends Form  {

  private static final Command recentCommand = new Command(UiStrings.selectRecentAddress[AppState.languageIndex],Command.SCREEN,1);
  private final Command searchCommand = new Command(UiStrings.ok[AppState.languageIndex],Command.SCREEN,2);
  private final Command cancelCommand = new Command(UiStrings.cancel[AppState.languageIndex],Command.SCREEN,5);
  private final Command exitCommand = new Command(UiStrings.exit[AppState.languageIndex],Command.SCREEN,6);
  private TextField addressField;
  public RouteItem result = null; // result route item

  public SearchForm() throws Exception {
    super("NavFunPro");

    addressField = new TextField(UiStrings.addressExample[AppState.languageIndex],"",1000,TextField.ANY);
    StringItem button = new StringItem("",UiStrings.selectRecentAddress[AppState.languageIndex],Item.HYPERLINK);
    button.setDefaultCommand(recentCommand);
    button.setItemCommandListener(AppState.launcher);

    addCommand(searchCommand);
    addCommand(cancelCommand);
    addCommand(exitCommand);
    addCommand(recentCommand);
    append(addressField);
    append(button);
    setCommandListener(AppState.launcher);

    AppState.show(this);
  } // end constructor

  /**
   * Returns true on cancel or a successful search, and false on exit, on lifecycle value 0 or when
   * the recent-address choice returns 0; a failed search shows an error and keeps the form open.
   */
  public final boolean runForm() throws Exception {
    // Clears the field on every call so each run starts empty.
    addressField.setString("");
    AppLauncher launcher = AppState.launcher;

    while (true) {
      //wait
      Command command = launcher.takePendingCommand();

      // back key
      if ((command == exitCommand) || (AppState.lifecycle.value == 0)) {
        break;
      }

      // input field, previous screen
      if (command == cancelCommand) {
        return true;
      }
      
      // search button pressed
      if (command == searchCommand) {
        result = geocode(addressField.getString());
        if (result != null) {
          // write to recent
          RecentList recentList = AppState.recentLists;
          recentList.findItem(3).add(addressField.getString()); // saved position search
          return true;
        } else {
          AppState.showError(UiStrings.infoNotAvailable[AppState.languageIndex]);
        }

      } else if (command == SearchForm.recentCommand) { // saved positions

        TileScreen choiceView = new TileScreen(UiStrings.selectRecentAddress[AppState.languageIndex],AppState.recentLists.findItem(3));
        int choice = choiceView.waitForChoice();
        if (choice == 0) {
          return false; // return to previous form
        } // end if
        if (choice == 2) {
          // Choice 2 copies the picked address into the field without searching; the user still
          // has to press OK.
          addressField.setString(choiceView.selectedValue());
        } // end if
        AppState.show(this); // re-show input form
      } // end if

      Thread.sleep(100);
    } // end while
    return false;
  } // end runForm

 /**
  * Fetches the geocode response from the search hosts with failover, decodes it as UTF-8 and reads
  * the first value of each tag. Any failure, including a missing Latitude or Longitude whose empty
  * string fails to parse, leaves null, and the splash form is closed either way.
  */
 private static RouteItem geocode(String address) {
    RouteItem result = null;
    PageFetcher fetcher = new PageFetcher();
    SplashForm splashForm = new SplashForm(UiStrings.retrievingInfo[AppState.languageIndex], 0, AppState.logoImage);

    try {
      byte[] out = fetcher.fetchWithFailover(null,
      "/MapsService/V1/geocode?appid=YOUR_APP_ID&location="+
              AppState.urlEncode(address), true, AppState.searchHosts);

      String xmlStyleXml = new String(out,"UTF-8"); 
            
      double longi = Double.parseDouble(extractXmlValue("Longitude",xmlStyleXml));
      System.out.println("longi="+longi);
      double lati = Double.parseDouble(extractXmlValue("Latitude",xmlStyleXml));
      System.out.println("lati="+lati);
      String address1 = extractXmlValue("Address",xmlStyleXml);
      System.out.println("address="+address1);
      String city = extractXmlValue("City",xmlStyleXml);
      System.out.println("city="+city);
      String state = extractXmlValue("State",xmlStyleXml);
      System.out.println("state="+state);
      String zip = extractXmlValue("Zip",xmlStyleXml);
      System.out.println("zip="+zip);
      String country = extractXmlValue("Country",xmlStyleXml);
      System.out.println("country="+country);
      // Altitude is set to 0 and the zoom comes from the current settings.
      result = new RouteItem(new GeoPoint(lati,longi,0),AppState.settings.zoomLevel,address1,city,state,zip,country);

    } catch (Exception ex){
    } // end try

    splashForm.closeAndReturn();
    return result;
  } // end geocode

/**
 * Returns the first element found for the tag, or an empty string when there is none, so missing
 * address parts become empty rather than null.
 */
private static String extractXmlValue(String tagName, String xmlAsString){
	String myReturn="";
	Vector xmlStyle = AppState.xmlElements(tagName,xmlAsString);
	if (xmlStyle.size()>0) {
		myReturn=(String) xmlStyle.elementAt(0);
	} // end if
	return myReturn;
} // end extractXmlValue
} // end SearchForm
