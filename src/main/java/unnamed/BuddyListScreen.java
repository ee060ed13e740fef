/*
 * Shows the stored points of every type but 0 as a scrollable list under a bold title, and runs a
 * polling loop that turns commands and keys into a result code for the caller. The constructor
 * makes the shared launcher the command listener and shows the screen. layout builds the list from
 * AppState.items and paintContent draws the title and then the list. handleEvents loops every 200
 * ms and returns 0 on exit, 1 when a point was chosen (left in selected) or key 3 was pressed, and
 * -1 for key 9.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BuddyListScreen extends ScreenBase {


    /**
     * Stays null until layout runs; handleEvents ignores all input while it is null and only
     * sleeps.
     */
    private ScrollList list = null;

    private final Command select = new Command(UiStrings.whereIsThis[AppState.languageIndex], Command.SCREEN, 1);
    private final Command removeBuddy = new Command(UiStrings.deletePrefix[AppState.languageIndex], Command.SCREEN, 3);
    private final Command deleteAll = new Command(UiStrings.deleteAll[AppState.languageIndex], Command.SCREEN, 4);
    private final Command exit = new Command(UiStrings.exit[AppState.languageIndex], Command.SCREEN, 5);

    /**
     * Set from the list's current item by the select command or FIRE just before handleEvents
     * returns 1, so the caller reads it after that return; key 3 also returns 1 but leaves it
     * unchanged.
     */
    public MapItem selected = null;

    /**
     * Static and shared by all instances; its height sets the title band above the list.
     */
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);


    public BuddyListScreen() throws Exception
    {
        setCommandListener(AppState.launcher);

        AppState.show(this);

    	addCommand(select);
        addCommand(removeBuddy);
        addCommand(deleteAll);
        addCommand(exit);
    }


    private void buildList() {
        // The title band is the font height plus 4 pixels, and the list fills the rest; e.g. a
        // 16-pixel font puts the list at y=20 with height minus 20 rows.
        int h = font.getHeight() + 4;

        list = new ScrollList(false, height - h);
        list.setPosition(2, h);

        // Every item except those of type 0 becomes a row, in the order the store enumerates them.
        for( Enumeration e = AppState.items.pointsExcludingType(0); e.hasMoreElements(); ) {
            System.out.println("add item");
            Widget i = (Widget)e.nextElement();

            // Width minus 4 leaves a 2-pixel margin on each side, matching the x offset of 2 set
            // above.
            i.width = width - 4;

            list.addItem(i);
        }
    }



    public final int handleEvents() throws Exception {
        Command c;

        // Paints once before polling so the screen is drawn before any input arrives.
        repaint();


        for( ;; ) {

            if( list != null )
            {
                c = AppState.launcher.takePendingCommand();
                pollKeys();
                int ev = getGameAction2(keyCode);

                // Exit is checked before any other command, and a lifecycle value of 0 also ends
                // the loop with 0.
                if( AppState.handleExit(c == exit, this) || AppState.lifecycle.value == 0 ) {
                    return 0;
                }
                else if( c == select ) {
                    selected = (MapItem)list.selectedItem();

                    return 1;
                }
                else if( c == removeBuddy ) {
                    MapItem m = (MapItem)list.selectedItem();
                    // The dialog blocks until answered; show(this) afterwards brings this screen
                    // back whether or not the point was deleted.
                    ConfirmDialog d = new ConfirmDialog(UiStrings.deletePrefix[AppState.languageIndex] + m.getName());
                    if( d.confirm() ) {
                        AppState.items.removePoint(m);
                        AppState.items.save();

                        width = 0;
                        repaint();
                    }

                    AppState.show(this);
                }
                else if( c == deleteAll )
                {
                    ConfirmDialog d = new ConfirmDialog(UiStrings.areYouSure[AppState.languageIndex]);
                    if( d.confirm() )
                    {
                        // Removes each listed point and then saves the store once, after the loop.
                        for( Enumeration e = AppState.items.pointsExcludingType(0); e.hasMoreElements(); ) {
                            MapItem m = (MapItem)e.nextElement();

                            AppState.items.removePoint(m);
                        }
                        AppState.items.save();

                        width = 0;
                        repaint();
                    }
                    AppState.show(this);
                }


                // The raw key code is tested after the commands, so a command takes priority in
                // the same pass.
                if( keyCode == Canvas.KEY_NUM3 )
                {
                    return 1;
                }
                else if( keyCode == Canvas.KEY_NUM9 )
                {
                    return -1;
                }


                // ev is the game action mapped from the same key code tested above.
                if( ev == Canvas.FIRE )
                {
                    selected = (MapItem)list.selectedItem();

                    return 1;
                }

                if( ev == Canvas.UP ) {
                    list.selectPrevious();
                    repaint();
                }
                if( ev == Canvas.DOWN ) {
                    list.selectNext();
                    repaint();
                }



                // Each pass also surfaces the tracker thread's upload status and its new-buddy
                // notice on this screen.
                AppState.buddyTracker.showStatusIfDue();
                AppState.buddyTracker.flushPendingMessage();
            }

            // Sets the poll interval at 200 ms; the loop sleeps even while the list is not yet
            // built.
            Thread.sleep(200);
        }
    }


    public final void layout() throws Exception
    {
        System.out.println("w=" + width + " h=" + height);

        // Rebuilds the list at the current width and height, dropping any earlier selection.
        buildList();
    }


    public final void paintContent(Graphics g) throws Exception
    {
        // Display colour 0 fills the background and colour 1 draws the title.
        g.setColor(AppState.display.getColor(0));
        g.fillRect(0, 0, width, height);

        g.setColor(AppState.display.getColor(1));
        g.setFont(font);
        g.drawString(UiStrings.pointsOfInterest[AppState.languageIndex], 1, 0, Graphics.TOP | Graphics.LEFT);

        list.paint(g);
    }

}
