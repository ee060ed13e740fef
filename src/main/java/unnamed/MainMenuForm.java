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

    private final Command addBuddyCommand = new Command(UiStrings.findAddress[App.lang], Command.SCREEN, 1);
    private final Command addPlaceCommand = new Command(UiStrings.findReverseAddress[App.lang], Command.SCREEN, 2);
    private final Command radiusCommand = new Command(UiStrings.findBusiness[App.lang], Command.SCREEN, 3);
    private final Command unitsCommand = new Command(UiStrings.nearbyWikipedia[App.lang], Command.SCREEN, 4);
    private final Command addGroupCommand = new Command(UiStrings.nearbyWeather[App.lang], Command.SCREEN, 5);
    private final Command okCommand = new Command(UiStrings.cancel[App.lang], Command.SCREEN, 9);
    private final Command backCommand = new Command(UiStrings.exit[App.lang], Command.SCREEN, 10);

    public Vector items = new Vector();

    public double radius;


    public MainMenuForm(double radius) throws Exception {
        super("NavFunPro");

        this.radius = radius;

        Item i;

        addCommand(okCommand);
        addCommand(backCommand);


        i = new StringItem("", UiStrings.findAddress[App.lang], Item.HYPERLINK);
        i.setDefaultCommand(addBuddyCommand);
        i.setItemCommandListener(App.commands);
        append(i);
        append(new Spacer(10000, 1));


        i = new StringItem("", UiStrings.findReverseAddress[App.lang], Item.HYPERLINK);
        i.setDefaultCommand(addPlaceCommand);
        i.setItemCommandListener(App.commands);
        append(i);
        append(new Spacer(10000, 1));


        i = new StringItem("", UiStrings.findBusiness[App.lang], Item.HYPERLINK);
        i.setDefaultCommand(radiusCommand);
        i.setItemCommandListener(App.commands);
        append(i);
        append(new Spacer(10000, 1));


        i = new StringItem("", UiStrings.nearbyWikipedia[App.lang], Item.HYPERLINK);
        i.setDefaultCommand(unitsCommand);
        i.setItemCommandListener(App.commands);
        append(i);
        append(new Spacer(10000, 1));


        i = new StringItem("", UiStrings.nearbyWeather[App.lang], Item.HYPERLINK);
        i.setDefaultCommand(addGroupCommand);
        i.setItemCommandListener(App.commands);
        append(i);
        append(new Spacer(10000, 1));


        setCommandListener(App.commands);

        App.show(this);
    }




    public final boolean runMenu() throws Exception {
        Command c;

        for( ;; ) {
            c = App.commands.next();

            if( App.lifecycle.state == 0 || App.handleExit(c == backCommand, this) ) {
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
                BusinessSearchForm f = new BusinessSearchForm(radius);
                if( f.runForm() )
                {
                    items = f.results;
                    radius = f.radius;
                }
                else
                {
                    return false;
                }

                return true;
            }
            else if( c == unitsCommand )
            {
                WikipediaSearchForm f = new WikipediaSearchForm();
                if( f.runForm() )
                {
                    items = f.results;
                    radius = f.radius;
                }
                else
                {
                    return false;
                }

                return true;
            }
            else if( c == addPlaceCommand )
            {
                ReverseAddressForm f = new ReverseAddressForm();
                if( f.runForm() )
                {
                    WeatherStation s;
                    if( (s = f.result) != null )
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
