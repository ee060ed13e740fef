/*
 * Shows a titled list of RecentList2 entries on a canvas and waits for the user to pick one.
 * layout builds a vertical ScrollList of TextWidgets below the title. waitForChoice polls commands
 * and keys every 200 ms and moves the selection on UP and DOWN. It returns 2 on select or FIRE, 1
 * on cancel, and 0 on exit or when lifecycle reads 0.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TileScreen
        extends ScreenBase {
    private ScrollList list;

    private final Command backCommand = new Command(
            UiStrings.exit[AppState.languageIndex], Command.SCREEN, 5);

    private final Command cancelCommand = new Command(
            UiStrings.cancel[AppState.languageIndex], Command.SCREEN, 4);

    private final Command okCommand = new Command(
            UiStrings.select[AppState.languageIndex], Command.SCREEN, 1);

    private RecentList2 source;
    private int selectedIndex = 0;

    private static final Font titleFont = Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private String title;

    public TileScreen(String title, RecentList2 source)
            throws Exception {
        this.title = title;
        this.source = source;
        setCommandListener(AppState.launcher);
        AppState.show(this);
        addCommand(okCommand);
        addCommand(cancelCommand);
        addCommand(backCommand);
    }

    /**
     * selectedIndex is copied from the list only on confirmation, so before that this returns
     * entry 0.
     */
    public final String selectedValue() {
        return source.getEntry(selectedIndex);
    }

    /**
     * The list starts one title line plus 4 pixels down and fills the remaining height;
     * paintContent and waitForChoice use list, so layout must run before them.
     */
    private void buildList() {
        int listTop = titleFont.getHeight() + 4;
        list = new ScrollList(false, height - listTop);
        list.setPosition(0, listTop);
        for (int i = 0; i < source.count(); i++) {
            TextWidget c = new TextWidget(source.getEntry(i), width - 2);
            list.addItem(c);
        }
    }

    public final int waitForChoice() throws Exception {
        Command userCommand;
        repaint();
        while (true) {
            userCommand = AppState.launcher.takePendingCommand();
            pollKeys();
            int gAction = getGameAction2(keyCode);
            // Exit and shutdown are checked before selection, so they win over a FIRE key in the
            // same poll.
            if (AppState.handleExit(userCommand == backCommand, this)) return 0;
            if (AppState.lifecycle.value == 0) return 0;

            if (userCommand == okCommand || gAction == Canvas.FIRE) {
                selectedIndex = list.selectedIndex;
                return 2; // ok
            }

            if (userCommand == cancelCommand) {
                return 1;
            }

            if (gAction == Canvas.UP) {
                list.selectPrevious();
                repaint();
            }
            if (gAction == Canvas.DOWN) {
                list.selectNext();
                repaint();
            }
            Thread.sleep(200);
        }
    }

    public final void layout() throws Exception {
        System.out.println("w=" + width + " h=" + height);
        buildList();
    }

    /**
     * Clears the canvas to the display's background color, draws the bold title at the top left,
     * then paints the list below it.
     */
    public final void paintContent(Graphics g) throws Exception {
        System.out.println("rerender");
        g.setColor(AppState.display.getColor(Display.COLOR_BACKGROUND));
        g.fillRect(0, 0, width, height);
        g.setColor(AppState.display.getColor(Display.COLOR_FOREGROUND));
        g.setFont(titleFont);
        g.drawString(title, 0, 0, Graphics.TOP | Graphics.LEFT);
        list.paint(g);
    }
}
