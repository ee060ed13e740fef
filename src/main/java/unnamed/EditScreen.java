package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * A dialog for editing waypoints.
 */
public final class EditScreen extends ScreenBase {
  /**
   * Labelled with the OK string; on use it sets waypoint to the edited point.
   */
  private final Command saveCommand = new Command(UiStrings.ok[AppState.languageIndex],
      Command.SCREEN, 2);

  /**
   * Labelled with the cancel string; runLoop returns true but leaves waypoint null.
   */
  private final Command cancelCommand = new Command(UiStrings.cancel[AppState.languageIndex],
      Command.SCREEN, 5);

  private final Command exitCommand = new Command(UiStrings.exit[AppState.languageIndex],
      Command.SCREEN, 6);

  private ScrollList list = null;

  private double lon;

  private double lat;

  private String name;

  public PoiMarker waypoint = null;

  /**
   * Dialog that shows a FieldEditor to edit a string, two FieldEditors for coordinates, etc.
   * 
   * @param lon
   *          initial longitude
   * @param lat
   *          initial latitutde
   * @param name
   *          initial name
   * @throws Exception
   */
  public EditScreen(double lon, double lat, String name)
    throws Exception {
    super();
    this.lon = lon;
    this.lat = lat;
    this.name = name;
    addCommand(saveCommand);
    addCommand(cancelCommand);
    addCommand(exitCommand);
    setCommandListener(AppState.launcher);
    AppState.show(this);

  }

  /**
   * Show the dialog. When the user saves, waypoint holds the edited point.
   * 
   * @return false if the user exited, true otherwise
   * @throws Exception
   */
  public final boolean runLoop()
    throws Exception {
    // Nothing is handled until layout has built the list; until then the loop only sleeps.
    for (;;) {
      if (list != null) {
        AppLauncher cl = AppState.launcher;

        boolean repaint = false;

        Command c = cl.takePendingCommand();

        // Exit and an empty main menu take priority over the other commands.
        if (c == exitCommand) {
          return false;
        }
        if (AppState.lifecycle.value == 0) {
          return false;
        }
        if (c == cancelCommand) {
          return true;
        } else if (c == saveCommand) {
          // GeoPoint takes latitude first. lat and lon are the values from the last syncValues,
          // taken at the end of the previous pass.
          waypoint = new PoiMarker(new GeoPoint(lat, lon, 0), AppState.settings.zoomLevel,
              name);

          return true;
        }

        pollKeys();

        CoordinateEditor coordinateEditor = null;

        Widget selectedWidget = list.selectedItem();
        if (selectedWidget instanceof CoordinateEditor) {
          coordinateEditor = (CoordinateEditor) selectedWidget;
        }

        int action = getGameAction2(keyCode);

        // Row 0 is the name field. FIRE or any digit key opens the text prompt; result 0 exits the
        // whole dialog.
        if (list.selectedIndex == 0) {
          if (action == Canvas.FIRE || (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)) {
            AddressEntryForm nameForm = new AddressEntryForm(UiStrings.waypointNameHint[AppState.languageIndex],
                name);

            // 0: exit, otherwise (OK or search) the entered name is taken
            int result = nameForm.waitForCommand();
            if (result == 0) {
              return false;
            }
            if (result != 0) {
              name = nameForm.getText();
              TitledItem nameItem = (TitledItem) list.itemAt(0);
              nameItem.subtitle = name;
              repaint();
            }
            AppState.show(this);
          }
        }
        if (coordinateEditor != null) {
          // Navigation keys go to the coordinate editor first; only keys it does not take are
          // tried as digits.
          if (!coordinateEditor.handleKey(action)) {
            if (coordinateEditor.enterDigit(keyCode)) {
              repaint = true;
            }
          } else {
            repaint = true;
          }
        }

        if (action == Canvas.UP) {
          list.selectPrevious();
          repaint = true;
        }
        if (action == Canvas.DOWN) {
          list.selectNext();
          repaint = true;
        }
        if (repaint) {
          System.out.println("repaint");
          repaint();
        }
        syncValues();
      }
      Thread.sleep(200);
    }
  }

  /**
   * Relies on the row order set in layout: 1 is latitude, 2 is longitude. Synchronized with layout
   * so list is not read while it is being rebuilt.
   */
  private synchronized void syncValues() {
    if (list != null) {
      lat = ((CoordinateEditor) list.itemAt(1)).getValue();
      lon = ((CoordinateEditor) list.itemAt(2)).getValue();
    }
  }

  public final synchronized void layout()
    throws Exception {
    list = new ScrollList(false, height);
    list.setPosition(2, 2);

    CoordinateEditor latF = new CoordinateEditor(0, lat);

    CoordinateEditor lonF = new CoordinateEditor(1, lon);

    TitledItem nameItem = new TitledItem(UiStrings.waypointNameHint[AppState.languageIndex], name,
        width - 4);

    list.addItem(nameItem);
    list.addItem(latF);
    list.addItem(lonF);
  }

  public final void paintContent(javax.microedition.lcdui.Graphics g)
    throws Exception {
    g.setColor(AppState.display.getColor(Display.COLOR_BACKGROUND));
    g.fillRect(0, 0, width, height);

    list.paint(g);
  }
}
