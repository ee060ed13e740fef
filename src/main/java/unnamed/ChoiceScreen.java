/*
 * Shows a bold title above a ScrollList of the given strings and lets the user pick one. The
 * constructor copies the Vector into an array and shows the screen, and layout builds the list.
 * showAndPick then polls pending commands and keys every 200 ms. UP and DOWN move the list
 * selection until the user confirms, cancels or exits.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A screen that shows a list of strings and lets the user pick one.
 */
public final class ChoiceScreen extends ScreenBase {
  private ScrollList list;

  private final Command exitCommand = new Command(UiStrings.exit[AppState.languageIndex],
      Command.SCREEN, 5);

  private final Command cancelCommand = new Command(UiStrings.cancel[AppState.languageIndex],
      Command.SCREEN, 4);

  private final Command okCommand = new Command(UiStrings.select[AppState.languageIndex],
      Command.SCREEN, 1);

  /**
   * Set only when showAndPick returns 2, so getSelected gives the first item before that; with no
   * items it throws.
   */
  private int selected = 0;

  private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
      Font.SIZE_MEDIUM);

  private String title;

  private String[] items;

  public ChoiceScreen(String title, Vector items)
    throws Exception {
    super();
    this.title = title;
    // Each element is cast to String, so a non-String element throws ClassCastException here.
    this.items = new String[items.size()];
    for (int i = 0; i < items.size(); ++i) {
      this.items[i] = (String) items.elementAt(i);
    }
    setCommandListener(AppState.launcher);
    AppState.show(this);
  }

  public final String getSelected() {
    return items[selected];
  }

  private void buildList() {
    // The title row is the font height plus 4 pixels and the list fills the rest; a 16-pixel font
    // puts the list at y=20 with height-20 pixels.
    int th = font.getHeight() + 4;
    list = new ScrollList(false, height - th);
    list.setPosition(0, th);
    for (int i = 0; i < items.length; ++i) {
      TextWidget tw = new TextWidget(items[i], width - 2);
      list.addItem(tw);
    }
    addCommand(okCommand);
    addCommand(cancelCommand);
    addCommand(exitCommand);
  }

  /**
   * Show the list and the user's options, including OK and Cancel. Return which option the user
   * chose.
   * 
   * @return 0 if exit selected, 1 if cancel, 2 if ok
   * @throws Exception
   */
  public final int showAndPick()
    throws Exception {
    repaint();

    Command cmd;

    for (;;) {
      cmd = AppState.launcher.takePendingCommand();
      pollKeys();
      int action = getGameAction2(keyCode);
      // Exit is tested before OK, so an exit command wins over FIRE seen in the same pass.
      if (AppState.handleExit(cmd == exitCommand, this)) {
        return 0;
      }
      if (AppState.lifecycle.value == 0) {
        return 0;
      }
      // FIRE on the keypad confirms the same way as the select command.
      if (cmd == okCommand || action == Canvas.FIRE) {
        break;
      } else if (cmd == cancelCommand) {
        return 1;
      } else if (action == Canvas.UP) {
        list.selectPrevious();
        repaint();
      } else if (action == Canvas.DOWN) {
        list.selectNext();
        repaint();
      }
      Thread.sleep(200);
    }

    // The list's index is copied only on confirm; cancel and exit leave the earlier selection.
    selected = list.selectedIndex;
    return 2;
  }

  public final void layout()
    throws Exception {
    buildList();
  }

  public final void paintContent(Graphics g)
    throws Exception {
    g.setColor(AppState.display.getColor(Display.COLOR_BACKGROUND));
    g.fillRect(0, 0, width, height);

    g.setColor(AppState.display.getColor(Display.COLOR_FOREGROUND));
    g.setFont(font);
    g.drawString(title, 0, 0, Graphics.LEFT | Graphics.TOP);

    list.paint(g);
  }
}
