package unnamed;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 *  Item that can be drawn, saved and described
 */
public interface MapItem {
  /**
   * drawAt draws the item's panel at x,y with the given width. save writes it to the stream and
   * may throw.
   */
  public abstract int getType();
  public abstract TileCoordinate getBounds();
  public abstract void setState(int zoom) throws Exception;
  public abstract void drawAt(Graphics g,int x,int y,int width);
  public abstract void drawHighlighted(Graphics g,int x,int y,boolean selected);
  public abstract void reset();
  public abstract void save(DataOutputStream dos) throws Exception;
  public abstract GeoPoint getInfo();
  public abstract boolean isVisible();
  public abstract boolean[] getFlags();
  public abstract String getName();
}
