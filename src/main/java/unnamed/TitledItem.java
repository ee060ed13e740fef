/*
 * A fixed-height widget that paints a bold title line with a value line under it, and frames the
 * value when the widget is selected. Colours are read from the theme each time paint runs.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Display a bold title above a value string. */
public final class TitledItem extends Widget
{
  // Fonts
  private static final Font defaultFont = Font.getDefaultFont();
  private static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  

  /** Data to show. */
  public String title, subtitle;
  
  /** Constructor. */
  public TitledItem(String title, String subtitle, int width) throws Exception {
    this.width = width;
    // One line in each font plus 8 pixels of padding, matching the offsets used in paint.
    this.height = defaultFont.getHeight() + boldFont.getHeight() + 8;
    this.subtitle = subtitle;
    this.title = title;
  }


  /**
   * Draw the value onto display.
   * @param g the Graphics object to draw on
   */
  public final synchronized void paint(Graphics g) {
    final int colorHighlight = AppState.display.getColor(Display.COLOR_FOREGROUND);
    final int colorBackground = AppState.display.getColor(Display.COLOR_BACKGROUND);
    final int colorForeground = AppState.display.getColor(Display.COLOR_FOREGROUND);
    
    // erase background
    g.setColor(colorBackground); 
    g.fillRect(x, y, width, height);
    
    // draw highlighted selection
    if (this.selected == 1) {
      g.setColor(colorHighlight);
      // The frame starts 4 pixels below the title and is one value line plus 3 pixels tall, so it
      // surrounds only the value.
      g.drawRect(x, y + 4 + boldFont.getHeight(), width-1, defaultFont.getHeight() + 3);
    } // if

    // the foreground color of the value string
    g.setColor(colorForeground);
    
    // draw the title
    g.setFont(boldFont);
    g.drawString(title, x, y + 2, Graphics.TOP | Graphics.LEFT);

    // and the value text
    g.setFont(defaultFont);
    saveClip(g);
    // The value is clipped 2 pixels inside each side so long text cannot spill out, and the
    // previous clip is put back afterwards for whatever paints next.
    g.setClip(x + 2, y, width - 4, height);
    g.drawString(subtitle, x + 2, y + 6 + boldFont.getHeight(), Graphics.TOP | Graphics.LEFT);
    restoreClip(g);
  }


}
/* ----------------------------------- THE END ----------------------------------- */
