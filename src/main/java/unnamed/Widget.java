package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Base class for ui widgets
 */
public class Widget {

  public int x = 0;
  public int y = 0;
  public int width = 0;
  public int height = 0;
  private int clipX = 0;
  private int clipY = 0;
  private int clipWidth = 0;
  private int clipHeight = 0;
  /**
   * 1 when focused, 0 otherwise. paint draws the focus frame only for 1.
   */
  public int selected = 0;

  public Widget() {
  } // end Widget

  public Widget(int x, int y, int w, int h) {
    this.x = x;
    this.y = y;
    this.width = w;
    this.height = h;
  } // end Widget

  public final void setPosition(int newX, int newY) {
    x = newX;
    y = newY;
  } // end setPosition

  public void setSelected(boolean yesNo) {
    selected = yesNo ? 1 : 0;
  } // end setSelected

  public int getWidth2() {
    return width;
  } // end getWidth2

  public int getHeight2() {
    return height;
  } // end getHeight2

  public void paint(Graphics g) {
    if (selected ==1 ) {
      g.setColor(AppState.display.getColor(Display.COLOR_FOREGROUND));
      // drawRect covers w+1 by h+1 pixels, so 1 is subtracted to stay inside the bounds.
      g.drawRect(x,y,width-1,height-1);
    } // end if
  } // end paint

  /**
   * Only one clip is stored, so saveClip/restoreClip pairs must not nest.
   */
  public final void saveClip(Graphics g) {
    clipWidth = g.getClipWidth();
    clipHeight = g.getClipHeight();
    clipX = g.getClipX();
    clipY = g.getClipY();
  } // end saveClip

  public final void restoreClip(Graphics g) {
    g.setClip(clipX,clipY,clipWidth,clipHeight);
  } // end restoreClip

} // end Widget
