/*
 * Single-line label widget one font row plus four pixels tall, drawing its text two pixels in from
 * the left over the focus box painted by Widget.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Label widget
 *
 */
public final class TextWidget extends Widget {

  private static final Font font = Font.getDefaultFont();
  private static final int rowHeight = font.getHeight() + 4;

  private String text;

  public TextWidget(String txt,int w) {
    super(0,0,w,rowHeight);
    text = txt;
  } // end TextWidget

  // override
  public final void paint(Graphics g) {
    // Drawn first so the text sits over the selection rectangle.
    super.paint(g); // for focus box
    g.setColor(AppState.display.getColor(Display.COLOR_FOREGROUND));
    g.setFont(font);
    g.drawString(text,x+2,y,Graphics.TOP | Graphics.LEFT);
  } // end paint

}
