/*
 * Buddy list screen that lists type 0 markers from AppState.items under a header. runLoop polls
 * commands and keys every 200 ms until the user picks, adds, deletes or leaves, and returns a code
 * for the caller, with the picked marker left in selected. Adding or deleting sets width to 0, so
 * the next paint reruns layout and rebuilds the list from the current items.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MapScreen extends ScreenBase {

  private ScrollList list = null;
  private final Command selectCommand = new Command(UiStrings.whereIsBuddy[AppState.languageIndex], Command.SCREEN, 1);
  private final Command addBuddyCommand = new Command(UiStrings.addBuddy[AppState.languageIndex], Command.SCREEN, 2);
  private final Command deleteBuddyCommand = new Command(UiStrings.deleteBuddy[AppState.languageIndex], Command.SCREEN, 3);
  private final Command backCommand = new Command(UiStrings.exit[AppState.languageIndex], Command.SCREEN, 5);
  public Marker selected = null;
  private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD ,Font.SIZE_MEDIUM);

  public MapScreen() throws Exception {
    setCommandListener(AppState.launcher);

    AppState.show(this);
    addCommand(selectCommand);
    addCommand(addBuddyCommand);
    addCommand(deleteBuddyCommand);
    addCommand(backCommand);
  } // end constructor
  
  /**
   * Places the list two pixels in from the left just below the header, and sizes each marker to
   * the screen width minus four so it fits between the margins.
   */
  private void buildList() {
    int headerHeight = font.getHeight() + 4;

    list = new ScrollList(false, height - headerHeight);
    list.setPosition(2, headerHeight);

    Enumeration markers = AppState.items.pointsOfType(0);
    while (markers.hasMoreElements()) {
      Marker marker = (Marker)markers.nextElement();
      marker.width = width-4;
      System.out.println("add " + marker.label);
      list.addItem(marker);
    }
  } // end buildList

  /**
   * Returns 0 on exit, on lifecycle value 0 or when the add form is abandoned, 1 on select, FIRE
   * or key 3, and -1 on key 9; key 3 returns without updating selected.
   */
  public final int runLoop() throws Exception {
    repaint();

    while (true) {
      // The list only exists after the first paint has run layout, so nothing is polled before
      // then.
      if (list != null) {

        // poll
        Command command = AppState.launcher.takePendingCommand();
        pollKeys();
        int gameAction = getGameAction2(keyCode);

        // back key
        if (AppState.handleExit(command == backCommand, this) || AppState.lifecycle.value == 0) {
          return 0;
        }

        // select buddy
        if (command == selectCommand) {
          selected = (Marker)list.selectedItem();
          return 1;
        }

        // add buddy
        if (command == addBuddyCommand) {
          LocationInputForm inputForm = new LocationInputForm();
          if (!inputForm.runDialog()) {
            return 0;
          }
          // refresh
          width = 0; // forces refresh
          repaint();
          AppState.show(this);
        } // end if

        // delete buddy
        if (command == deleteBuddyCommand) {
          // delete item
          Marker selectedItem = (Marker) list.selectedItem();
          // The dialog shows the delete prefix followed by the marker label; the screen is shown
          // again whether or not the user confirms.
          ConfirmDialog dialog = new ConfirmDialog(UiStrings.deletePrefix[AppState.languageIndex] + selectedItem.label);
          if (dialog.confirm()) {
            AppState.buddyTracker.removeBuddy(selectedItem); // remove
            AppState.items.removePoint(selectedItem);
            width = 0; // forces refresh
            repaint();
          } // end if
          AppState.show(this);
        } // end if

        // shortcut keys
        if (keyCode == Canvas.KEY_NUM3) {
          return 1;
        }
        if (keyCode == Canvas.KEY_NUM9) {
          return -1;
        }

        if (gameAction == Canvas.FIRE) {
          selected = (Marker) list.selectedItem();
          return 1;
        }
        if (gameAction == Canvas.UP) {
          list.selectPrevious();
          repaint();
        }
        if (gameAction == Canvas.DOWN) {
          list.selectNext();
          repaint();
        }

        // update and redraw when something changed
        AppState.buddyTracker.showStatusIfDue();
        if (AppState.buddyTracker.flushPendingMessage()) {
          width = 0; // forces refresh
          repaint();
        }

      } // end if
      Thread.sleep(200L);
    } // end loop
  } // end runLoop

  /**
   * Called from paint whenever the size changes, including after width has been reset to 0.
   */
  public final void layout() throws Exception {
    System.out.println("w=" + width + " h=" + height);
    buildList();
  } // end layout

  public final void paintContent(Graphics g) throws Exception {
    g.setColor(AppState.display.getColor(Display.COLOR_BACKGROUND));
    g.fillRect(0, 0, width, height);

    // header
    g.setColor(AppState.display.getColor(Display.COLOR_FOREGROUND));
    g.setFont(font);
    g.drawString(UiStrings.buddyList[AppState.languageIndex], 1, 0, Graphics.TOP | Graphics.LEFT);

    list.paint(g);
  } // end paintContent

}
