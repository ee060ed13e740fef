/*
 * Builds a form of five link items whose commands also appear on the form's menu, all delivered to
 * the shared launcher, and shows it at once. runMenu polls the launcher every 200 ms, runs the
 * sub-form that matches the chosen command, and collects its output in items and radius for the
 * caller. It returns false on exit, when the lifecycle ends, or when the sub-form returns false,
 * and true on cancel or after a sub-form completes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

/**
 * Menu form that opens the individual search forms.
 */
public final class MainMenuForm extends Form {

    /**
     * The priorities 1 to 5 order the searches on the menu, and cancel (9) and exit (10) come
     * after them.
     */
    private final Command findAddressCommand = new Command(UiStrings.findAddress[AppState.languageIndex], Command.SCREEN, 1);
    private final Command reverseAddressCommand = new Command(UiStrings.findReverseAddress[AppState.languageIndex], Command.SCREEN, 2);
    private final Command findBusinessCommand = new Command(UiStrings.findBusiness[AppState.languageIndex], Command.SCREEN, 3);
    private final Command wikipediaCommand = new Command(UiStrings.nearbyWikipedia[AppState.languageIndex], Command.SCREEN, 4);
    private final Command weatherCommand = new Command(UiStrings.nearbyWeather[AppState.languageIndex], Command.SCREEN, 5);
    private final Command cancelCommand = new Command(UiStrings.cancel[AppState.languageIndex], Command.SCREEN, 9);
    private final Command exitCommand = new Command(UiStrings.exit[AppState.languageIndex], Command.SCREEN, 10);

    /**
     * Single results such as an address, the weather or a reverse lookup are appended; the
     * business and Wikipedia searches replace the whole vector with their results.
     */
    public Vector items = new Vector();

    /**
     * Passed into the business search and updated from the maxDistanceKm of the business or
     * Wikipedia search.
     */
    public double radius;


    public MainMenuForm(double radius) throws Exception {
        super("NavFunPro");

        this.radius = radius;

        Item i;

        addCommand(cancelCommand);
        addCommand(exitCommand);
        // The links' commands are on the menu too, for hosts where a link takes no focus.
        addCommand(findAddressCommand);
        addCommand(reverseAddressCommand);
        addCommand(findBusinessCommand);
        addCommand(wikipediaCommand);
        addCommand(weatherCommand);


        // Activating a link sends its default command to the launcher, the same Command object
        // that runMenu compares against.
        i = new StringItem("", UiStrings.findAddress[AppState.languageIndex], Item.HYPERLINK);
        i.setDefaultCommand(findAddressCommand);
        i.setItemCommandListener(AppState.launcher);
        append(i);
        // A spacer 10000 pixels wide and 1 high is wider than the screen, which pushes the next
        // link onto its own row.
        append(new Spacer(10000, 1));


        i = new StringItem("", UiStrings.findReverseAddress[AppState.languageIndex], Item.HYPERLINK);
        i.setDefaultCommand(reverseAddressCommand);
        i.setItemCommandListener(AppState.launcher);
        append(i);
        append(new Spacer(10000, 1));


        i = new StringItem("", UiStrings.findBusiness[AppState.languageIndex], Item.HYPERLINK);
        i.setDefaultCommand(findBusinessCommand);
        i.setItemCommandListener(AppState.launcher);
        append(i);
        append(new Spacer(10000, 1));


        i = new StringItem("", UiStrings.nearbyWikipedia[AppState.languageIndex], Item.HYPERLINK);
        i.setDefaultCommand(wikipediaCommand);
        i.setItemCommandListener(AppState.launcher);
        append(i);
        append(new Spacer(10000, 1));


        i = new StringItem("", UiStrings.nearbyWeather[AppState.languageIndex], Item.HYPERLINK);
        i.setDefaultCommand(weatherCommand);
        i.setItemCommandListener(AppState.launcher);
        append(i);
        append(new Spacer(10000, 1));


        setCommandListener(AppState.launcher);

        AppState.show(this);
    }




    public final boolean runMenu() throws Exception {
        Command c;

        for( ;; ) {
            // When no branch matches, such as when no command is pending, the loop falls through
            // to the sleep and polls again.
            c = AppState.launcher.takePendingCommand();

            // The lifecycle check runs first, and exit is confirmed through handleExit; both
            // return false.
            if( AppState.lifecycle.value == 0 || AppState.handleExit(c == exitCommand, this) ) {
                return false;
            }


            if( c == cancelCommand )
            {
                return true;
            }
            else if( c == findAddressCommand )
            {
                SearchForm searchForm = new SearchForm();
                // A completed search with no result still returns true and adds nothing.
                if( searchForm.runForm() )
                {
                    RouteItem i;
                    if( (i = searchForm.result) != null )
                    {
                        items.addElement(i);
                    }
                }
                else
                {
                    return false;
                }
                return true;
            }
            else if( c == weatherCommand )
            {
                WeatherFetcher w = new WeatherFetcher();
                if( w.refresh() )
                {
                    MapItem s;
                    if( (s = w.weather) != null )
                    {
                        items.addElement(s);
                    }
                }
                else
                {
                    return false;
                }
                return true;
            }
            else if( c == findBusinessCommand )
            {
                PlaceSearchForm f = new PlaceSearchForm(radius);
                if( f.runSearch() )
                {
                    // Replaces items, dropping anything collected before, and takes over the
                    // search's distance as the new radius.
                    items = f.results;
                    radius = f.maxDistanceKm;
                }
                else
                {
                    return false;
                }

                return true;
            }
            else if( c == wikipediaCommand )
            {
                WikipediaSearch f = new WikipediaSearch();
                if( f.search() )
                {
                    items = f.results;
                    radius = f.maxDistanceKm;
                }
                else
                {
                    return false;
                }

                return true;
            }
            else if( c == reverseAddressCommand )
            {
                ReverseGeocoder f = new ReverseGeocoder();
                if( f.lookupAddress() )
                {
                    WeatherStation s;
                    if( (s = f.address) != null )
                    {
                        items.addElement(s);
                    }
                }
                else
                {
                    return false;
                }

                return true;
            }

            // Sets the poll interval at 200 ms between checks for a pending command.
            Thread.sleep(200);


        }
    }
}
