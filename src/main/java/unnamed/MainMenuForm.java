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

    private final Command addBuddyCommand = new Command(UiStrings.findAddress[AppState.languageIndex], Command.SCREEN, 1);
    private final Command addPlaceCommand = new Command(UiStrings.findReverseAddress[AppState.languageIndex], Command.SCREEN, 2);
    private final Command radiusCommand = new Command(UiStrings.findBusiness[AppState.languageIndex], Command.SCREEN, 3);
    private final Command unitsCommand = new Command(UiStrings.nearbyWikipedia[AppState.languageIndex], Command.SCREEN, 4);
    private final Command addGroupCommand = new Command(UiStrings.nearbyWeather[AppState.languageIndex], Command.SCREEN, 5);
    private final Command okCommand = new Command(UiStrings.cancel[AppState.languageIndex], Command.SCREEN, 9);
    private final Command backCommand = new Command(UiStrings.exit[AppState.languageIndex], Command.SCREEN, 10);

    public Vector items = new Vector();

    public double radius;


    public MainMenuForm(double radius) throws Exception {
        super("NavFunPro");

        this.radius = radius;

        Item i;

        addCommand(okCommand);
        addCommand(backCommand);
        // The links' commands are on the menu too, for hosts where a link takes no focus.
        addCommand(addBuddyCommand);
        addCommand(addPlaceCommand);
        addCommand(radiusCommand);
        addCommand(unitsCommand);
        addCommand(addGroupCommand);


        i = new StringItem("", UiStrings.findAddress[AppState.languageIndex], Item.HYPERLINK);
        i.setDefaultCommand(addBuddyCommand);
        i.setItemCommandListener(AppState.launcher);
        append(i);
        append(new Spacer(10000, 1));


        i = new StringItem("", UiStrings.findReverseAddress[AppState.languageIndex], Item.HYPERLINK);
        i.setDefaultCommand(addPlaceCommand);
        i.setItemCommandListener(AppState.launcher);
        append(i);
        append(new Spacer(10000, 1));


        i = new StringItem("", UiStrings.findBusiness[AppState.languageIndex], Item.HYPERLINK);
        i.setDefaultCommand(radiusCommand);
        i.setItemCommandListener(AppState.launcher);
        append(i);
        append(new Spacer(10000, 1));


        i = new StringItem("", UiStrings.nearbyWikipedia[AppState.languageIndex], Item.HYPERLINK);
        i.setDefaultCommand(unitsCommand);
        i.setItemCommandListener(AppState.launcher);
        append(i);
        append(new Spacer(10000, 1));


        i = new StringItem("", UiStrings.nearbyWeather[AppState.languageIndex], Item.HYPERLINK);
        i.setDefaultCommand(addGroupCommand);
        i.setItemCommandListener(AppState.launcher);
        append(i);
        append(new Spacer(10000, 1));


        setCommandListener(AppState.launcher);

        AppState.show(this);
    }




    public final boolean runMenu() throws Exception {
        Command c;

        for( ;; ) {
            c = AppState.launcher.takePendingCommand();

            if( AppState.lifecycle.value == 0 || AppState.handleExit(c == backCommand, this) ) {
                return false;
            }


            if( c == okCommand )
            {
                return true;
            }
            else if( c == addBuddyCommand )
            {
                SearchForm g = new SearchForm();
                if( g.runForm() )
                {
                    RouteItem i;
                    if( (i = g.result) != null )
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
            else if( c == addGroupCommand )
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
            else if( c == radiusCommand )
            {
                PlaceSearchForm f = new PlaceSearchForm(radius);
                if( f.runSearch() )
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
            else if( c == unitsCommand )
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
            else if( c == addPlaceCommand )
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

            Thread.sleep(200);


        }
    }
}
