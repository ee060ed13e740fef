/*
 * Shows the place items as a scrolling grid and blocks in waitForSelection until the user picks
 * one or leaves, returning null when the user leaves. layout must run before the other methods,
 * because it sets the cell size and the counts they all use. cols and rows are what fit on screen,
 * and numRows is how many grid rows the items need. Items fill the grid row by row from index 0,
 * so a cell holds item cols * row + col, and firstRow is the top grid row drawn.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/** Grid view of the places, used as a selection screen. */
public final class PlaceGridCanvas extends ScreenBase
{
  // Commands
  private final Command selectCommand = new Command(UiStrings.select[AppState.languageIndex], Command.SCREEN, 1);
  private final Command backCommand = new Command(UiStrings.exit[AppState.languageIndex], Command.SCREEN, 2);

  // The top row that is displayed on the screen
  private int firstRow = 0;
  // The selected column and row
  private int col = 0, row = 0;
  // The number of columns and rows in the current grid layout
  private int cols, numRows, rows;
  // The width and height of each cell in the current grid layout
  private int cellWidth, cellHeight;
  

  /** Constructor. */
  public PlaceGridCanvas() {
    setCommandListener(AppState.launcher);
    addCommand(selectCommand);
    addCommand(backCommand);
  }


  /**
   * Run the screen until the user makes a choice.
   * @return the selected item, or null
   */
  public final String waitForSelection() throws Exception {
    while (true) {
      // Commands and key presses are both read on each pass, and either can end the wait or move
      // the selection.
      final Command command = AppState.launcher.takePendingCommand();
      pollKeys();
      final int ga = getGameAction2(keyCode);

      // Look at both the event and the application state
      if (AppState.handleExit(command == backCommand, this) || AppState.lifecycle.value == 0)
        return null;

      // see if the user has made a choice
      if (command == selectCommand || ga == FIRE)
        break;

      // change current selection
      switch (ga) {
        // hasItemAt keeps the cursor out of the empty cells at the end of the last, partly filled
        // row.
        case DOWN : if (row < numRows-1 && hasItemAt(col, row + 1)) {
                      row++;
                      // Scrolls one row when the selection leaves the bottom of the screen: with
                      // rows 4 and firstRow 0, going from row 3 to row 4 makes firstRow 1.
                      if (row > firstRow + rows-1)
                        firstRow++;
                      repaint();
                    } // if
                    break;
        // Going up or left needs no item check, because items fill the grid in order, so every
        // earlier cell holds one.
        case UP   : if (row > 0) { 
                      row--;
                      if (row < firstRow)
                        firstRow--;
                      repaint();
                    } // if
                    break;
        case RIGHT: if (col < cols-1 && hasItemAt(col + 1, row)) { 
                      col++;
                      repaint();
                    } // if
                    break;
      case LEFT   : if (col > 0) {
                      col--;
                      repaint();
                    } // if
                    break;
      } // switch
      
      // Each pass waits 200 ms, which bounds how fast the selection can move.
      Thread.sleep(200); // control the speed of the cursor
    }

    // return the selected item
    return AppState.emoticonSet.getCode(cols * row + col);
  }
  
  
  /** Calculate grid layout. */
  public final void layout() throws Exception {
    // measure a cell
    cellWidth = AppState.emoticonSet.maxWidth + 2; cellHeight = AppState.emoticonSet.maxHeight + 2;
    
    // calculate number of columns and rows
    cols = (width - 2) / cellWidth;
    // Two pixels are held back for the frame of the highlighted cell.
    rows = (height - 2) / cellHeight;
    // Rounds up: 10 items in 3 columns give (10 + 2) / 3 = 4 rows.
    numRows = (AppState.emoticonSet.getUniqueCount() + cols - 1) / cols;
  }
  

  /** Paint the grid view, called by system */
  public final void paintContent(Graphics g) throws Exception {
    // draw the items, as many as will fit on the screen
    int c = 0, r = 0, i = cols * firstRow;

    // white background
    g.setColor(0xffffff);
    g.fillRect(0, 0, width, height);
    
    // draw selected cell
    g.setColor(0x000000);
    // The black block is two pixels larger than a cell, and items are drawn two pixels in, so a
    // black frame shows round the selected item.
    g.fillRect(col * cellWidth, (row - firstRow) * cellHeight, cellWidth + 2, cellHeight + 2);

    // and the items
    while (i < AppState.emoticonSet.getUniqueCount() && r < rows) {

      AppState.emoticonSet.drawEmoticonImage(i, g, 2 + c * cellWidth, 2 + r * cellHeight);
      
      // increment the item index and the row/column index
      i++; c++; if (c >= cols) { c = 0; r++; }
    } // while
  }


  /** Return true if there is an item at col/row, otherwise false */
  private boolean hasItemAt(int col, int row) {
    if ((row * cols + col) < AppState.emoticonSet.getUniqueCount())
      return true;
    else
      return false;
  }
  
}
/* ----------------------------------- THE END ----------------------------------- */
